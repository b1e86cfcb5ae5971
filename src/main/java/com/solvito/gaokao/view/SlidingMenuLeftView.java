/*
 * Row of the sliding menu's exam list that shows an exam name, styled as selected or not. The info
 * constructor inflates the row and runs setUI. setmExamTypeInfo replaces both the info and the
 * selection flag before running setUI again.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.SlidingMenuEaxmListInfo;

public class SlidingMenuLeftView extends LinearLayout {
	private Context mContex;
	private SlidingMenuEaxmListInfo mExamTypeInfo;
	private TextView mTextView;
	private boolean misSelect;
	/**
	 * Kept so that setUI can change the row background on later updates.
	 */
	private View view;

	public SlidingMenuLeftView(Context context) {
		super(context);
	}

	public SlidingMenuLeftView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenuLeftView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlidingMenuLeftView(Context context,
			SlidingMenuEaxmListInfo examTypeInfo, boolean isSelect) {
		super(context);
		mContex = context;
		mExamTypeInfo = examTypeInfo;
		this.misSelect = isSelect;
		initView();
	}

	private void initView() {
		removeAllViews();
		view = LayoutInflater.from(mContex).inflate(
				R.layout.adapter_slidingmenu_list, null);
		addView(view);
		// Looked up through this layout, so the inflated row must be added first.
		mTextView = (TextView) findViewById(R.id.adapter_slidingmenu_list);
		setUI();
	}

	public SlidingMenuEaxmListInfo getmExamTypeInfo() {
		return mExamTypeInfo;
	}

	public void setmExamTypeInfo(SlidingMenuEaxmListInfo mExamTypeInfo,
			boolean isSelect) {
		this.mExamTypeInfo = mExamTypeInfo;
		this.misSelect = isSelect;
		setUI();
	}

	private void setUI() {
		// A null info leaves the row unchanged, including its selection styling.
		if (mExamTypeInfo != null) {
			if (!misSelect) {// 未选中
				view.setBackgroundResource(R.drawable.selector_sliding_list_item);
				mTextView.setTextColor(getResources().getColor(R.color.yj_gray_four));
			} else {// 选中
				view.setBackgroundResource(R.drawable.left_list_item_nor);
				mTextView.setTextColor(getResources().getColor(R.color.yj_white_four));
			}
			mTextView.setText(mExamTypeInfo.getExamName());
		}
	}
}
