package com.mivarex.utils;

import android.content.Context;
import android.os.Environment;

import com.sina.sinavideo.sdk.VDVideoView;
import com.sina.sinavideo.sdk.data.VDVideoInfo;
import com.sina.sinavideo.sdk.data.VDVideoListInfo;

import java.io.File;

/** Plays a video from the download folder when a copy is there, otherwise from the server. */
public class VideoPlayerUtil {

    /**
     * @param relativeUri the video's path on the server, also its file name in the download folder
     * @param videoUri    the video's full address
     * @return true when it plays from the network, false when the local copy plays
     */
    public static boolean setVideoPlayer(String relativeUri, String videoUri, VDVideoView player, Context context) {
        // The local copy lives at <external storage>/com.mivarex/videoDownload/<relativeUri>; any
        // slashes in relativeUri become subfolders.
        File local = new File(Environment.getExternalStorageDirectory() + File.separator + "com.mivarex"
                + File.separator + "videoDownload" + File.separator + relativeUri);
        // Only a regular file counts as a local copy; a directory of that name plays from the
        // network instead.
        boolean isNet = !local.isFile();
        VDVideoInfo info = new VDVideoInfo();
        info.mTitle = relativeUri;
        info.mPlayUrl = isNet ? videoUri : local.getAbsolutePath();
        VDVideoListInfo listInfo = new VDVideoListInfo();
        listInfo.addVideoInfo(info);
        // A one-item list, so play(0) starts that single video.
        player.open(context, listInfo);
        player.play(0);
        return isNet;
    }
}
