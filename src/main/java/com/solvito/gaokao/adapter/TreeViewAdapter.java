/*
 * Fills site-tree rows after SiteTreeAdapter has drawn the lines and icons and wired open and
 * fold. bind sets the practice button's mode colours, the caption, the star rating and a count
 * whose arguments depend on mIsExercise. In exercise mode it also attaches a listener that opens
 * the paper screen for that site.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.TreeElementInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.IntentUtil;

import java.util.List;

/**
 * The exam-site tree of the special exercise and of the standard report. A row shows the site,
 * its stars and a count, and opens or folds its children. In the special exercise
 * (isExercise true) the row also starts a practice of that site and the count is done/total;
 * in the report the count is right/answered.
 */
public class TreeViewAdapter extends SiteTreeAdapter<TreeElementInfo> {
	/**
	 * Fixed at construction. It picks both the count arguments and whether the practice button
	 * shows.
	 */
	private boolean mIsExercise;

	public TreeViewAdapter(Context context, int textViewResourceId,
			List<TreeElementInfo> treeElementList, boolean isExercise) {
		super(context, textViewResourceId, treeElementList);
		mIsExercise = isExercise;
	}

	@Override
	protected void bind(ViewHolder holder, final TreeElementInfo treeElement) {
		if (!ConfigExam.bNightMode) {
			// Button colours are set on every bind, even when the button is hidden, so a recycled
			// row follows the current night mode flag.
			holder.btn_work.setTextColor(context.getResources().getColor(R.color.yj_titlebg_light));
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue);
		} else {
			holder.btn_work.setTextColor(Color.parseColor("#CCCCCC"));
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue_night);
		}
		holder.caption.setText(treeElement.getExamSiteName());
		holder.rating.setRating(treeElement.getStartCount());
		String format = context.getString(R.string.tv_quantity);
		if (mIsExercise) {
			holder.quantity.setText(String.format(format,
					treeElement.getUserTotalQuestions(), treeElement.getTotalQuestions()));
		} else {
			holder.quantity.setText(String.format(format,
					treeElement.getUserRightCount(), treeElement.getUserTotalQuestions()));
		}

		if (mIsExercise) {
			holder.btn_work.setVisibility(View.VISIBLE);
			holder.btn_work.setText(R.string.tip_exercise);
			// Same extras as the error tree's practice: DisplayPapersActivity reads SubjectID
			// and ExamSiteId as ints.
			holder.btn_work.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Extras are built at click time from the node captured at bind. A later bind
					// of the row replaces this listener.
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", treeElement.getSubjectId());
					bundle.putString("DisplayTitle", treeElement.getExamSiteName());
					bundle.putInt("ExamType", 3);
					bundle.putInt("ExamSiteId", treeElement.getExamSiteId());
					bundle.putString("ParseMark", "SpecialExercisePaperGkResult");
					IntentUtil.startDisplayPapersAcitvity(context, bundle);
				}
			});
		} else {
			// GONE, so in the report the button takes no room in the row.
			holder.btn_work.setVisibility(View.GONE);
		}
	}
}
