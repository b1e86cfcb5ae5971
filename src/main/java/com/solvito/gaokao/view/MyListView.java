/*
 * Swaps the parent's height spec for an AT_MOST spec with a huge bound, so the list reports the
 * summed height of every row and never scrolls by itself. The width spec is passed on unchanged.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that lays out all its rows at once, so it can sit inside a ScrollView next to other
 * content; the ScrollView does the scrolling.
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes ListView measure the height of every row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
