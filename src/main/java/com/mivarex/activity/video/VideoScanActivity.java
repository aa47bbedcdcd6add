/*
 * Plays the video named by the "videoPath" intent extra in a VideoView that
 * SystemUtils.getAdaptationWH sizes against 720. Playback controls come from an attached
 * MediaController, and playback errors show a toast.
 */
package com.mivarex.activity.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mivarex.R;
import com.mivarex.activity.BaseActivity;
import com.mivarex.utils.SystemUtils;
import com.mivarex.utils.Utils;

public class VideoScanActivity extends BaseActivity {

    private Context context;
    private VideoView video_scan;
    private String videoPath;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_videoscan);
    }

    @Override
    protected void initView() {
        video_scan = (VideoView) findViewById(R.id.video_scan);
    }

    @Override
    protected void initData() {
        // Kept so the anonymous error listener and the MediaController have a Context to use.
        context = this;
        // Only stored here; loadData later hands it to setVideoPlayer, which turns it into a Uri.
        videoPath = getIntent().getStringExtra("videoPath");
        //视频
        SystemUtils.getAdaptationWH(720, video_scan, this);
    }


    @Override
    protected void viewSetAdapter() {
    }

    @Override
    protected void loadData() {
        setVideoPlayer();
    }

    @Override
    protected void widgetClick() {
    }


    private void setVideoPlayer(){
        video_scan.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Utils.shortToast(context,"视频不存在或已删除");
                // Returning false means the error is not marked as handled, so VideoView goes on
                // to its completion handling after the toast.
                return false;
            }
        });
        Uri videoUriLocal = Uri.parse(videoPath);
        video_scan.start();
        video_scan.setVideoURI(videoUriLocal);
        MediaController mediaController = new MediaController(context);
        // The controller is linked both ways: the view hosts it, and it drives the view's
        // playback.
        video_scan.setMediaController(mediaController);
        mediaController.setMediaPlayer(video_scan);
    }
}
