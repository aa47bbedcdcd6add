/**
 * Stand-in for the Sina video SDK's VDVideoListInfo, which no registry serves: the list of videos
 * a VDVideoView is opened with.
 */
package com.sina.sinavideo.sdk.data;

import java.util.ArrayList;
import java.util.List;

public class VDVideoListInfo {
    private final List<VDVideoInfo> videos = new ArrayList<VDVideoInfo>();

    public void addVideoInfo(VDVideoInfo info) {
        videos.add(info);
    }

    /** The video at index, or null if there is none. */
    public VDVideoInfo getVideoInfo(int index) {
        return index >= 0 && index < videos.size() ? videos.get(index) : null;
    }
}
