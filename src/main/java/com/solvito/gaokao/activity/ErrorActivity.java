/*
 * Shows the user's wrong-answer questions for the current subject as a tree list, cached in shared
 * preferences and refreshed from the network. initData reads the cached response under a key built
 * from user ID and subject ID. With no cache it shows a blocking dialog and starts a background
 * ErrorRunnable. Otherwise it renders the cache at once, runs the loading animation and still
 * starts the runnable. The runnable downloads and parses the response, stores it as the new cache
 * and posts SUECESS or FAILED to mHandler, which on the main thread stops the loading indicators
 * and, on success, rebuilds the adapter; onResume reapplies day or night colours on each return.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.ErrorTreeViewAdapter;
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

public class ErrorActivity extends BaseActivity implements View.OnClickListener {
	private CheckedTextView mTitleBar;
	private ListView mListView;
	private List<NoteTreeElementInfo> mList;
	private ErrorTreeViewAdapter mTreeViewAdapter;
	private CheckedTextView mCheckLeft;
	private LinearLayout mRootLL;
	private TextView mViewDivider;
	private RelativeLayout mTitleLL;
	private ImageView mIvLoading;
	private AnimationDrawable background;
	private MySharedPreferences mMySharedPreferences;

	/**
	 * Cached response text read in initData; the worker compares each download against it so an
	 * unchanged list is not rebuilt.
	 */
	private String value = "";
	private MyDialog mMyDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_note_topic);

		// Order matters: views and the loading animation must exist before initView and initData
		// use them, and the dialog must exist before initData shows it.
		findViewById();
		initView();
		initPopupView();
		initData();
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog, true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}

	private void findViewById() {
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mListView = (ListView) findViewById(R.id.detail_list);
		mCheckLeft = (CheckedTextView) findViewById(R.id.checked_left);
		// A "tag" extra swaps the left button to the home icon; setMode repeats this choice with
		// day and night variants.
		if (getIntent().getExtras().containsKey("tag")) {
			Drawable drawable = getResources().getDrawable(
					R.drawable.selector_bar_home);
			mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null,
					null, null);
		}
		mRootLL = (LinearLayout) findViewById(R.id.container_root);
		mViewDivider = (TextView) findViewById(R.id.view_divider);
		mTitleLL = (RelativeLayout) findViewById(R.id.title_layout);

		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		// The cast requires the chosen loading background to be an animation drawable; initData
		// starts it and the handler stops it.
		background = (AnimationDrawable) mIvLoading.getBackground();
		
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		
	}

	private void initView() {
		mTitleBar.setText(getString(R.string.error));
		mCheckLeft.setOnClickListener(this);
	}

	private void initData() {
		// The key joins user ID, subject ID and the activity name with a fixed separator; the
		// runnable writes under the same key, so both must change together.
		value = mMySharedPreferences.getValue(InfoManager.getInstance().getUserID() + "#$$#"	+ InfoManager.getInstance().getSubjectID() + "#$$#" + "ErrorActivity", "");
		if ("".equals(value)) {
			try {
				// With an empty cache there is nothing to show yet, so the dialog covers the wait
				// until the handler dismisses it.
				mMyDialog.show();
				Utils.executeTask(new ErrorRunnable(InfoManager.getInstance().getSubjectID(),
								InfoManager.getInstance().getUserID()));
			} catch (Exception e) {
				mMyDialog.dismiss();
			}

		} else {
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			// start has no effect on an animation that is already running, so stopping first makes
			// it restart from its first frame.
			background.stop();
			background.start();
			Utils.executeTask(new ErrorRunnable(InfoManager.getInstance().getSubjectID(),
							InfoManager.getInstance().getUserID()));
		}
	}

	private void showCache(String cache) {
		// Built with the same result and list names as in run, so cached and fresh text parse
		// alike.
		NoteTopicParser noteTopicParser = new NoteTopicParser(
				"GetUserErrorQuestionGkResult", "IncorrectEntityList");

		HashMap<String, Object> hashMap = noteTopicParser.parser(cache);
		// A cache that no longer parses is treated like a failed load, which stops the indicators.
		if (hashMap == null) {
			mHandler.sendEmptyMessage(FAILED);
		} else {
			List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap
					.get("SpecialFirstList");
			mList = new ArrayList<NoteTreeElementInfo>();
			// The adapter gets a new list holding the parsed first-level items.
			mList.addAll(firstLevelList);
			mTreeViewAdapter = new ErrorTreeViewAdapter(this,
					R.layout.adapter_error_item, mList, true);
			mListView.setAdapter(mTreeViewAdapter);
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

	/**
	 * Message codes shared by the handler and the worker thread.
	 */
	private final int SUECESS = 273;
	private final int FAILED = 546;

	/**
	 * Created with the activity, so it is bound to the main thread's looper; the worker posts here
	 * because views may only be touched on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:
				mMyDialog.dismiss();
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				// 响应获取数据
				@SuppressWarnings("unchecked")
				List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) msg.obj;
				// Same adapter rebuild as showCache, replacing the cached list with the fresh one.
				mList = new ArrayList<NoteTreeElementInfo>();
				mList.addAll(firstLevelList);
				mTreeViewAdapter = new ErrorTreeViewAdapter(ErrorActivity.this,
						R.layout.adapter_error_item, mList, true);
				mListView.setAdapter(mTreeViewAdapter);
				break;
			case FAILED:
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				// Also reached when a fresh download matches the cache, leaving the already shown
				// cached list in place.
				mMyDialog.dismiss();
				break;
			}

		}

	};

	class ErrorRunnable implements Runnable {
		int SubjectID = 0;
		int UserID = 0;

		public ErrorRunnable(int subjectID, int userID) {
			SubjectID = subjectID;
			UserID = userID;
		}

		public void run() {

			// This code, built from the service method name, is appended to the URL by
			// getErrorURL.
			String Md5 = Utils.buildSecureCode("GetUserErrorQuestionGk");
			String url = getErrorURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url);

				NoteTopicParser noteTopicParser = new NoteTopicParser(
						"GetUserErrorQuestionGkResult", "IncorrectEntityList");

				HashMap<String, Object> hashMap = noteTopicParser
						.parser(downloader.getContent());
				if (hashMap == null) {
					mHandler.sendEmptyMessage(FAILED);
				} else {
					List<NoteTreeElementInfo> firstLevelList = (List<NoteTreeElementInfo>) hashMap
							.get("SpecialFirstList");
					Message msg = new Message();
					
					// The raw response becomes the new cache before the comparison, so the next
					// visit shows this result immediately.
					mMySharedPreferences.setValue(InfoManager.getInstance().getUserID() + "#$$#"	+ InfoManager.getInstance().getSubjectID() + "#$$#" + "ErrorActivity", downloader.getContent());
					msg.what = SUECESS;
					msg.obj = firstLevelList;
					// Compares with the text read at startup: cache "X" and download "X" send
					// FAILED, which only hides the loading indicators; download "Y" sends SUECESS
					// with Y's list.
					if (!downloader.getContent().equals(value)) {
						mHandler.sendMessage(msg);
					} else {
						mHandler.sendEmptyMessage(FAILED);
					}
				}

			} catch (Exception e) { // 捕获异常
				// Network and parse errors end like a failed parse, so the dialog and animation
				// are still closed.
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}

		}

		private String getErrorURL(String md5) {
			// The url_error format is filled with subject ID, user ID and subject type in that
			// order; the code is then appended with no separator.
			String url = String.format(getString(R.string.url_error),
					SubjectID, UserID, InfoManager.getInstance()
							.getSubjectType());
			url += md5;
			return url;
		}
	}

	/**
	 * Colours follow the global night-mode flag; the left icon is home when a "tag" extra is
	 * present, back otherwise.
	 */
	private void setMode() {
		if (!ConfigExam.bNightMode) {
			mRootLL.setBackgroundColor(getResources().getColor(
					R.color.yj_mainbg_light));

			mTitleLL.setBackgroundColor(getResources().getColor(
					R.color.yj_white_one));
			mViewDivider.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_light));

			if (getIntent().getExtras().containsKey("tag")) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.selector_bar_home);
				mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
			} else {
				Drawable drawable = getResources()
						.getDrawable(R.drawable.back);
				mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
			}

			mTitleBar.setTextColor(getResources()
					.getColor(R.color.yj_black_one));

		} else {
			mRootLL.setBackgroundColor(getResources().getColor(
					R.color.yj_color_report_night3));

			mTitleLL.setBackgroundColor(getResources().getColor(
					R.color.yj_night_one));
			mViewDivider.setBackgroundColor(getResources().getColor(
					R.color.yj_linebg_night));
			if (getIntent().getExtras().containsKey("tag")) {
				Drawable drawable = getResources().getDrawable(
						R.drawable.selector_bar_home_night);
				mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
			} else {
				Drawable drawable = getResources().getDrawable(
						R.drawable.back_night);
				mCheckLeft.setCompoundDrawablesWithIntrinsicBounds(drawable,
						null, null, null);
			}

			mTitleBar.setTextColor(getResources().getColor(
					R.color.yj_black_papers_night));

		}
	}

	@Override
	public void onResume() {
		super.onResume();

		setMode();
		// The adapter exists only after data has been shown; it is then told to pick up the
		// current mode and redraw.
		if (mTreeViewAdapter != null) {
			mTreeViewAdapter.resetMode();
			mTreeViewAdapter.notifyDataSetChanged();
		}
		Utils.ClearPapersCache();
	}

}
