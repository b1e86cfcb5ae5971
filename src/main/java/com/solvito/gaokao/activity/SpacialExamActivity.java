/*
 * Shows the special-practice tree for the current user and subject, cached copy first. initData
 * attaches an empty TreeViewAdapter, then looks up a stored response under a key built from user
 * id, subject id and the activity name. With nothing stored it shows the blocking dialog;
 * otherwise it renders the cached tree and runs the inline loading animation. Either way
 * SpacialExamRunnalbe downloads the tree and stores any new parsable response. It then posts the
 * first-level list to mHandler, or posts FAILED when the download fails, cannot be parsed or
 * matches the cache.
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

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.adapter.TreeViewAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.TreeElementInfo;
import com.solvito.gaokao.json.SpacialExamInfoParser;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.HintDialog;
import com.solvito.gaokao.view.MyDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * “专项练习”Activity
 * 
 */
public class SpacialExamActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * SUECESS carries the parsed first-level list in msg.obj. FAILED also covers "nothing new", so
	 * its handler only stops the loading indicators.
	 */
	private final int SUECESS = 0x0111;
	private final int FAILED = 0x0222;
	private ListView mMyListView;
	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private TreeViewAdapter mTreeViewAdapter;
	private MyDialog mMyDialog;
	private HintDialog mHintDialog;
	private List<TreeElementInfo> mList;
	private MySharedPreferences mMySharedPreferences;
	/**
	 * Cached response string, "" when none; the runnable compares the fresh download against it.
	 */
	private String value = "";
	private View mTitleLayout;
	private ImageView mIvLoading;
	private AnimationDrawable background;
	
	/**
	 * On SUECESS it builds a new list and adapter, choosing the night layout from
	 * ConfigExam.bNightMode. The tip_stars hint appears only while the stored flag is still true,
	 * and it is cleared right after showing.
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
				if(mMySharedPreferences.getbooleanValue("Is_Sepecial_First", true)){
					mHintDialog.setImageView(R.drawable.tip_stars);
					mHintDialog.show();
					//标记专项第一次、如果第一次为false时就不在第一次了
					mMySharedPreferences.setbooleanValue("Is_Sepecial_First", false);
				}
				
				List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)msg.obj;
				mList = new ArrayList<TreeElementInfo>();
				mList.addAll(SpecialFirstList);
				mTreeViewAdapter = new TreeViewAdapter(SpacialExamActivity.this, ConfigExam.bNightMode
						? R.layout.adapter_category_item_night : R.layout.adapter_category_item, mList,true);
				mMyListView.setAdapter(mTreeViewAdapter);
				break;
			case FAILED: //请求出错或数据未变化
				background.stop();
				mIvLoading.setVisibility(View.GONE);
				mMyDialog.dismiss();
				break;
			default:
				break;
			}

		}
	};

	/**
	 * findViewById must run first because the other steps use its views; initPopupView must
	 * precede initData, which may show mMyDialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spacail_exam);
		findViewById();
		initView();
		initPopupView();
		initData();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, not just creation, so returning from another screen picks up a
		// changed ConfigExam.bNightMode.
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
		
		if(mTreeViewAdapter != null){
			mTreeViewAdapter.resetMode();
			mTreeViewAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 显示黑色模式
	 */
	private void showBlackBg() {
		
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_night);
		Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home_night);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_night);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_night);
	}
	
	/**
	 * 显示白色模式
	 */
	private void showWhiteBg() {
		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTitleLayout.setBackgroundResource(R.color.yj_titlebg_light);
		Drawable drawable = getResources().getDrawable(R.drawable.selector_bar_home);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.container_root).setBackgroundResource(R.color.yj_mainbg_light);
		
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog,true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
		
		mHintDialog = new HintDialog(this, R.style.dialog);
		mHintDialog.setCancelable(true);
		mHintDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * The background is read after setBackgroundResource so the AnimationDrawable matches the
	 * chosen mode, and it is cast directly to AnimationDrawable.
	 */
	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);
		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mMyListView = (ListView) findViewById(R.id.detail_list);
		mTitleLayout = findViewById(R.id.title_layout);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		//夜间模式 与日间模式
		if(ConfigExam.bNightMode){
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		}else{
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		background = (AnimationDrawable) mIvLoading.getBackground();
	}

	/**
	 * 初始化
	 */
	private void initView() {
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// textView点击事件
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText(getString(R.string.tip_spacial_exam_title));
	}

	/**
	 * 初始化数据、网络请求、获取数据
	 */
	private void initData() {

		int SubjectID = InfoManager.getInstance().getSubjectID();
		int UserID = InfoManager.getInstance().getUserID();
		mList = new ArrayList<TreeElementInfo>();
		mTreeViewAdapter = new TreeViewAdapter(SpacialExamActivity.this,
				R.layout.adapter_category_item, mList,true);
		mMyListView.setAdapter(mTreeViewAdapter);
		
		// For user 12 and subject 3 the key is "12#$$#3#$$#SpacialExamActivity". The runnable
		// writes under the same concatenation, so both must be kept in step.
		value = mMySharedPreferences.getValue(
				InfoManager.getInstance().getUserID() + "#$$#"
						+ InfoManager.getInstance().getSubjectID() + "#$$#"
						+ "SpacialExamActivity", "");
		if ("".equals(value)) {
			mMyDialog.show();
			Utils.executeTask(new SpacialExamRunnalbe(SubjectID, UserID));
		}else{
			showCache(value);
			mIvLoading.setVisibility(View.VISIBLE);
			// Stopping before starting restarts the animation from its first frame.
			background.stop();
			background.start();
			Utils.executeTask(new SpacialExamRunnalbe(SubjectID, UserID));
		}
	}
	/**
	 * When parsing fails, the empty adapter attached in initData stays in place.
	 */
	private void showCache(String value){
		SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
		HashMap<String, Object> hashMap = spacialExamInfoParser.parser(value);
		if(hashMap != null){
			List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
			mList = new ArrayList<TreeElementInfo>();
			mList.addAll(SpecialFirstList);
			mTreeViewAdapter = new TreeViewAdapter(SpacialExamActivity.this,
					R.layout.adapter_category_item, mList,true);
			mMyListView.setAdapter(mTreeViewAdapter);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * OnClickListener
	 */
	@Override
	public void onClick(View v) {
		// Only the back control is handled; every other view id is ignored.
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		default:
			break;
		}
	}

	/**
	 * 网路请求线程
	 * 
	 * 
	 */
	class SpacialExamRunnalbe implements Runnable {
		int SubjectID, UserID;

		public SpacialExamRunnalbe(int SubjectID, int UserID) {
			this.SubjectID = SubjectID;
			this.UserID = UserID;
		}

		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetSpecialIntelligenceTreeGk");
			String url = getSpacialExamURL(Md5);
			try {
				HttpDownload downloader = new HttpDownload(url); 
				// An unchanged response posts FAILED, which only hides the indicators, so the
				// cached tree stays on screen.
				if(downloader.getContent().equals(value)){
					mHandler.sendEmptyMessage(FAILED);
				}else{
					SpacialExamInfoParser spacialExamInfoParser = new SpacialExamInfoParser();
					HashMap<String, Object> hashMap = spacialExamInfoParser.parser(downloader.getContent());
					// 请求失败
					if(hashMap == null){
						mHandler.sendEmptyMessage(FAILED);
					}else{
						List<TreeElementInfo> SpecialFirstList = (List<TreeElementInfo>)hashMap.get("SpecialFirstList");
						Message msg = new Message();
						msg.what = SUECESS;
						// Saved before the message is posted, so the next launch shows this
						// response from cache even if it is never displayed now.
						mMySharedPreferences.setValue(
								InfoManager.getInstance().getUserID() + "#$$#"
										+ InfoManager.getInstance().getSubjectID()
										+ "#$$#" + "SpacialExamActivity",
										downloader.getContent());
						msg.obj = SpecialFirstList;
						if(!value.equals(downloader.getContent())){
							mHandler.sendMessage(msg);
						}else{
							mHandler.sendEmptyMessage(FAILED);
						}
						
					}
					
				}
			} catch (Exception e) {
				mHandler.sendEmptyMessage(FAILED);
				e.printStackTrace();
			}
		}

		/**
		 * url
		 */
		private String getSpacialExamURL(String md5) {
			// The template receives subject id, user id, area id and location id in that order,
			// and the secure code goes on the end.
			return String.format(
					getString(R.string.url_spacial_exam),
					InfoManager.getInstance().getSubjectID(), UserID,
					ExamApplication.mAreaId, ExamApplication.mLocationId)
					+ md5;
		}

	}
}
