package com.solvito.gaokao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.activity.ProfileActivity;
import com.solvito.gaokao.adapter.SlidingMenuExamListAdapter;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.info.SlidingMenuEaxmListInfo;
import com.solvito.gaokao.json.SlidingMenuExamListInfoPare;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.SlidingMenuLeftView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SlidingMenuExamListFragment extends Fragment implements
		View.OnClickListener {

	private static final String TAG = SlidingMenuExamListFragment.class.getSimpleName();

	private MainActivity mActivity;
	private List<SlidingMenuEaxmListInfo> mListInfo;
	private ListView mListView;

	private RelativeLayout mTextUser;
	private TextView mTextPay;
	private TextView mTextRank;
	private TextView mTextSearch;
	private TextView mTextQrScore;
	private TextView mTextExcise;
	/**
	 * 消息条数
	 */
	private int messageUnread = 0;
	private TextView mBtnNotifyNumber;

	private SlidingMenuExamListAdapter mAdapter;
	private String content = "";
	private boolean changed=false;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.left_fragment, null);

		mListView = (ListView) view.findViewById(R.id.list_view);
		mTextUser = (RelativeLayout) view.findViewById(R.id.text_user_rl);
		mTextPay = (TextView) view.findViewById(R.id.text_pay);
		mTextRank = (TextView) view.findViewById(R.id.text_rank);
		mTextSearch = (TextView) view.findViewById(R.id.text_search);
		mTextQrScore = (TextView) view.findViewById(R.id.text_qrscore);
		mTextExcise = (TextView) view.findViewById(R.id.text_excise);
		mBtnNotifyNumber = (TextView) view.findViewById(R.id.notify_number);
		
		mTextUser.setOnClickListener(this);
		mTextRank.setOnClickListener(this);
		mTextSearch.setOnClickListener(this);
		mTextPay.setOnClickListener(this);
		mTextQrScore.setOnClickListener(this);
		mTextExcise.setOnClickListener(this);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		initData();
	}

	public void init() {

		// The "content" preference holds "<locationId>#&&#<raw JSON>", as written by
		// SlidingMenuExamListRunnable. A cached list is used only when its prefix matches the
		// current ExamApplication.mLocationId. For example, "12#&&#{...}" is reused only while
		// mLocationId is 12. The JSON must not itself contain "#&&#", since only the second split
		// piece is parsed.
		content = MySharedPreferences.getMySharedPreferences(mActivity)
				.getValue("content", "");
		if (!"".equals(content)
				&& content.split("#&&#")[0].equals(ExamApplication.mLocationId
						+ "")) {

			content = content.split("#&&#")[1];
			SlidingMenuExamListInfoPare parser = new SlidingMenuExamListInfoPare();
			HashMap<String, Object> hashMap = parser
					.parser(content);
			List<SlidingMenuEaxmListInfo> listInfo = (List<SlidingMenuEaxmListInfo>) hashMap
					.get("slidingMenuEaxmList");
			Message msg = new Message();

			// An empty or missing parsed list posts nothing, so the menu keeps whatever adapter it
			// had.
			if (null != listInfo && listInfo.size() > 0) {
				StaticMemberUtils.setSlidingMenuExamList(listInfo);

				msg.what = SUECESS;
				msg.obj = listInfo;
				mHandler.sendMessage(msg);

			}

			Utils.executeTask(new TotalNotify());
		} else if (!"".equals(content)
				&& !content.split("#&&#")[0].equals(ExamApplication.mLocationId
						+ "")) {
			Utils.executeTask(new SlidingMenuExamListRunnable(10, true));
			Utils.executeTask(new TotalNotify());
		} else if ("".equals(content)) {
			// 去网络讲数据拉入缓存中
			Utils.executeTask(new SlidingMenuExamListRunnable(10));
			Utils.executeTask(new TotalNotify());
		}
	}

	/**
	 * Called from onResume. It refreshes only when the location no longer matches the cached
	 * prefix; a matching or empty cache triggers no download here.
	 */
	public void initData() {

		content = MySharedPreferences.getMySharedPreferences(mActivity)
				.getValue("content", "");

		if (!"".equals(content)
				&& !content.split("#&&#")[0].equals(ExamApplication.mLocationId
						+ "")) {
			Utils.executeTask(new SlidingMenuExamListRunnable(10, true));
			Utils.executeTask(new TotalNotify());
		}

	}

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Only SlidingMenuLeftView rows carry exam data. The chosen exam name is persisted so that
		// signSelectStatus can restore the selection after the list is reloaded.
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (SlidingMenuLeftView.class.isInstance(view)) {
					SlidingMenuEaxmListInfo examTypeInfo = ((SlidingMenuLeftView) view)
							.getmExamTypeInfo();
					mAdapter.putSelectInfo(examTypeInfo, true);
					
					MySharedPreferences.getMySharedPreferences(mActivity).setValue("isSlectExam", examTypeInfo.getExamName());
					mAdapter.notifyDataSetChanged();
					mActivity.switchContent(examTypeInfo);

				}
			}
		});

	}

	/**
	 * The list must be non-empty; both callers ensure this. With no stored name the first exam is
	 * selected. Otherwise every entry whose name equals the stored one is selected and switched
	 * to, and nothing is selected if none match.
	 */
	private void signSelectStatus(List<SlidingMenuEaxmListInfo> listInfo) {
        String selectExam = MySharedPreferences.getMySharedPreferences(mActivity).getValue("isSlectExam", "");
        if(selectExam.equals("")){
        	mAdapter.putSelectInfo(listInfo.get(0), true);
        	mActivity.switchContent(listInfo.get(0));
        }else{
		  for(int i=0;i<listInfo.size();i++){
			SlidingMenuEaxmListInfo examTypeInfo = listInfo.get(i);
			if(examTypeInfo.getExamName().equals(selectExam)){
				mAdapter.putSelectInfo(examTypeInfo, true);
				mActivity.switchContent(examTypeInfo);
			}
		}
        }
	}

	private static final int NOTIFY = 0;

	private final int SUECESS = 273;
	private final int SUECESS_CHANGE = 0x333;
	private final int FAILED = 0x222;

	/**
	 * Messages are posted from the download tasks, and all adapter and view changes happen here on
	 * the thread that created this handler.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			switch (msg.what) {
			case SUECESS:

				// The adapter gets its own copy of the posted list.
				mListInfo = new ArrayList<SlidingMenuEaxmListInfo>();
				mListInfo
						.addAll((List<SlidingMenuEaxmListInfo>) msg.obj);
				mAdapter = new SlidingMenuExamListAdapter(
						mActivity, mListInfo);
				signSelectStatus(mListInfo);

				mListView.setAdapter(mAdapter);

				break;

			case SUECESS_CHANGE:
				mListInfo = new ArrayList<SlidingMenuEaxmListInfo>();
				mListInfo
						.addAll((List<SlidingMenuEaxmListInfo>) msg.obj);
				mAdapter = new SlidingMenuExamListAdapter(
						mActivity, mListInfo);
				signSelectStatus(mListInfo);

				mListView.setAdapter(mAdapter);
				// After restoring any stored selection, the first exam is forced as the selection
				// and persisted, replacing the old choice.
				SlidingMenuEaxmListInfo examTypeInfo = mListInfo.get(0);
				mAdapter.putSelectInfo(examTypeInfo, true);
				MySharedPreferences.getMySharedPreferences(mActivity).setValue("isSlectExam", examTypeInfo.getExamName());
				mAdapter.notifyDataSetChanged();
				mActivity.switchContent(examTypeInfo);
				break;

			case FAILED:
				Toast.makeText(mActivity, "获取失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	class SlidingMenuExamListRunnable implements Runnable {

		int subjectID;
		boolean changeExam = false;

		public SlidingMenuExamListRunnable(int subjectID) {
			this.subjectID = subjectID;
			changeExam = false;
		}
		
		
		/**
		 * Every instance built with this constructor reports SUECESS_CHANGE, whatever value is
		 * passed.
		 */
		public SlidingMenuExamListRunnable(int subjectID,boolean changeExam) {
			this.subjectID = subjectID;
			this.changeExam=true;
			
		}

		@Override
		public void run() {
			String md5 = Utils.buildSecureCode("GetUserExamSubjectGK");
			String url = getExamListInfoListURL(md5);
			try {

				HttpDownload downloader = new HttpDownload(url);
				SlidingMenuExamListInfoPare parser = new SlidingMenuExamListInfoPare();
				HashMap<String, Object> hashMap = parser
						.parser(downloader.getContent());
				// The raw response is cached with the current location prefix before the parsed
				// list is checked, so a response with an empty list still replaces the cache.
				MySharedPreferences.getMySharedPreferences(mActivity)
				.setValue(
						"content",
						ExamApplication.mLocationId + "#&&#"
								+ downloader.getContent());
				List<SlidingMenuEaxmListInfo> listInfo = (List<SlidingMenuEaxmListInfo>) hashMap
						.get("slidingMenuEaxmList");
				Message msg = new Message();

				// SUECESS_CHANGE makes the handler also reset the selection to the first exam.
				if (null != listInfo && listInfo.size() != 0) {					
					StaticMemberUtils.setSlidingMenuExamList(listInfo);

					msg.what = SUECESS;
					if(changeExam){
						msg.what = SUECESS_CHANGE;
					}
					msg.obj = listInfo;
					mHandler.sendMessage(msg);

				} else {
					msg.what = FAILED;
					mHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

		private String getExamListInfoListURL(String md5) {
			// The format string takes the user ID, area ID and location ID in that order. The
			// secure code is appended after formatting.
			return String.format(
					mActivity.getString(R.string.url_slidingmenu_subject),
					InfoManager.getInstance().getUserID(), ExamApplication.mAreaId,
					ExamApplication.mLocationId)
					+ md5;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_user_rl:
			MobclickAgent.onEvent(mActivity, "Settings");
			Intent intent = new Intent(getActivity(), ProfileActivity.class);
			// ProfileActivity receives the current unread count and returns the updated count
			// under the same "number" key, read in onActivityResult.
			intent.putExtra("number", messageUnread);
			startActivityForResult(intent, 0);
			getActivity().overridePendingTransition(R.anim.animation_right_in,
					R.anim.animation);

			break;
		case R.id.text_excise:
			MobclickAgent.onEvent(mActivity, "MyExercise");
			IntentUtil.startExerciseActivity(mActivity);
			break;
		case R.id.text_search:
			 MobclickAgent.onEvent(mActivity, "TopicSearch");
			IntentUtil.startSearchSubjectActivity(mActivity);
			break;
		case R.id.text_qrscore:
			MobclickAgent.onEvent(mActivity, "QrScore");
			IntentUtil.startMipacaActivity(mActivity);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Request code 0 is the profile screen started above. A null result intent leaves the
		// badge as it is.
		if (requestCode == 0 && null != intent) {
			messageUnread = intent.getIntExtra("number", 0);
			if (messageUnread == 0) {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtnNotifyNumber.setVisibility(View.GONE);

					}
				});
			} else {
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtnNotifyNumber.setVisibility(View.VISIBLE);
						mBtnNotifyNumber.setText(messageUnread + "");

					}
				});
			}
		}
	}

	/**
	 * Fetches the notice count and shows it on the badge, or hides the badge when the count is
	 * zero. View changes go through runOnUiThread because run() may execute off the UI thread. It
	 * uses mActivity, kept from onAttach, as the fragment may be detached before the reply.
	 */
	class TotalNotify implements Runnable {

		public TotalNotify() {
		}

		public void run() {
			String md5 = Utils.buildSecureCode("GetAppNoticeCountGK");
			String url = getNoticeCountURL(md5);
			try {
				HttpDownload downloader = new HttpDownload(url);
				// The count is read from GetAppNoticeCountGKResult.AllCount. Any parse or network
				// error lands in the catch block, which hides the badge.
				messageUnread = new JSONObject(downloader.getContent())
						.getJSONObject("GetAppNoticeCountGKResult").getInt(
								"AllCount");
				if (messageUnread == 0) {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBtnNotifyNumber.setVisibility(View.GONE);
						}
					});
				} else {
					mActivity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							mBtnNotifyNumber.setVisibility(View.VISIBLE);
							mBtnNotifyNumber.setText(messageUnread + "");
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
				mActivity.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						mBtnNotifyNumber.setVisibility(View.GONE);
					}
				});
			}
		}

		private String getNoticeCountURL(String md5) {
			return String.format(
					mActivity.getString(R.string.url_noticeaccount_download),
					InfoManager.getInstance().getUserID(), 10) + md5;
		}

	}

	
}
