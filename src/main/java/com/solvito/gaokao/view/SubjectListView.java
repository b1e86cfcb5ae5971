/*
 * Adds a non-selectable header row holding a ProgressBar. pullRefreshGoing shows the spinner and
 * jumps to the top; onRefreshComplete sets it to GONE, which leaves the row with no height. Data
 * rows therefore start at list position 1.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

/**
 * A ListView with a refresh header at position 0. The header shows a spinner while the first page
 * loads and collapses to nothing when the load completes. Callers add their own load-more footer
 * and count the header when mapping positions to their data.
 */
public class SubjectListView extends ListView {

	private LinearLayout mHeadView;
	private ProgressBar mProgressBar;

	public SubjectListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The container stays in the list as row 0; with its spinner gone it has no height.
		mHeadView = new LinearLayout(context);
		mHeadView.setGravity(Gravity.CENTER);
		// This is 10dp in pixels: at density 2.0 the spinner gets 20 px above and below.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		mProgressBar = new ProgressBar(context);
		mProgressBar.setPadding(0, padding, 0, padding);
		mProgressBar.setVisibility(View.GONE);
		mHeadView.addView(mProgressBar);
		// Not selectable, so a tap on the header never reaches the item click listener.
		addHeaderView(mHeadView, null, false);
	}

	/**
	 * Shows the header spinner while a refresh is going on.
	 */
	public void pullRefreshGoing() {
		mProgressBar.setVisibility(View.VISIBLE);
		// Selecting position 0 scrolls the header row into view, so the spinner can be seen.
		setSelection(0);
	}

	/**
	 * Hides the header spinner once the data has arrived or the request failed.
	 */
	public void onRefreshComplete() {
		mProgressBar.setVisibility(View.GONE);
	}
}
