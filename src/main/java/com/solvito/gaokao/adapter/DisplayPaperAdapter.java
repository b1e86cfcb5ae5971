package com.solvito.gaokao.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.view.DisplayPapersView;

import java.util.HashMap;
import java.util.List;

/**
 * One DisplayPapersView per item of the flattened paper list: description pages, questions and
 * the answer cart page at the end. Only the pages the pager keeps alive exist at one time.
 */
public class DisplayPaperAdapter extends PagerAdapter {
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	private HashMap<String, Object> mHashMap;
	private DisplayPapersActivity mActivity;
	// live pages by position
	private SparseArray<DisplayPapersView> mViewArray = new SparseArray<DisplayPapersView>();
	// positions whose stem and pictures were asked for
	private SparseBooleanArray mPictruesArray = new SparseBooleanArray();

	public DisplayPaperAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			HashMap<String, Object> hashMap, DisplayPapersActivity activity) {
		mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		mHashMap = hashMap;
		mActivity = activity;
	}

	@Override
	public int getCount() {
		return mPaperXiaoTiInfoList.size();
	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	/**
	 * A question page gets its options at once. Its stem and pictures come with
	 * doRefreshPictrues, or here when that was asked before the page existed (the pager builds
	 * its first pages only at its first layout).
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
		DisplayPapersView view = new DisplayPapersView(mActivity);
		view.initview(mHashMap, mPaperXiaoTiInfoList, paperXiaoTiInfo);
		view.refreshModeUI();
		if (isQuestion(paperXiaoTiInfo)) {
			if (mPictruesArray.get(position)) {
				view.refreshPicViews();
			} else {
				view.refreshChoice();
			}
		}
		((ViewPager) container).addView(view);
		mViewArray.put(position, view);
		return view;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
		if (mViewArray.get(position) == object) {
			mViewArray.remove(position);
		}
	}

	/**
	 * Shows the stem with its pictures on a question page. Positions past the end are ignored.
	 */
	public void doRefreshPictrues(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		mPictruesArray.put(position, true);
		DisplayPapersView view = mViewArray.get(position);
		if (view != null && isQuestion(mPaperXiaoTiInfoList.get(position))) {
			view.refreshPicViews();
		}
	}

	/**
	 * Rebuilds the answer cart from the current answers when the selected page is the cart.
	 */
	public void refreshAnserCartView(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		DisplayPapersView view = mViewArray.get(position);
		if (view != null && mPaperXiaoTiInfoList.get(position).isIsAnswerCart()) {
			view.refrshAnserCart();
		}
	}

	/**
	 * Applies the current night mode and font size. The pages beside the current one are kept
	 * alive by the pager, so every live page is redrawn, not only the one at position.
	 */
	public void refreshDisplayPapersView(int position) {
		for (int i = 0; i < mViewArray.size(); i++) {
			int key = mViewArray.keyAt(i);
			DisplayPapersView view = mViewArray.valueAt(i);
			view.refreshModeUI();
			if (isQuestion(mPaperXiaoTiInfoList.get(key))) {
				if (mPictruesArray.get(key) || key == position) {
					view.refreshPicViews();
				} else {
					view.refreshChoice();
				}
			}
		}
	}

	private boolean isQuestion(PaperXiaoTiInfo paperXiaoTiInfo) {
		return !paperXiaoTiInfo.isIsDeDescription() && !paperXiaoTiInfo.isIsAnswerCart();
	}
}
