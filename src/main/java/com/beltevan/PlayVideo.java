/*
 * Plays the video at the url extra in a VideoView with standard media controls, starting as soon
 * as the screen is created.
 */
package com.beltevan;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class PlayVideo extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_video);
		// The url extra is a publisher's or a volume's video.
		String url = getIntent().getStringExtra("url");
		VideoView videoView = (VideoView) findViewById(R.id.fullscreen_custom_content);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(url));
		// VideoView begins playback once the stream is prepared, so start can be called right
		// after the URI is set.
		videoView.start();
	}
}
