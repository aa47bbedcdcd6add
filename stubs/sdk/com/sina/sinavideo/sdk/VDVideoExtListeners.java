/**
 * Stand-in for the Sina video SDK's VDVideoExtListeners, which no registry serves: the player's
 * listener interfaces.
 */
package com.sina.sinavideo.sdk;

import com.sina.sinavideo.sdk.data.VDVideoInfo;

public class VDVideoExtListeners {
    private VDVideoExtListeners() {
    }

    /** Told when a video has played to its end. */
    public interface OnVDVideoCompletionListener {
        void onVDVideoCompletion(VDVideoInfo info, int status);
    }
}
