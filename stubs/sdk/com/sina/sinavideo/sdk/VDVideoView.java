/**
 * Stand-in for the Sina video SDK's player view (VDVideoView), which no registry serves. It is a
 * plain FrameLayout that can be inflated from XML, remembers what it is given and plays nothing:
 * play only records the current video and marks the view as playing, and a video completes
 * only when finishPlayback is called (by a test or the start).
 */
package com.sina.sinavideo.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

public class VDVideoView extends FrameLayout {
    private ViewGroup container;
    private VDVideoListInfo listInfo;
    private VDVideoInfo currentVideo;
    private boolean playing;
    private VDVideoExtListeners.OnVDVideoCompletionListener completionListener;

    public VDVideoView(Context context) {
        super(context);
    }

    public VDVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The view group the player is shown in (the real player moves there for full screen). */
    public void setVDVideoViewContainer(ViewGroup container) {
        this.container = container;
    }

    /** Remembers the list of videos to play; nothing is loaded. */
    public void open(Context context, VDVideoListInfo info) {
        listInfo = info;
        currentVideo = null;
        playing = false;
    }

    /** Makes the list's video at index the current one and marks the view as playing. */
    public void play(int index) {
        currentVideo = listInfo == null ? null : listInfo.getVideoInfo(index);
        playing = currentVideo != null;
    }

    public VDVideoInfo getCurrentVideo() {
        return currentVideo;
    }

    public boolean getIsPlaying() {
        return playing;
    }

    public void pause() {
        playing = false;
    }

    /** Stops and forgets the videos. */
    public void release(boolean isOnlyReleaseVideo) {
        playing = false;
        currentVideo = null;
        listInfo = null;
    }

    public void unRegisterSensorManager() {
    }

    /** Called back by finishPlayback. */
    public void setCompletionListener(VDVideoExtListeners.OnVDVideoCompletionListener listener) {
        completionListener = listener;
    }

    /** Reports the end of playback, as the player does when the current video plays to its end. */
    public void finishPlayback() {
        playing = false;
        if (completionListener != null) {
            completionListener.onVDVideoCompletion(currentVideo, 0);
        }
    }
}
