/*
 * Shows the end-of-set panel inside DisplayAnalysisActivity and picks its label, colours and
 * button action from the ExamType extra of the host's intent. onAttach keeps the host,
 * onCreateView binds the views and the button listener, onActivityCreated sets the label, and
 * onResume applies night or day colours, so the views exist before any styling runs. The button
 * either returns to the first page of the host's pager (ExamType 10) or starts a fresh practice
 * paper and closes the host (ExamType 0 and 3).
 */
package com.solvito.gaokao.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * 继续
 */
public class RightFragment extends Fragment
{
	private static final String  TAG = RightFragment.class.getSimpleName();
	private DisplayAnalysisActivity mActivity;
    private TextView mTvTagInfo;//继续
    private Button mBtnContinue;//再来一组
    private LinearLayout mLinearContinue;
    @Override
    public void onAttach(Activity activity)
	{
    	super.onAttach(activity);
    	// The cast throws ClassCastException under any other host activity. The click handler and
    	// setBg need the host's intent, and the handler also uses its showContent, mViewPager and
    	// close.
    	mActivity = (DisplayAnalysisActivity)activity;
	}
	
    //继续后的评估页面背景
    public void setBgContinue()
    {
		// Needs the views bound in onCreateView; calling this before then throws
		// NullPointerException.
		if(ConfigExam.bNightMode)
		{
			mLinearContinue.setBackgroundColor(Color.parseColor("#000000"));
			mTvTagInfo.setTextColor(Color.parseColor("#999999"));
			mBtnContinue.setBackgroundResource(R.drawable.selector_button_scan_night);
		}
		else
		{
			mLinearContinue.setBackgroundColor(Color.parseColor("#535353"));
			mTvTagInfo.setTextColor(Color.parseColor("#FFFFFF"));
			mBtnContinue.setBackgroundResource(R.drawable.selector_button_scan);
		}
    }
    
    //再来一组后的评估页面背景
    public void setBgExcise()
    {
		if(ConfigExam.bNightMode)
		{
			mLinearContinue.setBackgroundColor(Color.parseColor("#000000"));
			mTvTagInfo.setTextColor(Color.parseColor("#999999"));
			mBtnContinue.setBackgroundResource(R.drawable.selector_button_excise_night);
		}
		else
		{
			mLinearContinue.setBackgroundColor(Color.parseColor("#535353"));
			mTvTagInfo.setTextColor(Color.parseColor("#FFFFFF"));
			mBtnContinue.setBackgroundResource(R.drawable.selector_button_excise);
		}
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	View view = inflater.inflate(R.layout.continue_fragment, null);
    	
    	mTvTagInfo = (TextView)view.findViewById(R.id.tv_taginfo);
    	mBtnContinue = (Button)view.findViewById(R.id.btn_continue);
    	mLinearContinue = (LinearLayout)view.findViewById(R.id.ll_continue);
    	mBtnContinue.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				//获取Activity携带过来的参数列表
				Bundle bundle = mActivity.getIntent().getExtras();
				// getInt returns 0 when ExamType is absent, which sends the click into the
				// fast-practice branch.
				int nExamType = bundle.getInt("ExamType");
				
				if(nExamType == 10)
				{
					MobclickAgent.onEvent(mActivity, "IncorrectReBrowse");
					mActivity.showContent();
					// Jumps back to the first page so the incorrect questions can be browsed again
					// without leaving the activity.
					mActivity.mViewPager.setCurrentItem(0);
				}
				else if(nExamType == 0)
				{
					MobclickAgent.onEvent(mActivity, "FastIntelligent");
					MobclickAgent.onEvent(mActivity, "ContinuePractice");
					Bundle continueBundle = new Bundle();
					// SubjectID arrives as a String extra but is forwarded as an int, so it is
					// parsed here; a non-numeric value throws NumberFormatException.
					continueBundle.putInt("SubjectID", Integer.parseInt(bundle.getString("SubjectID")));
					continueBundle.putString("DisplayTitle", bundle.getString("DisplayTitle"));
					continueBundle.putInt("ExamType", 0);
					// These are the same ExamType, ParseMark and tag values that
					// SlidingMenuContentFragment sends for fast practice, so the new paper loads
					// as if it were started from the home grid.
					continueBundle.putString("ParseMark", "FastIntelligentPaperGkResult");
					continueBundle.putBoolean("tag", true);
					IntentUtil.startDisplayPapersAcitvity(mActivity, continueBundle);
					// The host closes after the new activity starts, so back navigation skips this
					// finished set.
					mActivity.close();
				}
				else if(nExamType == 3)
				{
					MobclickAgent.onEvent(mActivity, "SpecialIntelligence");
					MobclickAgent.onEvent(mActivity, "ContinuePractice");
					Bundle continueBundle = new Bundle();
					continueBundle.putInt("SubjectID", Integer.parseInt(bundle.getString("SubjectID")));
					continueBundle.putInt("ExamType", 3);
					continueBundle.putString("DisplayTitle",  bundle.getString("DisplayTitle"));
					continueBundle.putString("ParseMark", "SpecialExercisePaperGkResult");
					// Special practice also forwards the exam site, parsed from its String extra
					// like SubjectID.
					continueBundle.putInt("ExamSiteId", Integer.parseInt(bundle.getString("ExamSiteId")));
					IntentUtil.startDisplayPapersAcitvity(mActivity, continueBundle);
					mActivity.close();
				}
			}
		});
    	return view;
    }
	
    @Override 
    public void onResume()
    {
    	super.onResume();
    	// Reapplied on every resume, so a night-mode change made elsewhere shows when the user
    	// returns.
    	setBg();
    }
    
    public void setBg()
    {
		//设置背景颜色
		Bundle bundle = mActivity.getIntent().getExtras();
		int nExamType = bundle.getInt("ExamType");	
		// Only ExamType 10 gets the continue button style; every other type, including unlabelled
		// ones, gets the exercise style.
		if(nExamType == 10)
		{
			setBgContinue();
		}
		else
		{
			setBgExcise();
		}
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
    	super.onActivityCreated(savedInstanceState);
    	//获取Activity携带过来的参数列表
		Bundle bundle = mActivity.getIntent().getExtras();
		int nExamType = bundle.getInt("ExamType");
		// Types other than 10, 0 and 3 keep the layout's default label text.
		if(nExamType == 10)
		{
			mTvTagInfo.setText("你已经浏览完当前考点中所有错题");
		}
		else if(nExamType == 0)
		{
			mTvTagInfo.setText("快速智能练习");
		}
		else if(nExamType == 3)
		{
			mTvTagInfo.setText("专项智能练习");
		}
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

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
    	super.onViewCreated(view, savedInstanceState);
    }
}
