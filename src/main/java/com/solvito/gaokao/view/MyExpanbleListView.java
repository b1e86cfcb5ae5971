/*
 * Overrides only the height measurement: whatever height the parent offers, the list is told it
 * may grow to a huge bound. It then reports the full height of its rows, expanded children
 * included, and the enclosing ScrollView does the scrolling.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that takes the full height of its groups and children, so it can sit
 * inside a ScrollView with the rest of the report.
 */
public class MyExpanbleListView extends ExpandableListView {

	public MyExpanbleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// AT_MOST with a very large size makes the list measure every visible row.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
