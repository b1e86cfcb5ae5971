/*
 * Builds the analysis pages for QuestionPagerAdapter and forwards note refreshes to a live page.
 * The base class owns creating and destroying pages, the map of live pages and the picture flags.
 * The shared map and the activity are handed to every page when it is created.
 */
package com.solvito.gaokao.adapter;

import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.view.DisplayAnalysisView;

import java.util.HashMap;
import java.util.List;

/**
 * One DisplayAnalysisView per item of the analysis list (description pages and questions).
 */
public class DisplayAnalysisAdapter extends QuestionPagerAdapter<DisplayAnalysisView> {
	/**
	 * Passed unchanged to each page's initview. This adapter never reads it.
	 */
	private HashMap<String, Object> mHashMap;
	private DisplayAnalysisActivity mActivity;

	public DisplayAnalysisAdapter(List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			HashMap<String, Object> hashMap, DisplayAnalysisActivity activity) {
		super(paperXiaoTiInfoList);
		mHashMap = hashMap;
		mActivity = activity;
	}

	/**
	 * The activity sets the adapter again after this, so every page is built anew from the list,
	 * and asks again for the stem and pictures of the page it shows.
	 */
	public void setPaperXiaoTiInfoList(List<PaperXiaoTiInfo> paperXiaoTiInfoList) {
		mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		// Once the map is cleared, destroyItem no longer finds the old pages under their
		// positions, so they are only taken out of the pager.
		mViewArray.clear();
		mPictruesArray.clear();
	}

	@Override
	protected DisplayAnalysisView newPage(PaperXiaoTiInfo paperXiaoTiInfo, int position) {
		DisplayAnalysisView view = new DisplayAnalysisView(mActivity);
		// Unlike a paper page, an analysis page is also told its position in the list.
		view.initview(mHashMap, mPaperXiaoTiInfoList, paperXiaoTiInfo, position);
		return view;
	}

	/**
	 * Shows the note of the question at position again after it was added or edited.
	 */
	public void refreshPaperNoteView(int position) {
		DisplayAnalysisView view = mViewArray.get(position);
		if (view != null && isQuestion(mPaperXiaoTiInfoList.get(position))) {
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
