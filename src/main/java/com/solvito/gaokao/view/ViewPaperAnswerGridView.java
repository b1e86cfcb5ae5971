/*
 * Hands GridView a huge AT_MOST height, so it measures every row of cells and reports their total
 * height.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The grid of question numbers in one answer card group. It is a child row of an expandable list,
 * so it measures to the height of all its cells instead of scrolling.
 */
public class ViewPaperAnswerGridView extends GridView {

	public ViewPaperAnswerGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Shifted right by 2 because MeasureSpec keeps the mode in the top two bits; a larger size
		// would spill into them.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
