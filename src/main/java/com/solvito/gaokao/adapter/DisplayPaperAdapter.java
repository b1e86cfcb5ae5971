/*
 * Builds the paper screen's pages for QuestionPagerAdapter and rebuilds the answer cart page on
 * demand. The base class decides when pages are created, kept alive and dropped.
 */
package com.solvito.gaokao.adapter;

import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.view.DisplayPapersView;

import java.util.HashMap;
import java.util.List;

/**
 * One DisplayPapersView per item of the flattened paper list: description pages, questions and
 * the answer cart page at the end.
 */
public class DisplayPaperAdapter extends QuestionPagerAdapter<DisplayPapersView> {
	private HashMap<String, Object> mHashMap;
	private DisplayPapersActivity mActivity;

	public DisplayPaperAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			HashMap<String, Object> hashMap, DisplayPapersActivity activity) {
		super(paperXiaoTiInfoList);
		mHashMap = hashMap;
		mActivity = activity;
	}

	@Override
	protected DisplayPapersView newPage(PaperXiaoTiInfo paperXiaoTiInfo, int position) {
		DisplayPapersView view = new DisplayPapersView(mActivity);
		// The page gets the whole list along with its own item but, unlike an analysis page, not
		// its position.
		view.initview(mHashMap, mPaperXiaoTiInfoList, paperXiaoTiInfo);
		return view;
	}

	/**
	 * Rebuilds the answer cart from the current answers when the selected page is the cart.
	 */
	public void refreshAnserCartView(int position) {
		// Guards the list lookup below. For example, with 10 items a position of 10 or -1 returns
		// at once.
		if (position < 0 || position >= getCount()) {
			return;
		}
		DisplayPapersView view = mViewArray.get(position);
		if (view != null && mPaperXiaoTiInfoList.get(position).isIsAnswerCart()) {
			view.refrshAnserCart();
		}
	}
}
