/*
 * Supplies only the row text for a report tree. SiteTreeAdapter draws the lines and icons and
 * edits the list when a node opens or folds, and its getView calls bind last.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.TreeElementReportExamInfo;

import java.util.List;

/**
 * The exercise tree of the fast report. A row shows the exercise name and right/total, and
 * opens or folds its children.
 */
public class CapacityReportTreeViewAdapter extends SiteTreeAdapter<TreeElementReportExamInfo> {

	public CapacityReportTreeViewAdapter(Context context, int textViewResourceId,
			List<TreeElementReportExamInfo> treeElementList) {
		super(context, textViewResourceId, treeElementList);
	}

	@Override
	protected void bind(ViewHolder holder, TreeElementReportExamInfo treeElement) {
		holder.caption.setText(treeElement.getExerciseName());
		// The arguments go right count first and total second, the order the tv_quantity pattern
		// receives them.
		holder.quantity.setText(String.format(context.getString(R.string.tv_quantity),
				treeElement.getRightQuestions(), treeElement.getTotalCount()));
	}
}
