package com.solvito.gaokao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.TreeElementInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The exam-site tree of the special exercise and of the standard report. A row shows the site,
 * its stars and a count, and opens or folds its children. In the special exercise
 * (isExercise true) the row also starts a practice of that site and the count is done/total;
 * in the report the count is right/answered.
 */
public class TreeViewAdapter extends ArrayAdapter<TreeElementInfo> {
	private int img_leaf_three;
	private int img_leaf_first;
	private int img_leaf_second;
	private int img_expand_first;
	private int img_expand_second;
	private int img_collapse_first;
	private int img_collapse_second;
	private int img_tree_line;
	private LayoutInflater mInflater;
	private Context context;
	private List<TreeElementInfo> treeElementList;
	private int viewResourceId;
	private boolean mIsExercise;

	class ViewHolder {
		TextView caption;
		TextView quantity;
		ImageView icon;
		ImageView IvLine1;
		ImageView IvLine2;
		TextView Line3;
		TextView Line4;
		View framControl;
		RatingBar rating;
		Button btn_work;
	}

	public TreeViewAdapter(Context context, int textViewResourceId,
			List<TreeElementInfo> treeElementList, boolean isExercise) {
		super(context, textViewResourceId, treeElementList);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.treeElementList = treeElementList;
		viewResourceId = textViewResourceId;
		mIsExercise = isExercise;
		resetMode();
	}

	/**
	 * Picks the tree icons and line colour for the current night mode flag.
	 */
	public void resetMode() {
		if (ConfigExam.bNightMode) {
			img_leaf_three = R.drawable.tree_indicator3_night;
			img_leaf_first = R.drawable.tree_indicator1_none_night;
			img_leaf_second = R.drawable.tree_indicator2_none_night;
			img_expand_first = R.drawable.tree_indicator1_expand_night;
			img_expand_second = R.drawable.tree_indicator2_expand_night;
			img_collapse_second = R.drawable.tree_indicator2_fold_night;
			img_collapse_first = R.drawable.tree_indicator1_fold_night;
			img_tree_line = R.color.yj_linebg_night;
		} else {
			img_leaf_three = R.drawable.tree_indicator3;
			img_leaf_first = R.drawable.tree_indicator1_none;
			img_leaf_second = R.drawable.tree_indicator2_none;
			img_expand_first = R.drawable.tree_indicator1_expand;
			img_expand_second = R.drawable.tree_indicator2_expand;
			img_collapse_second = R.drawable.tree_indicator2_fold;
			img_collapse_first = R.drawable.tree_indicator1_fold;
			img_tree_line = R.color.yj_linebg_light;
		}
	}

	/**
	 * Depth comes from getLevel() (0 for the top rows), which the parsers and notifyExapanded
	 * keep equal to the row's place in the tree.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(viewResourceId, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (ImageView) convertView.findViewById(R.id.line2);
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.framControl = (View) convertView.findViewById(R.id.fram_control);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.btn_work = (Button) convertView.findViewById(R.id.btn_execute);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.IvLine1.setBackgroundResource(img_tree_line);
		holder.IvLine2.setBackgroundResource(img_tree_line);
		holder.Line3.setBackgroundResource(img_tree_line);
		holder.Line4.setBackgroundResource(img_tree_line);
		if (!ConfigExam.bNightMode) {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_black_three));
			holder.quantity.setTextColor(context.getResources().getColor(R.color.yj_black_three));
			holder.btn_work.setTextColor(context.getResources().getColor(R.color.yj_titlebg_light));
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue);
		} else {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
			holder.quantity.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
			holder.btn_work.setTextColor(Color.parseColor("#CCCCCC"));
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue_night);
		}

		final TreeElementInfo treeElement = treeElementList.get(position);
		TreeElementInfo nextTreeElement = null;
		if (treeElementList.size() - 1 > position) {
			nextTreeElement = treeElementList.get(position + 1);
		}
		boolean isTop = treeElement.getLevel() == 0;
		// A top row draws its connector down only while open. A deeper row continues it, and
		// ends it when it is the last row of its group.
		if (isTop) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(treeElement.isExpanded() ? View.VISIBLE : View.INVISIBLE);
			holder.Line3.setVisibility(treeElement.isExpanded() ? View.VISIBLE : View.GONE);
			holder.Line4.setVisibility(treeElement.isExpanded() ? View.GONE : View.VISIBLE);
		} else if (!treeElement.isExpanded()
				&& (nextTreeElement == null || nextTreeElement.getLevel() == 0)) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		} else {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}

		if (treeElement.isHasChild()) {
			if (treeElement.isExpanded()) {
				holder.icon.setImageResource(isTop ? img_expand_first : img_expand_second);
			} else {
				holder.icon.setImageResource(isTop ? img_collapse_first : img_collapse_second);
			}
			View.OnClickListener toggle = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					notifyExapanded(position);
				}
			};
			holder.icon.setOnClickListener(toggle);
			holder.framControl.setOnClickListener(toggle);
		} else {
			if (isTop)
				holder.icon.setImageResource(img_leaf_first);
			else if (treeElement.getLevel() == 1)
				holder.icon.setImageResource(img_leaf_second);
			else
				holder.icon.setImageResource(img_leaf_three);
			holder.icon.setClickable(false);
			holder.framControl.setClickable(false);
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
			holder.btn_work.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Folding removes every following row that is deeper than the node. Opening inserts its
	 * direct children, folded, one level deeper. Positions are then renumbered.
	 */
	public void notifyExapanded(int position) {
		if (treeElementList.size() <= position)
			return;
		TreeElementInfo node = treeElementList.get(position);
		if (node.isExpanded()) {
			node.setExpanded(false);
			List<TreeElementInfo> temp = new ArrayList<TreeElementInfo>();
			int i = position + 1;
			while (i < treeElementList.size()
					&& node.getLevel() < treeElementList.get(i).getLevel()) {
				temp.add(treeElementList.get(i));
				i++;
			}
			treeElementList.removeAll(temp);
		} else {
			node.setExpanded(true);
			List<TreeElementInfo> temp = node.getChildList();
			if (temp != null) {
				for (int i = 0; i < temp.size(); i++) {
					TreeElementInfo tempNode = temp.get(i);
					tempNode.setLevel(node.getLevel() + 1);
					tempNode.setExpanded(false);
					treeElementList.add(position + i + 1, tempNode);
				}
			}
		}
		for (int i = position + 1; i < treeElementList.size(); i++) {
			treeElementList.get(i).setPosition(i);
		}
		this.notifyDataSetChanged();
	}
}
