/*
 * Lists search results, with one SearchSubjectInfoView for each SearchSubjectInfo in
 * mSearchInfoList. Rows are reused by handing the recycled view the new item, and
 * setSearchInfoList swaps the list and redraws.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solvito.gaokao.info.SearchSubjectInfo;
import com.solvito.gaokao.view.SearchSubjectInfoView;

import java.util.List;

public class SearchAdapter extends BaseAdapter{
	
	private List<SearchSubjectInfo> mSearchInfoList ;

	private Context mContext;
	
	class ViewHolder {
		SearchSubjectInfoView view;
	}
	
	public SearchAdapter(List<SearchSubjectInfo> searchInfoList,Context context) {
		mSearchInfoList = searchInfoList;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mSearchInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		return mSearchInfoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SearchSubjectInfo searchSubjectInfo = mSearchInfoList.get(position);
		ViewHolder holder;
		// Only a SearchSubjectInfoView is reused. Its tag holds the ViewHolder set when it was
		// built, whose view is that same view. A missing convertView, or one of any other type, is
		// replaced by a new view built with the item.
		if (null != convertView && (convertView instanceof SearchSubjectInfoView)) {
			holder = (ViewHolder) convertView.getTag();
			holder.view.setSearchSubjectInfo(searchSubjectInfo);
		} else {
			SearchSubjectInfoView view = new SearchSubjectInfoView(mContext,
					searchSubjectInfo);
			holder = new ViewHolder();
			holder.view = view;
			view.setTag(holder);
		}
		return holder.view;
	}
	
	/**
	 * The new list replaces the old reference, and notifyDataSetChanged makes the list re-query
	 * getCount and the rows.
	 */
	public void setSearchInfoList(List<SearchSubjectInfo> searchInfoList){
		this.mSearchInfoList = searchInfoList;
		this.notifyDataSetChanged();
	}
}
