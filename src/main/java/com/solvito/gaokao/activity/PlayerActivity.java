/*
 * Plays one video full screen in landscape through CCVideoView, chosen by the vid and uid extras
 * and starting at the currentTime extra. The position is saved in onPause, and onResume reloads
 * the video and seeks back to it. On completion, or on leaving through the small-screen button,
 * InfoManager gets a pending player callback and a play state, plus the position reached when
 * leaving early, and the screen finishes.
 */
package com.solvito.gaokao.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import com.solvito.downloadsdk.CCVideoView;
import com.solvito.gaokao.R;
import com.solvito.gaokao.util.InfoManager;

public class PlayerActivity extends BaseActivity {

	private CCVideoView player = null;
	private String vid,uid;
	private int currentTime;
	
	private LinearLayout linearLayBgVideo;
	private LinearLayout playerLoadingLayout;
	private LinearLayout playerErrorLayout;
	private ImageView mSmallScreen;
	
	/**
	 * Play states written to InfoManager: Playing when the user leaves mid-video, playEnd when the
	 * video runs to its end.
	 */
	private final int Playing=1;
	private final int playEnd=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		
		setContentView(R.layout.play_activity);
		
		findViewById();
		initMember();
		setPlayerListeners();
	}

	
	private void findViewById(){
		linearLayBgVideo=(LinearLayout)findViewById(R.id.linearLayBgVideo);
		playerLoadingLayout=(LinearLayout)findViewById(R.id.playerLoadingLayout);
		playerErrorLayout=(LinearLayout)findViewById(R.id.playerErrorLayout);
		mSmallScreen=(ImageView)findViewById(R.id.small_screen);
	}
	private void initMember() {
		player = (CCVideoView) findViewById(R.id.videoplayer);
		player.setMediaController(new MediaController(this));
		player.requestFocus();
		
		Bundle bundle=this.getIntent().getExtras();
		vid=bundle.getString("vid");
		uid=bundle.getString("uid");
		// getInt gives 0 when currentTime is absent, so playback then starts at the beginning.
		currentTime=bundle.getInt("currentTime");
	}
	
	private void setPlayerListeners(){
		player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				// The placeholder background and the small-screen button are hidden once the video
				// is ready to play.
				linearLayBgVideo.setVisibility(View.GONE);
				mSmallScreen.setVisibility(View.GONE);
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				playerLoadingLayout.setVisibility(View.GONE);
				playerErrorLayout.setVisibility(View.VISIBLE);
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener for it.
				return true;
			}
		});
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				// These values stay in InfoManager after this screen finishes; the completion path
				// sets no position.
				InfoManager.getInstance().setPlayyerCallback(true);
				InfoManager.getInstance().setPlayState(playEnd);
				finish();
			}
		});
		
		
		mSmallScreen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackTopPressed();
			}
		});
	}
	
	
	

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the position reached, so the reload on resume goes on from there.
		currentTime = player.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Runs on every resume and seeks to the position saved on pause, at first the
			// starting time passed in.
			player.setVideoCCURI(uid, vid);
			player.start();
			player.seekTo(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
			playerLoadingLayout.setVisibility(View.GONE);
			playerErrorLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	
	 @Override
    public void onBackTopPressed(){
		 super.onBackTopPressed();
		 InfoManager.getInstance().setPlayyerCallback(true);
		 // The position is read before finish, so InfoManager holds where playback stopped.
		 InfoManager.getInstance().setPlayCurrentTime(player.getCurrentPosition());
		 InfoManager.getInstance().setPlayState(Playing);
		 finish();
         
         
    }
	
}
