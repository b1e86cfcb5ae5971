/*
 * Sliding menu entry with an icon and a name, both picked by the info's type through
 * MockBitmapManager. The info constructor inflates the item and runs setUI. setmMockInfo swaps the
 * info and runs setUI again, so the text colour, icon and name all follow the current night mode
 * flag.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.SlidingMenuContentInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.MockBitmapManager;

public class SlidingMenuContentView extends LinearLayout {
	private Context mContex;
	private SlidingMenuContentInfo mMockInfo;
	private CheckedTextView mCheckedTextView;
	private TextView mTvName;

	public SlidingMenuContentView(Context context) {
		super(context);
	}

	public SlidingMenuContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenuContentView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlidingMenuContentView(Context context,
			SlidingMenuContentInfo mMockInfo) {
		super(context);
		this.mMockInfo = mMockInfo;
		mContex = context;
		initView();
	}

	private void initView() {
		removeAllViews();
		View view = LayoutInflater.from(mContex).inflate(
				R.layout.adapter_slidingmenu_content_item, null);
		addView(view);
		// findViewById searches this layout's children, so the inflated item must be added first.
		mCheckedTextView = (CheckedTextView) findViewById(R.id.adapter_slidingmenu_item);
		mTvName = (TextView) findViewById(R.id.adapter_slidingmenu_name);
		setUI();
	}

	public SlidingMenuContentInfo getmMockInfo() {
		return mMockInfo;
	}

	public void setmMockInfo(SlidingMenuContentInfo mMockInfo) {
		this.mMockInfo = mMockInfo;
		setUI();
	}

	private void setUI() {
		int resid;
		// The type is the icon index in day mode, and night mode adds 6: type 2 uses icon 8 at
		// night. The name is always looked up by the plain type.
		int iconIndex = mMockInfo.getType();
		if (ConfigExam.bNightMode) {
			// 夜间模式的图标排在日间图标之后
			iconIndex = iconIndex + 6;
			mTvName.setTextColor(getResources().getColor(R.color.yj_gray_four));
		} else {
			mTvName.setTextColor(getResources().getColor(R.color.yj_black_four));
		}
		resid = MockBitmapManager.getInstance().getNormalDrawable(iconIndex);
		mCheckedTextView.setBackgroundResource(resid);

		mTvName.setText(MockBitmapManager.getInstance().getString(
				mMockInfo.getType()));
	}

}
