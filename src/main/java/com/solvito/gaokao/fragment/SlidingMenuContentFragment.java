/*
 * Shows the home content beside the sliding menu: a header and a grid of practice modes whose
 * items arrive through refreshMenuContent. onCreateView binds the views, and onViewCreated creates
 * the adapter over an empty list and installs the item listener. onStart then applies night or day
 * colours and refreshes the adapter, so the adapter must exist before onStart runs. When
 * ConfigExam.bIsPay allows it, tapping an item saves the subject and title in InfoManager and
 * opens the activity for the item's type with a Bundle of extras. The menu icon toggles the
 * sliding menu.
 */
package com.solvito.gaokao.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.MainActivity;
import com.solvito.gaokao.adapter.SlidingMenuContentAdapter;
import com.solvito.gaokao.info.SlidingMenuContentInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.MockBitmapManager;
import com.solvito.gaokao.view.SlidingMenuContentView;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单的主页Fragment
 */
public class SlidingMenuContentFragment extends Fragment implements View.OnClickListener
{
	private static final String TAG = SlidingMenuContentFragment.class.getSimpleName();

	/**
	 * Both fields hold the same host under two types, and onAttach casts it to each, so the host
	 * must be a MainActivity that is also a SlidingFragmentActivity.
	 */
	private MainActivity mActivity;
	private SlidingFragmentActivity mSlidingMenu;
	private TextView mExamTitle;// 考试标题
	private TextView mExamNextTitle;// 下一次模拟考试
	private GridView mGridViewMock;// 模考显示
	private ImageView mSlidingmenu;// 菜单图标
	private LinearLayout mSlidingmenuBg;
	private SlidingMenuContentAdapter mContentAdapter;

	private List<SlidingMenuContentInfo> mListMockInfoList;// 模考信息
	private int mMinGridSpace = 180;// Grid之间空的距离
	private int mMaxGridSpace = 40;// Grid之间空的距离
	private int mGridViewNumberMax = 4;// 个数最大值

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		mActivity = (MainActivity) activity;

		mSlidingMenu = (SlidingFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View centerView = inflater.inflate(R.layout.center_fragment, null);
		mSlidingmenu = (ImageView) centerView.findViewById(R.id.image_slidingmenu);
		mSlidingmenu.setOnClickListener(this);
		mSlidingmenuBg = (LinearLayout) centerView.findViewById(R.id.bg);
		mExamTitle = (TextView) centerView.findViewById(R.id.text_title);
		mExamNextTitle = (TextView) centerView.findViewById(R.id.text_xtitle);

		mGridViewMock = (GridView) centerView.findViewById(R.id.gridView_mock);

		return centerView;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		if (ConfigExam.bNightMode)
		{
			showBlackBg();
		}
		else
		{
			showWhiteBg();
		}
	}

