/*
 * Shows the current user's note topics for the current subject as a tree list, loading them
 * cache-first. On create, a cached server response is read from MySharedPreferences under a key
 * built from the user ID, the subject ID and a fixed suffix, then parsed and shown at once. A
 * NoteRunnable then refetches the list, stores the fresh response under the same key and posts the
 * result to mHandler, which builds the adapter on the UI thread. The field value keeps the cached
 * text so the worker can tell whether the new response changed anything.
 */
package com.solvito.gaokao.activity;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.NoteTreeViewAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.NoteTreeElementInfo;
import com.solvito.gaokao.json.NoteTopicParser;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NoteTopicActivity extends BaseActivity implements View.OnClickListener{

	private CheckedTextView mTitleBar;
	private View mTitleLayout;
	private CheckedTextView checkLeft;
	
	private List<NoteTreeElementInfo> mList;
	private Drawable mTitleDrawable, mDrawable;
	private ListView mListView;
	private NoteTreeViewAdapter mTreeViewAdapter;
	private String value = "";
	private MyDialog mMyDialog;
	private ImageView mIvLoading;
	private MySharedPreferences mMySharedPreferences;
	private AnimationDrawable background;
	private int mTvColor, mbg;
	/**
	 * Message codes for mHandler: SUECESS carries the parsed first-level list in msg.obj, and
	 * FAILED carries nothing and only stops the loading indicators.
	 */
	private final int SUECESS = 0x111;
	private final int FAILED = 0x222;
	
	
	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and lets NoteRunnable hand results to the views from its own thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case SUECESS:
				// Clears both loading indicators, because initData uses the dialog when there is
				// no cache and the inline spinner when there is, and this branch does not know
				// which one is active.
				mMyDialog.dismiss();
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) msg.obj;
				// A fresh list and adapter replace whatever showCache installed, so the cached
				// tree is dropped rather than merged.
				mList = new ArrayList<NoteTreeElementInfo>();
				mList.addAll(firstLevelList);
				mTreeViewAdapter = new NoteTreeViewAdapter(NoteTopicActivity.this, R.layout.adapter_notetopic_item, mList, true, "note");
				mListView.setAdapter(mTreeViewAdapter);
				break;
			case FAILED:
				mMyDialog.dismiss();
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_topic);
		// Views must be bound before initView, initPopupView and initData run, since those use the
		// fields set here; initData also needs mMyDialog, which initPopupView creates.
		findViewById();
		initView();
		initPopupView();
		initData();
	}
	
	private void initPopupView() {

		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog
				.setTextTip(getString(R.string.tip_areaexam_loading));
	}
	
	private void findViewById()
	{
		mTitleBar = (CheckedTextView)findViewById(R.id.title_bar);
		mListView = (ListView)findViewById(R.id.detail_list);
		mTitleLayout = findViewById(R.id.title_layout);
		checkLeft = (CheckedTextView)findViewById(R.id.checked_left);
		checkLeft.setOnClickListener(this);
		
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// The drawable is read back only after the day or night background resource is chosen, so
		// the animation matches the mode; the cast requires both resources to be animation lists.
		background = (AnimationDrawable) mIvLoading.getBackground();
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
	}
	
	
	private void initView()
	{
		mTitleBar.setText(getString(R.string.exercise_profile_note_title));
		
	}
	
	/**
	 * The theme is applied on every start rather than once in onCreate, so a change to
	 * ConfigExam.bNightMode made on another screen shows when the user comes back.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		if(ConfigExam.bNightMode){
			showBlackBg();
		}else{
			showWhiteBg();
		}
	}
	
	private void showBlackBg(){
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		Drawable drawable = getResources().getDrawable(R.drawable.back_night);
		
		checkLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_night);
		findViewById(R.id.view_divider).setBackgroundResource(
				R.color.yj_linebg_night);
	}
	
	private void showWhiteBg(){
		Drawable drawable = getResources().getDrawable(R.drawable.back);
		checkLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null,
				null);
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		findViewById(R.id.container_root).setBackgroundResource(
				R.color.yj_mainbg_light);
		findViewById(R.id.view_divider).setBackgroundResource(
				R.color.yj_linebg_light);
	}
	
	private void initData()
	{
		// The cache key joins user ID, subject ID and the suffix with "#$$#", so user 12 and
		// subject 3 give "12#$$#3#$$#NoteTopicActivity"; NoteRunnable writes the same key, so the
		// two must stay in step.
		value = mMySharedPreferences.getValue(InfoManager.getInstance().getUserID()+ "#$$#"+InfoManager.getInstance().getSubjectID()+ "#$$#"+"NoteTopicActivity", "");
		// With no cache, the modal dialog blocks until the first response arrives. With a cache,
		// the cached list shows right away and only the small spinner runs while the refresh goes
		// on in the background.
		if ("".equals(value)) {
			mMyDialog.show();
			Utils.executeTask(new NoteRunnable(InfoManager.getInstance()
					.getSubjectID(), InfoManager.getInstance().getUserID()));
		} else {
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			// stop() before start() restarts the frame animation from the beginning, because
			// AnimationDrawable.start() does nothing while it is already running.
			background.stop();
			background.start();
			Utils.executeTask(new NoteRunnable(InfoManager.getInstance()
					.getSubjectID(), InfoManager.getInstance().getUserID()));
		}
		
	}
	
	private void showCache(String value){

		// Uses the same parser settings as NoteRunnable, so stored and downloaded responses are
		// read identically; a null map means the text could not be parsed, and only the indicators
		// are reset.
		NoteTopicParser noteTopicParser = new NoteTopicParser("GetNoteGkResult","NoteEntityList");
		HashMap<String, Object> hashMap = noteTopicParser.parser(value);
		if (hashMap == null) {

			mHandler.sendEmptyMessage(FAILED);

		} else {

			List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
			
				mList = new ArrayList<NoteTreeElementInfo>();
				mList.addAll(firstLevelList);
				mTreeViewAdapter = new NoteTreeViewAdapter(this, R.layout.adapter_notetopic_item, mList, true, "note");
				mListView.setAdapter(mTreeViewAdapter);
		}
	}
	
	/**
	 * Task that downloads the note tree, caches the raw response and reports to mHandler; it never
	 * touches views directly.
	 */
	class NoteRunnable implements Runnable {
		int SubjectID = -1;
		int UserID = -1;

		public NoteRunnable(int SubjectID, int UserID) {
			this.SubjectID = SubjectID;
			this.UserID = UserID;
		}

		public void run() {

			String Md5 = Utils.buildSecureCode("GetNoteGk");
			String url = getNoteURL(Md5);
			
			try {
				HttpDownload downloader = new HttpDownload(url);
				NoteTopicParser noteTopicParser = new NoteTopicParser("GetNoteGkResult","NoteEntityList");
				HashMap<String, Object> hashMap = noteTopicParser.parser(downloader.getContent());
				if (hashMap == null) {

					mHandler.sendEmptyMessage(FAILED);

				} else {

					List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap.get("SpecialFirstList");
					Message msg = new Message();

					// The raw response is written before the comparison, so the cache always holds
					// the latest parsed download even when nothing is redrawn.
					mMySharedPreferences.setValue(InfoManager.getInstance().getUserID()+ "#$$#"+InfoManager.getInstance().getSubjectID()+ "#$$#"+"NoteTopicActivity", downloader.getContent());
					msg.what = SUECESS;
					msg.obj = firstLevelList;
					// only refresh the list when the content differs from the cached one
					if (!downloader.getContent().equals(value)) {
						mHandler.sendMessage(msg);
					}else{
						// Unchanged content sends FAILED instead, which just stops the spinner and
						// leaves the cached list on screen.
						mHandler.sendEmptyMessage(FAILED);
					}
					
					
				}

			} catch (Exception e) {
				// Any network or parse error ends the same way as an unparseable response: the
				// indicators stop and whatever list is shown stays.
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}

		}

		private String getNoteURL(String Md5) {
			// The format arguments are subject ID, user ID and subject type in that order and must
			// match the placeholder order in url_note_topic; the secure code is appended after
			// formatting, not passed as an argument.
			String url = String.format(getString(R.string.url_note_topic),
					SubjectID, UserID,
					InfoManager.getInstance().getSubjectType());
			url += Md5;
			return url;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The adapter exists only after a cache or a download has filled the list, so the null
		// check covers a resume before any data has arrived.
		if(mTreeViewAdapter != null){
			mTreeViewAdapter.resetMode();
			mTreeViewAdapter.notifyDataSetChanged();
		}
		Utils.ClearPapersCache();
	}

}
