/*
 * Row view for a past exam paper. The (Context, PastExamInfo) constructor inflates the item
 * layout, colours its three texts for night or day mode, then fills them from the info through
 * setUI. setpastExamInfo swaps the info and reruns only setUI, so it needs a view built by that
 * constructor and keeps the colours chosen then.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.PastExamInfo;
import com.solvito.gaokao.util.ConfigExam;

public class PastExamView extends LinearLayout {
	private Context mContext;
	private PastExamInfo mPastExamInfo;
	private TextView mTvTitle;
	private TextView mTextDifficulty;
	private CheckedTextView mCheckedTextDone;

	public PastExamView(Context context) {
		super(context);
	}

	public PastExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PastExamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PastExamView(Context context, PastExamInfo pastExamInfo) {
		super(context);
		mContext = context;
		mPastExamInfo = pastExamInfo;
		initView();
	}

	public void setpastExamInfo(PastExamInfo pastExamInfo) {
		mPastExamInfo = pastExamInfo;
		setUI();
	}

	private void initView() {
		// Clears any children so the row holds one inflated item.
		removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.adapter_past_exam_item, null);
		mTvTitle = (TextView) view.findViewById(R.id.text_title);
		mTextDifficulty = (TextView) view.findViewById(R.id.text_difficulty);
		mCheckedTextDone = (CheckedTextView) view
				.findViewById(R.id.checked_text_done);

		if (ConfigExam.bNightMode) {
			mTvTitle.setTextColor(Color.parseColor("#999999"));
			mTextDifficulty.setTextColor(Color.parseColor("#61666b"));
			mCheckedTextDone.setTextColor(Color.parseColor("#61666b"));
		} else {
			mTvTitle.setTextColor(Color.parseColor("#525252"));
			mTextDifficulty.setTextColor(Color.parseColor("#8E8E8E"));
			mCheckedTextDone.setTextColor(Color.parseColor("#8E8E8E"));
		}
		addView(view);
		setUI();
	}

	private void setUI() {
		int FinishCount = mPastExamInfo.getFinishCount();
		int UnFinishCount = mPastExamInfo.getUnFinishCount();
		String strDifficulty = String.format(
				mContext.getString(R.string.difficulty),
				mPastExamInfo.getDifficultyFactor());
		String strAlreadyDone = String.format(
				mContext.getString(R.string.already_done_number), FinishCount);
		mTvTitle.setText(mPastExamInfo.getPaperName());
		mTextDifficulty.setText(strDifficulty);
		// Made visible first because a reused row may have been hidden for an earlier info.
		mCheckedTextDone.setVisibility(View.VISIBLE);
		// If no questions are counted, the status is hidden. Any unfinished question shows the
		// unchecked not-done text. Otherwise the status is checked and shows the finished count:
		// for example, 3 finished and 0 unfinished gives the already-done text formatted with 3.
		if (FinishCount + UnFinishCount == 0) {
			mCheckedTextDone.setVisibility(View.GONE);
		} else if (UnFinishCount > 0) {
			mCheckedTextDone.setChecked(false);
			mCheckedTextDone.setText(mContext.getString(R.string.not_done));
		} else {
			mCheckedTextDone.setChecked(true);
			mCheckedTextDone.setText(strAlreadyDone);
		}
	}
}
