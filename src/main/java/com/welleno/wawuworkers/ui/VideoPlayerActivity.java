/*
 * Builds a VideoView in code as the whole screen, attaches a MediaController for play, pause and
 * seek, and starts streaming the URI parsed from the videoUrl extra as soon as the activity is
 * created.
 */
package com.welleno.wawuworkers.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the extra "videoUrl" with playback controls.
 */
public class VideoPlayerActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		videoView.start();
	}
}
