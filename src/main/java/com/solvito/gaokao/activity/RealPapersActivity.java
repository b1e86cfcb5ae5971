/*
 * Lists, for the current subject, each area's count of real exam papers, along with a recommended
 * count and an all-papers total. onCreate wires the views and then calls initData. initData shows
 * the last reply cached in shared preferences at once, or a blocking dialog if there is none, and
 * in either case starts GetAllRunnable to download a fresh list. The runnable parses on a worker
 * thread into listCache and the two counters, stores the raw reply, and posts SUCCESS_COUNT.
 * mHandler then hides the loaders and, on success, swaps listCache into list for the adapter on
 * the UI thread.
 */
package com.solvito.gaokao.activity;

import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.http.HttpDownload;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MySharedPreferences;
import com.solvito.gaokao.util.Utils;
import com.solvito.gaokao.view.MyDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RealPapersActivity extends BaseActivity implements
		View.OnClickListener {

	private CheckedTextView mCheckedLeft;
	private CheckedTextView mTitleBar;
	private ListView mLvRealPaper;
	private MySharedPreferences mMySharedPreferences;
	private TextView mTvItemNote;
	private TextView mTvItemCollect;
	private ImageView mIvLoading;
	private AnimationDrawable background;
	private MyDialog mMyDialog;
	public int SUCCESS_COUNT2 = 0X11;
	public int SUCCESS_COUNT = 0X22;
	public static final int FAILED = 0X33;
	/**
	 * Recommended count, taken from PageModel.TotalSum by parser, or from a non-empty countsReply
	 * in showCache.
	 */
	private int tuijianCount = 0;
	/**
	 * Total of PaperCount over all areas, summed by parser.
	 */
	private int quanbuCount = 0;
	private RealAdapter adapter = null;
	private LayoutInflater inflater = null;
	/**
	 * The list the adapter reads on every call; it is replaced whole, never edited in place, and
	 * each replacement needs notifyDataSetChanged.
	 */
	private List<Province> list = null;
	/**
	 * The latest parsed list, written by parser's callers (including the worker thread) and copied
	 * into list only by showCache or mHandler.
	 */
	private List<Province> listCache = null;
	private String value = "";
	/**
	 * When non-empty, showCache takes both counts from this reply instead of the ones parser
	 * computed from the cached list.
	 */
	private String countsReply = "";

	public static final String TAG = "Exercise";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_realpaper);
		findViewById();
		initView();
		initPopupView();
		initData();
	}

	private void initPopupView() {
		mMyDialog = new MyDialog(this, R.style.dialog,true);
		mMyDialog.setTextTip(getString(R.string.tip_areaexam_loading));
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every return to the foreground, including coming back from a paper screen opened
		// from this list.
		Utils.ClearPapersCache();
	}

	private void initData() {
		// The list must exist before the adapter is set, so getCount returns 0 rather than failing
		// while nothing is loaded.
		list = new ArrayList<Province>();
		inflater = getLayoutInflater();
		adapter = new RealAdapter();
		mLvRealPaper.setAdapter(adapter);
		mLvRealPaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent,
					android.view.View view, int position, long id) {
				Bundle bundle = new Bundle();
				bundle.putInt("SubjectID", InfoManager.getInstance()
						.getSubjectID());
				// The position indexes the same list the adapter draws, so the title and Id belong
				// to the tapped row; bAll true opens the area's full set.
				bundle.putString("DisplayTitle", list.get(position).province);
				bundle.putInt("Id", list.get(position).provinceId);
				bundle.putBoolean("bAll", true);
				IntentUtil.startPastExamAxtivity(RealPapersActivity.this,
						bundle);
			}
		});
		// cached paper list, keyed by user and subject
		value = mMySharedPreferences.getValue(InfoManager.getInstance().getUserID() + "#$$#"+
		InfoManager.getInstance().getSubjectID() + "#$$#" + "RealPapersActivity","");
		// With no cache the user sees the blocking dialog; with a cache the old list shows at once
		// and only the small spinner marks the refresh. Both paths download again.
		if("".equals(value)){
			mMyDialog.show();
			Utils.executeTask(new GetAllRunnable());
		}else{
			showCache(value,countsReply);
			mIvLoading.setVisibility(View.VISIBLE);
			// start alone has no effect on an AnimationDrawable that is already running, so
			// stopping first makes it play from its first frame.
			background.stop();
			background.start();
			Utils.executeTask(new GetAllRunnable());
		}
	}
	
	/**
	 * If the cached value fails to parse, the JSONException is caught here: list and both labels
	 * keep their old values.
	 */
	private void showCache(String value,String countsReply){
		try {
			listCache = parser(value);
			list = listCache;
			adapter.notifyDataSetChanged();
			// parser has counted the cached list; a kept counts reply, if any, has the say
			if (!"".equals(countsReply)) {
			tuijianCount = new JSONObject(countsReply)
			.getJSONObject("GetRecommendExamPaperBasicCountResult").getInt(
					"RecommendCount");
		quanbuCount = new JSONObject(countsReply)
				.getJSONObject("GetRecommendExamPaperBasicCountResult").getInt("AllCount");
			}
		// For example, tuijianCount 12 and quanbuCount 40 show as "12套" and "全部真题 ( 40 套 ) ".
		mTvItemNote.setText(tuijianCount + "套");
		mTvItemCollect.setText("全部真题 ( " + quanbuCount + " 套 ) ");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void findViewById() {
		mCheckedLeft = (CheckedTextView) findViewById(R.id.checked_left);

		mTitleBar = (CheckedTextView) findViewById(R.id.title_bar);
		mTvItemNote = (TextView) findViewById(R.id.tv_item_tuijian);
		mTvItemCollect = (TextView) findViewById(R.id.tv_nottag);
		mLvRealPaper = (ListView) findViewById(R.id.lv_realpaper);
		mIvLoading = (ImageView) findViewById(R.id.iv_loading);
		// The drawable is chosen by night mode before getBackground is cast below; both resources
		// must be animation lists or that cast fails.
		if (ConfigExam.bNightMode) {
			mIvLoading.setBackgroundResource(R.drawable.loading_night);
		} else {
			mIvLoading.setBackgroundResource(R.drawable.loading);
		}
		background = (AnimationDrawable) mIvLoading
				.getBackground();
		mMySharedPreferences = MySharedPreferences.getMySharedPreferences(this);
		// The recommended header passes bAll false and no Id, unlike a list row, so the next
		// screen is not limited to one area.
		findViewById(R.id.item_note_layout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						Bundle bundle = new Bundle();
						bundle.putInt("SubjectID", InfoManager.getInstance()
								.getSubjectID());
						bundle.putString("DisplayTitle", "推荐真题");
						bundle.putBoolean("bAll", false);
						IntentUtil.startPastExamAxtivity(RealPapersActivity.this,
								bundle);
					}
				});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (ConfigExam.bNightMode) {
			showBlackBg();
		} else {
			showWhiteBg();
		}
	}

	private void initView() {
		mCheckedLeft.setOnClickListener(this);
		mTitleBar.setText("真题模考");
	}

	private void showBlackBg() {
		Drawable drawable;
		drawable = this.getResources().getDrawable(
				R.drawable.selector_bar_home_night);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable,
				null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_night);
		findViewById(R.id.title_layout).setBackgroundColor(
				this.getResources().getColor(R.color.yj_titlebg_night));
		findViewById(R.id.exercise_bg).setBackgroundColor(
				this.getResources().getColor(R.color.yj_mainbg_night));

		findViewById(R.id.item_note_layout).setBackgroundResource(
				R.drawable.selector_yj_night_one);
		
		((TextView) findViewById(R.id.ctv_name_tuijian)).setTextColor(this
				.getResources().getColor(R.color.yj_gray_two));
		
		findViewById(R.id.line1).setBackgroundResource(
				R.color.yj_line_night_color);
		findViewById(R.id.line2).setBackgroundResource(
				R.color.yj_line_night_color);
		findViewById(R.id.line3).setBackgroundResource(
				R.color.yj_line_night_color);
		
		// A colour resource is used as the divider drawable; height 1 keeps it a one-pixel line.
		mLvRealPaper.setDivider(this.getResources().getDrawable(R.color.yj_linebg_night));
		mLvRealPaper.setDividerHeight(1);

		mTvItemCollect.setBackgroundResource(R.color.yj_titlebg_night);
		mTvItemCollect.setTextColor(Color.parseColor("#4c84d6"));

		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_papers_night));
		mTvItemCollect.setTextColor(getResources().getColor(R.color.yj_gray_two));
		mTvItemNote.setTextColor(getResources().getColor(R.color.yj_gray_two));
	}

	private void showWhiteBg() {
		Drawable drawable;
		drawable = this.getResources().getDrawable(R.drawable.selector_bar_home);
		mCheckedLeft.setCompoundDrawablesWithIntrinsicBounds(drawable,
				null, null, null);
		findViewById(R.id.titleline).setBackgroundResource(R.color.yj_linebg_light);
		findViewById(R.id.title_layout).setBackgroundColor(
				this.getResources().getColor(R.color.yj_titlebg_light));
		findViewById(R.id.exercise_bg).setBackgroundColor(
				this.getResources().getColor(R.color.yj_mainbg_light));

		findViewById(R.id.item_note_layout).setBackgroundResource(
				R.drawable.selector_yj_white_one);

		mTvItemCollect.setTextColor(Color.parseColor("#1C85BA"));

		mTvItemCollect.setBackgroundResource(R.color.yj_titlebg_light);

		mLvRealPaper.setDivider(this.getResources().getDrawable(R.color.yj_linebg_light));
		mLvRealPaper.setDividerHeight(1);

		((TextView) findViewById(R.id.ctv_name_tuijian)).setTextColor(this
				.getResources().getColor(R.color.yj_black_three));
		
		findViewById(R.id.line1).setBackgroundResource(
				R.color.yj_linebg_light);
		findViewById(R.id.line2).setBackgroundResource(
				R.color.yj_linebg_light);
		findViewById(R.id.line3).setBackgroundResource(
				R.color.yj_linebg_light);

		mTitleBar.setTextColor(getResources().getColor(R.color.yj_black_one));
		mTvItemCollect.setTextColor(getResources().getColor(R.color.yj_black_three));
		mTvItemNote.setTextColor(getResources().getColor(R.color.yj_black_three));
	}

	/**
	 * Dispatches by view id; the back arrow registered in initView goes through onBackTopPressed.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.checked_left:
			onBackTopPressed();
			break;
		case R.id.item_note_layout:
			MobclickAgent.onEvent(this, "ExerciseNote");
			IntentUtil.startNoteTopicActivity(this, "");
			break;
        case R.id.item_collect_layout:
            MobclickAgent.onEvent(this, "ExerciseCollect");
            IntentUtil.startGetFavorActivity(this, "");
            break;
		default:
			break;
		}
	}

	/**
	 * Throws on a reply that is not the paper list, so neither a failure nor half a list is
	 * cached or shown as the list.
	 */
	public List<Province> parser(String content) throws JSONException {
		List<Province> cache = new ArrayList<RealPapersActivity.Province>();
		try {
			JSONArray jarr = new JSONObject(content).getJSONObject("GetRealPaperGkResult").getJSONArray("PaperAreaInfos");
			Province p = new Province();
			int num = 0;
			for (int i = 0; i < jarr.length(); i++) {
				p = new Province();
				JSONObject jobj = jarr.getJSONObject(i);
				p.paperCount = jobj.getInt("PaperCount");
				p.provinceId = jobj.getInt("AreaId");
				p.province = jobj.getString("Province");
				p.difficulty = jobj.getInt("AvgDifficulty");
				cache.add(p);
				// The count is read again here rather than reusing p.paperCount; both reads give
				// the same value.
				num += jobj.getInt("PaperCount");
			}
			quanbuCount = num;
			tuijianCount = new JSONObject(content).getJSONObject("GetRealPaperGkResult").getJSONObject("PageModel").getInt("TotalSum");
		} catch (JSONException e) {
			e.printStackTrace();
			throw e;
		}
		return cache;
	}

	private final class RealAdapter extends BaseAdapter {

		/**
		 * Reads the field each time, so pointing list at a new object is enough once the adapter
		 * is notified.
		 */
		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Province province = list.get(position);
			if (convertView == null) {
				// Rows are inflated only when there is no recycled view, and then with no parent.
				convertView = inflater.inflate(R.layout.item_realpaper, null);
			}

			CheckedTextView ctv = (CheckedTextView) convertView.findViewById(R.id.ctv_name);
			ctv.setText(province.province);
			
			TextView tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			tvNumber.setText(province.paperCount + "套");
			return convertView;
		}

	}

	class Province {
		String province;
		int provinceId;
		int paperCount;
		int difficulty;
	}

	// hides the loading indicators and shows the freshly loaded list
	Handler mHandler = new Handler() {
		// Any message, success or FAILED, ends both loading indicators. Only success replaces the
		// list, so after a failure whatever cached list was shown stays.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			mMyDialog.dismiss();
			background.stop();
			mIvLoading.setVisibility(View.GONE);
			if (msg.what == SUCCESS_COUNT) {
				// Swapping on the UI thread keeps the adapter from seeing the list change between
				// its own calls.
				list = listCache;
				mTvItemNote.setText(tuijianCount + "套");
				mTvItemCollect.setText("全部真题 ( " + quanbuCount + " 套 ) ");
				adapter.notifyDataSetChanged();
			} 
		};
	};

	class GetAllRunnable implements Runnable {

		public GetAllRunnable() {
		}

		/**
		 * Fills the format string with subject id, user id and 5, then appends the code from
		 * buildSecureCode.
		 */
		private String getExerciseCountURL( String md5) {
			return (String.format(getString(R.string.url_realpaper_all),
					InfoManager.getInstance().getSubjectID(), InfoManager.getInstance().getUserID(),
					5)) + md5;
		}

		public void run() {

			String Md5 = Utils.buildSecureCode("FastIntelligentPaperGk");

			String url = getExerciseCountURL(Md5);
			try {
				HttpDownload download = new HttpDownload(url);
				// Parsing comes before saving, so a reply that throws is neither cached nor shown;
				// the exception becomes FAILED.
				listCache = parser(download.getContent());
				// The key matches the one initData reads, so the next visit to this subject by
				// this user shows this reply first.
				mMySharedPreferences.setValue(InfoManager.getInstance().getUserID()+"#$$#"+InfoManager.getInstance().getSubjectID() + "#$$#"+ "RealPapersActivity"
						, download.getContent());
	
				mHandler.sendEmptyMessage(SUCCESS_COUNT);
			} catch (Exception e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(FAILED);
			}
		}

	}
}
