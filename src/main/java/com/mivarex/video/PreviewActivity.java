/*
 * Plays the video whose path arrives as the "videoPathOld" intent extra, with a MediaController
 * for playback controls. onCreate reads the path, binds the VideoView, then sets up the player,
 * which needs both.
 */
package com.mivarex.video;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.mivarex.R;

/**
 * 预览
 *
 */
public class PreviewActivity extends Activity {

	private VideoView videoView;
	private MediaController mediaController;
	private String videoPathOld;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		
		// getStringExtra gives null when the extra is absent.
		videoPathOld=getIntent().getStringExtra("videoPathOld");
		
		initView();
		setVideoPlayer();
	
	}
	

	private void initView() {
		videoView=(VideoView)findViewById(R.id.videoView);
	}




	
	private void setVideoPlayer() {
		Uri videoUriLocal=Uri.parse(videoPathOld);
		videoView.start();
		videoView.setVideoURI(videoUriLocal);
		mediaController= new MediaController(this);
		// Linked both ways: the view shows the controller, and the controller sends play, pause
		// and seek to the view.
		videoView.setMediaController(mediaController);
		mediaController.setMediaPlayer(videoView);
	}

	
}
