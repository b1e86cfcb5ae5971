/*
 * Builds a playback address from a user id and a video id and hands it to the inherited VideoView,
 * which plays it once start() is called.
 */
package com.solvito.downloadsdk;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that plays a video given by its owner's user id and its video id.
 */
public class CCVideoView extends VideoView {

	/** Base address of the video server; a video is at VIDEO_URI + uid + "/" + vid + ".mp4",
	 * as CCFileDownloader fetches it. */
	public static final String VIDEO_URI = "http://127.0.0.1:8765/video/";

	public CCVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Sets the video to play from the user id and video id; start() begins playback.
	 */
	public void setVideoCCURI(String uid, String vid) {
		// The path is uid, a slash, then vid with ".mp4", so uid "u1" and vid "v9" give VIDEO_URI
		// followed by "u1/v9.mp4"; neither id is encoded.
		setVideoURI(Uri.parse(VIDEO_URI + uid + "/" + vid + ".mp4"));
	}
}
