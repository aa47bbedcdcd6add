/**
 * Stand-in for the Sina video SDK's VDVideoInfo, which no registry serves: one video to play.
 */
package com.sina.sinavideo.sdk.data;

public class VDVideoInfo {
    public String mTitle;
    public String mPlayUrl;

    @Override
    public String toString() {
        return "VDVideoInfo{" + mTitle + ", " + mPlayUrl + "}";
    }
}
