package com.solvito.gaokao.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.View;

import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.view.DisplayAnalysisView;

import java.util.HashMap;
import java.util.List;

/**
 * One DisplayAnalysisView per item of the analysis list (description pages and questions). Only
 * the pages the pager keeps alive exist at one time.
 */
public class DisplayAnalysisAdapter extends PagerAdapter {
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	private HashMap<String, Object> mHashMap;
	private DisplayAnalysisActivity mActivity;
	// live pages by position
	private SparseArray<DisplayAnalysisView> mViewArray = new SparseArray<DisplayAnalysisView>();
	// positions whose stem and pictures were asked for
	private SparseBooleanArray mPictruesArray = new SparseBooleanArray();

	public DisplayAnalysisAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			HashMap<String, Object> hashMap, DisplayAnalysisActivity activity) {
		mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		mHashMap = hashMap;
		mActivity = activity;
	}

	/**
	 * The activity sets the adapter again after this, so every page is built anew from the list.
	 */
	public void setPaperXiaoTiInfoList(List<PaperXiaoTiInfo> paperXiaoTiInfoList) {
		mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		mViewArray.clear();
		mPictruesArray.clear();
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
	 * A question page gets its options at once. Its stem, right answer and pictures come with
	 * doRefreshPictrues, or here when that was asked before the page existed.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		PaperXiaoTiInfo paperXiaoTiInfo = mPaperXiaoTiInfoList.get(position);
		DisplayAnalysisView view = new DisplayAnalysisView(mActivity);
		view.initview(mHashMap, mPaperXiaoTiInfoList, paperXiaoTiInfo, position);
		view.refreshModeUI();
		if (!paperXiaoTiInfo.isIsDeDescription()) {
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
	 * Shows the stem and right answer with their pictures. Positions past the end are ignored.
	 */
	public void doRefreshPictrues(int position) {
		if (position < 0 || position >= getCount()) {
			return;
		}
		mPictruesArray.put(position, true);
		DisplayAnalysisView view = mViewArray.get(position);
		if (view != null && !mPaperXiaoTiInfoList.get(position).isIsDeDescription()) {
			view.refreshPicViews();
		}
	}

	/**
	 * Applies the current night mode and font size to every live page, since the pages beside
	 * the current one stay alive in the pager.
	 */
	public void refreshDisplayPapersView(int position) {
		for (int i = 0; i < mViewArray.size(); i++) {
			int key = mViewArray.keyAt(i);
			DisplayAnalysisView view = mViewArray.valueAt(i);
			view.refreshModeUI();
			if (!mPaperXiaoTiInfoList.get(key).isIsDeDescription()) {
				if (mPictruesArray.get(key) || key == position) {
					view.refreshPicViews();
				} else {
					view.refreshChoice();
				}
			}
		}
	}

	/**
	 * Shows the note of the question at position again after it was added or edited.
	 */
	public void refreshPaperNoteView(int position) {
		DisplayAnalysisView view = mViewArray.get(position);
		if (view != null && !mPaperXiaoTiInfoList.get(position).isIsDeDescription()) {
			view.refreshNoteViewUI();
		}
	}

	/**
	 * The pages hold no player: a video plays in PlayerActivity, which is gone by the time the
	 * page changes, so there is nothing to stop here.
	 */
	public void stopPlayVideo() {
	}

	/**
	 * Nothing on a page shows the play state, so a return from PlayerActivity needs no redraw.
	 */
	public void refreshPlayVideoState(int position) {
	}
}
