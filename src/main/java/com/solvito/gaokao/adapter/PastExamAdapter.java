/*
 * Feeds a list of past papers to a list view. It rebinds a recycled PastExamView where the list
 * hands one back, and setPastExamInfoList swaps in a whole new list.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvito.gaokao.info.PastExamInfo;
import com.solvito.gaokao.view.PastExamView;

import java.util.List;

/**
 * One PastExamView row per past paper.
 */
public class PastExamAdapter extends BaseAdapter {

	private List<PastExamInfo> mPastExamInfoList;

	private Context mContext;

	public PastExamAdapter(Context context, List<PastExamInfo> pastExamInfoList) {
		mContext = context;
		mPastExamInfoList = pastExamInfoList;
	}

	@Override
	public int getCount() {
		return mPastExamInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPastExamInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id does not stay with an item when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PastExamInfo pastExamInfo = mPastExamInfoList.get(position);
		// As in SearchAdapter, a recycled view is rebound only if it is a PastExamView.
		if (convertView instanceof PastExamView) {
			((PastExamView) convertView).setpastExamInfo(pastExamInfo);
			return convertView;
		}
		// A null convertView, or one of another type, is dropped and a fresh row is built.
		return new PastExamView(mContext, pastExamInfo);
	}

	public void setPastExamInfoList(List<PastExamInfo> pastExamInfoList) {
		// The new list is used as given. notifyDataSetChanged makes the list view ask getCount and
		// getView again.
		this.mPastExamInfoList = pastExamInfoList;
		this.notifyDataSetChanged();
	}
}
