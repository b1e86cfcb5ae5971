/*
 * Subclasses only build pages. This class creates and destroys them, records the live ones by
 * position, and remembers which positions asked for the full stem and pictures. Every refresh path
 * picks refreshPicViews or refreshChoice from that record. Both arrays are keyed by position, so
 * replacing the list goes with clearing them, as DisplayAnalysisAdapter does.
 */
package com.solvito.gaokao.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.view.QuestionPage;

import java.util.List;

/**
 * The pager of the paper and the analysis screens: one page per item of the flattened list
 * (description pages, questions and, on the paper screen, the answer cart at the end). Only the
 * pages the pager keeps alive exist at one time.
 */
public abstract class QuestionPagerAdapter<V extends View & QuestionPage> extends PagerAdapter {
	/**
	 * Shares its positions with the pager's pages, and getCount is its size.
	 */
	protected List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	// live pages by position
	protected SparseArray<V> mViewArray = new SparseArray<V>();
	// positions whose stem and pictures were asked for
	protected SparseBooleanArray mPictruesArray = new SparseBooleanArray();

	protected QuestionPagerAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList) {
		mPaperXiaoTiInfoList = paperXiaoTiInfoList;
	}

	/** A new page for the item at position, filled in from the paper. */
	protected abstract V newPage(PaperXiaoTiInfo paperXiaoTiInfo, int position);

	@Override
	public int getCount() {
		return mPaperXiaoTiInfoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * A question page gets its options at once. Its stem and pictures come with
	 * doRefreshPictrues, or here when that was asked before the page existed (the pager builds
	 * its first pages only at its first layout).
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
		V view = newPage(paperXiaoTiInfo, position);
		// Mode and font are applied to every page, description and cart pages included, before any
		// content refresh.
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
		// The entry is removed only while it still maps to this view. An entry that now holds
		// another page for the same position is left alone.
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
		// Nothing here clears this flag, so a position keeps showing pictures until a subclass
		// clears the array.
		mPictruesArray.put(position, true);
		V view = mViewArray.get(position);
		if (view != null && isQuestion(mPaperXiaoTiInfoList.get(position))) {
			view.refreshPicViews();
		}
	}

	/**
	 * Applies the current night mode and font size. The pages beside the current one are kept
	 * alive by the pager, so every live page is redrawn, not only the one at position.
	 */
	public void refreshDisplayPapersView(int position) {
		for (int i = 0; i < mViewArray.size(); i++) {
			int key = mViewArray.keyAt(i);
			V view = mViewArray.valueAt(i);
			view.refreshModeUI();
			if (isQuestion(mPaperXiaoTiInfoList.get(key))) {
				// The current position gets pictures even without a flag. For example, with a flag
				// only at 2 and position 4, live pages 2 and 4 get refreshPicViews while 3 and 5
				// get refreshChoice.
				if (mPictruesArray.get(key) || key == position) {
					view.refreshPicViews();
				} else {
					view.refreshChoice();
				}
			}
		}
	}

	protected boolean isQuestion(PaperXiaoTiInfo paperXiaoTiInfo) {
		return !paperXiaoTiInfo.isIsDeDescription() && !paperXiaoTiInfo.isIsAnswerCart();
	}
}
