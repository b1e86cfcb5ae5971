/*
 * Supplies the left menu's exam rows and tracks one selected exam. getView compares each row's
 * info with the selection using ==, so the selection holds only while the same info objects stay
 * in the list.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvito.gaokao.info.SlidingMenuEaxmListInfo;
import com.solvito.gaokao.view.SlidingMenuLeftView;

import java.util.List;

/**
 * The exam list of the left menu. At most one exam is shown as selected.
 */
public class SlidingMenuExamListAdapter extends BaseAdapter {

	private List<SlidingMenuEaxmListInfo> mListInfo;

	private Context mContext;

	/**
	 * Null when nothing is selected. An equal but different object counts as unselected.
	 */
	private SlidingMenuEaxmListInfo mSelectInfo;

	public SlidingMenuExamListAdapter(Context context, List<SlidingMenuEaxmListInfo> listInfo) {
		mContext = context;
		mListInfo = listInfo;
	}

	/**
	 * Selecting an exam drops the selection of any other. Unselecting clears it only when that
	 * exam is the selected one. The caller redraws with notifyDataSetChanged.
	 */
	public void putSelectInfo(SlidingMenuEaxmListInfo info, boolean isSelect) {
		if (isSelect) {
			mSelectInfo = info;
		} else if (mSelectInfo == info) {
			mSelectInfo = null;
		}
	}

	@Override
	public int getCount() {
		return mListInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return mListInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlidingMenuEaxmListInfo info = mListInfo.get(position);
		boolean isSelect = info == mSelectInfo;
		// A recycled row is rebound with both the info and its selected flag, which replaces its
		// old highlight.
		if (convertView instanceof SlidingMenuLeftView) {
			((SlidingMenuLeftView) convertView).setmExamTypeInfo(info, isSelect);
			return convertView;
		}
		return new SlidingMenuLeftView(mContext, info, isSelect);
	}
}