	// 显示黑色背景
	private void showBlackBg()
	{
		mSlidingmenuBg.setBackgroundResource(R.drawable.bg_home_night);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon_night);
		mSlidingmenu.setImageBitmap(bm);
		mExamTitle.setTextColor(Color.parseColor("#CCCCCC"));
		mExamNextTitle.setTextColor(Color.parseColor("#CCCCCC"));
		// Refreshing the adapter lets its cells redraw in the new colours; this relies on
		// onViewCreated having already created mContentAdapter.
		mContentAdapter.notifyDataSetChanged();
	}

	// 显示白色背景
	private void showWhiteBg()
	{
		mSlidingmenuBg.setBackgroundResource(R.drawable.bg_home);
		Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.menu_icon);
		mSlidingmenu.setImageBitmap(bm);
		mExamTitle.setTextColor(getResources().getColor(R.color.yj_black_three));
		mExamNextTitle.setTextColor(getResources().getColor(R.color.yj_black_two));
		mContentAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);
		mListMockInfoList = new ArrayList<SlidingMenuContentInfo>();
		mGridViewMock.setSelector(new ColorDrawable(0)); // 去掉GridView、ListView点击时默认颜色
		// The adapter starts on an empty list, and refreshMenuContent supplies the real items
		// later.
		mContentAdapter = new SlidingMenuContentAdapter(mListMockInfoList, mActivity);
		mGridViewMock.setAdapter(mContentAdapter);
		resetMode();
		// 显示具体的模拟考试
		onGridViewListener();
	}

	public void resetMode()
	{
	}

	// 光界面监听
	private void onGridViewListener()
	{
		mGridViewMock.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Without payment, every item only shows a toast; nothing is stored or launched.
				if (!ConfigExam.bIsPay)
				{
					Toast.makeText(mActivity, "请到设置中升级到新版本使用", Toast.LENGTH_SHORT).show();
				}
				else
				{
					// Grid cells must be SlidingMenuContentView instances, since each carries the
					// info for its position.
					SlidingMenuContentView slidingMenuContentView = (SlidingMenuContentView) view;
					SlidingMenuContentInfo slidingMenuContentInfo = slidingMenuContentView.getmMockInfo();
					final int type = slidingMenuContentInfo.getType();
					int subjectID = slidingMenuContentInfo.getSubjectID();
					final String displayTitle = slidingMenuContentInfo.getName();

					// Stored in the InfoManager singleton before launching, so later screens can
					// read the current subject and title without the bundle.
					InfoManager.getInstance().setSubjectID(subjectID);
					InfoManager.getInstance().setDisplayTitle(displayTitle);

					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", subjectID);
					bundle.putString("DisplayTitle", displayTitle);

					// Each type adds its own extras on top of SubjectID and DisplayTitle; a type
					// without a case opens nothing.
					switch (type)
					{
					// 真题智能
					case MockBitmapManager.Past_exam:
						IntentUtil.startRealPaperAxtivity(mActivity, bundle);
						MobclickAgent.onEvent(mActivity, "PaperRealIntelligent");
						break;
					// 试卷智能
					case MockBitmapManager.Template_exam:
						MobclickAgent.onEvent(mActivity, "PaperExamIntelligent");
						// ExamType and ParseMark tell the paper display which kind of paper to
						// load. Fast practice below uses ExamType 0, the value RightFragment
						// checks to offer another set.
						bundle.putInt("ExamType", 1);
						bundle.putString("ParseMark", "GetCompositeExamPaperGkResult");
						bundle.putBoolean("tag", true);
						IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
						break;
					// 专项智能
					case MockBitmapManager.Special_capacity:
						MobclickAgent.onEvent(mActivity, "SpecialIntelligence");// 专项智能
						IntentUtil.startSpacialExamActivity(mActivity, bundle);
						break;
					// 快速智能
					case MockBitmapManager.Quick_capacity:
						MobclickAgent.onEvent(mActivity, "FastIntelligent");// 快速智能
						bundle.putInt("ExamType", 0);
						bundle.putString("ParseMark", "FastIntelligentPaperGkResult");
						bundle.putBoolean("tag", true);
						IntentUtil.startDisplayPapersAcitvity(mActivity, bundle);
						break;
					// 错题智能
					case MockBitmapManager.Rush_exam:
						MobclickAgent.onEvent(mActivity, "ErrorPaperIntelligent");// 错题智能
						bundle.putBoolean("tag", true);
						IntentUtil.startErrorActivity(mActivity, bundle);
						break;
					// 报告
					case MockBitmapManager.Report_capacity:
						MobclickAgent.onEvent(mActivity, "ReportCapacity");// 能力报告
						bundle.putInt("ExamType", 5);
						IntentUtil.startStandardReportAcitvity(mActivity, bundle);
						break;
					default:
						break;
					}
				}
			}
		});
	}

	/**
	 * 设置显示考试名
	 * 
	 * @param strName
	 */
	public void setExamTitle(String strName)
	{
		// Ignored while the fragment is detached. The first line is fixed from resources and
		// strName fills the second.
		if (getActivity() != null)
		{
			// 设置考试标题
			mExamTitle.setText(getString(R.string.title_content_name));
			mExamNextTitle.setText(strName);
		}
	}

	/**
	 * 更新侧滑菜单内容
	 * 
	 * @param listMockInfoList
	 */
	public void refreshMenuContent(List<SlidingMenuContentInfo> listMockInfoList)
	{
		// Fewer items get wider rows: 3 items give spacing 180 and 6 items give 40, with the
		// cutoff at mGridViewNumberMax of 4. Both the grid and the adapter must already exist, so
		// call this only after onViewCreated.
		if (listMockInfoList.size() <= mGridViewNumberMax)
		{
			mGridViewMock.setVerticalSpacing(mMinGridSpace);
		}
		else
		{
			mGridViewMock.setVerticalSpacing(mMaxGridSpace);
		}
		mContentAdapter.setMockInfoList(listMockInfoList);
	}

	/**
	 * 点击监听事件
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		// 侧滑图标
		case R.id.image_slidingmenu:
			// Closes the menu if it is open and opens it if it is closed.
			mSlidingMenu.toggle();
			break;
		default:
			break;
		}
	}

}
