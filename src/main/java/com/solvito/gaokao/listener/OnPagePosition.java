/*
 * Callback through which a page moves the pager to a question index.
 */
package com.solvito.gaokao.listener;

/**
 * Implemented by the paper and analysis screens: moves the pager to the given question page.
 */
public interface OnPagePosition {

	public void onPagePosition(int position);
}
