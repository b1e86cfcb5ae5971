/*
 * Gives a grid the home tile infos. It rebinds recycled SlidingMenuContentView cells, and
 * setMockInfoList replaces the whole list.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvito.gaokao.info.SlidingMenuContentInfo;
import com.solvito.gaokao.view.SlidingMenuContentView;

import java.util.List;

/**
 * The home tiles. Each cell is a SlidingMenuContentView, which the grid's click listener reads
 * its info back from.
 */
public class SlidingMenuContentAdapter extends BaseAdapter {

	/**
	 * Held by reference. setMockInfoList swaps it and calls notifyDataSetChanged, the only path
	 * here that redraws the grid.
	 */
	private List<SlidingMenuContentInfo> mMockInfoList;

	private Context mContext;

	public SlidingMenuContentAdapter(List<SlidingMenuContentInfo> mockInfoList, Context context) {
		mMockInfoList = mockInfoList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mMockInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mMockInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an item's id changes if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlidingMenuContentInfo mockInfo = mMockInfoList.get(position);
		// Rebinding also redraws the icon, so a recycled cell follows the current night mode.
		if (convertView instanceof SlidingMenuContentView) {
			((SlidingMenuContentView) convertView).setmMockInfo(mockInfo);
			return convertView;
		}
		// A null convertView, or one of another type, is replaced by a new cell built for this
		// info.
		return new SlidingMenuContentView(mContext, mockInfo);
	}

	public void setMockInfoList(List<SlidingMenuContentInfo> mockInfoList) {
		this.mMockInfoList = mockInfoList;
		this.notifyDataSetChanged();
	}
}
