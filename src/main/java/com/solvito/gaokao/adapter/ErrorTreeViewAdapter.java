/*
 * Shows a flattened tree of exam sites as list rows that can expand and collapse, with a practice
 * button and a count button on each row. The caller's list is shared with the ArrayAdapter base;
 * notifyExapanded inserts or removes rows in it, renumbers the stored positions after the toggled
 * row and redraws. getView draws each row from the current list, choosing icons and connector
 * lines from the element's level, its expanded flag and the next row's level. It binds both
 * buttons to screens launched through IntentUtil, using values from the row's element. resetMode
 * fills the icon and line-color fields from ConfigExam.bNightMode, while text colors and button
 * backgrounds read that flag on every getView.
 */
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
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.NoteTreeElementInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ErrorTreeViewAdapter extends ArrayAdapter<NoteTreeElementInfo> {
	/**
	 * Resource ids written only by resetMode and read on each bind, so a mode switch shows only
	 * after resetMode runs and the rows redraw.
	 */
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
	/**
	 * Shared with the ArrayAdapter base, so the insertions and removals made by notifyExapanded
	 * change the row count the list sees.
	 */
	private List<NoteTreeElementInfo> treeElementList;
	/**
	 * Row layout inflated for new rows; it has to provide every id that getView looks up.
	 */
	private int viewResourceId;

	/**
	 * Child views of one row, cached as the row's tag so recycled rows need no lookups.
	 */
	class ViewHolder {
		TextView caption;
		TextView quantity;
		ImageView icon;
		ImageView IvLine1;
		ImageView IvLine2;
		TextView Line3;
		TextView Line4;
		View framControl;
		Button btn_work;

	}

	/**
	 * Runs resetMode last so the icon and line fields are filled before any row is drawn.
	 */
	public ErrorTreeViewAdapter(Context context, int textViewResourceId,
			List<NoteTreeElementInfo> treeElementList, boolean isFisrtLoad) {
		super(context, textViewResourceId, treeElementList);

		// 初始化一些参数
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.treeElementList = treeElementList;
		viewResourceId = textViewResourceId;
		resetMode();
	}

	/**
	 * Day and night variants differ only in resource ids; nothing is redrawn here.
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// New rows are inflated and tagged with a fresh holder; recycled rows reuse the holder
		// from their tag.
		if (convertView == null) {
			convertView = mInflater.inflate(viewResourceId, null);

			holder = new ViewHolder();

			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (ImageView) convertView.findViewById(R.id.line2);
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.quantity = (TextView) convertView
					.findViewById(R.id.quantity);
			holder.framControl = convertView
					.findViewById(R.id.fram_control);
			holder.btn_work = (Button) convertView
					.findViewById(R.id.btn_starterror);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every bind sets line colors, text colors and backgrounds again, because a recycled row
		// may have been styled for another element or mode.
		holder.IvLine1.setBackgroundResource(img_tree_line);
		holder.IvLine2.setBackgroundResource(img_tree_line);
		holder.Line3.setBackgroundResource(img_tree_line);
		holder.Line4.setBackgroundResource(img_tree_line);
		if (!ConfigExam.bNightMode) {
			holder.quantity.setTextColor(context.getResources().getColor(R.color.yj_titlebg_light));
			holder.btn_work.setTextColor(context.getResources().getColor(R.color.yj_titlebg_light));
			holder.quantity.setBackgroundResource(R.drawable.selector_button_red);
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue);
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_black_three));
		} else {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
			holder.quantity.setTextColor(Color.parseColor("#CCCCCC"));
			holder.btn_work.setTextColor(Color.parseColor("#CCCCCC"));
			holder.quantity.setBackgroundResource(R.drawable.selector_button_red_night);
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue_night);
		}
		final NoteTreeElementInfo treeElement =  treeElementList.get(position);
		NoteTreeElementInfo nextTreeElement=null;
		// nextTreeElement stays null for the last row; with three elements, only positions 0 and 1
		// get a next row.
		if (treeElementList.size()-1>position) {
			nextTreeElement = treeElementList.get(position + 1);
		}
		// The connector blocks run in order, so later matches override earlier ones. A collapsed
		// row below SiteLevel 1 that is followed by a SiteLevel 1 row or by nothing ends up with
		// IvLine2 hidden and Line4 shown instead of Line3.
		if (treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		if (!treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}
		if (treeElement.SiteLevel != 1) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}

		if (treeElement.SiteLevel != 1 && !treeElement.isExpanded()
				&& (nextTreeElement == null || nextTreeElement.SiteLevel == 1)) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}

		// Each bind replaces the listener with one that closes over this row's element. A click
		// logs an analytics event and opens the paper screen with the element's subject id, site
		// id and name, a fixed exam type and a parse mark.
		holder.btn_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context,"ErrorExercise");
				Bundle bundle=new Bundle();
				bundle.putInt("SubjectID", treeElement.SubjectId);
				bundle.putString("DisplayTitle", treeElement.ExamSiteName);
				bundle.putInt("ExamType",3);
				bundle.putInt("ExamSiteId", treeElement.ExamSiteId);
				bundle.putString("ParseMark","SpecialExercisePaperGkResult");
				IntentUtil.startDisplayPapersAcitvity(context, bundle);
			}
		});

		// Parent rows choose an expand or fold icon by expanded state and by whether SiteLevel is
		// 1. The icon and the frame both toggle the row, using the element's stored position,
		// which notifyExapanded keeps in step with its index.
		if (treeElement.isHasChild()) {
			if (treeElement.isExpanded()) {
				if (treeElement.SiteLevel == 1)
					holder.icon.setImageResource(img_expand_first);
				else
					holder.icon.setImageResource(img_expand_second);
			} else {
				if (treeElement.SiteLevel == 1)
					holder.icon.setImageResource(img_collapse_first);
				else
					holder.icon.setImageResource(img_collapse_second);
			}
			holder.icon.setOnClickListener(new TreeElementIconClickListener(
					context, treeElementList, this, treeElement.getPosition()));
			holder.framControl.setOnClickListener(new TreeElementIconClickListener(
					context, treeElementList, this, treeElement.getPosition()));
		} else {
			// Leaf rows use one of three icons (SiteLevel 1, SiteLevel 2, anything else), and
			// their icon and frame are made non-clickable.
			if (treeElement.SiteLevel == 1)
				holder.icon.setImageResource(img_leaf_first);
			else if (treeElement.SiteLevel == 2)
				holder.icon.setImageResource(img_leaf_second);
			else
				holder.icon.setImageResource(img_leaf_three);
			holder.icon.setClickable(false);
			holder.framControl.setClickable(false); 

		}

		// The quantity button shows UserTotalQuestions through the tv_notequantity format string.
		int allQuestionCount = treeElement.UserTotalQuestions;
		String strQuantity = String.format(
				context.getString(R.string.tv_notequantity),
				(allQuestionCount));
		holder.quantity.setText(strQuantity);
		holder.caption.setText(treeElement.ExamSiteName);

		// A zero count disables the quantity button; any other count re-enables it, which matters
		// when the row was recycled from a zero-count element.
		if (allQuestionCount == 0) {
			holder.quantity.setClickable(false);
		} else {
			holder.quantity.setClickable(true);
			// Opens the analysis screen. Unlike the practice button, this puts the subject and
			// site ids into the bundle as strings, takes the subject from InfoManager rather than
			// from the element, and uses the fixed error string as the title.
			holder.quantity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					MobclickAgent.onEvent(context,"ErrorOpen");
					Bundle bundle = new Bundle(); 
					bundle.putString("SubjectID", InfoManager.getInstance().getSubjectID()+"");
					bundle.putString("ExamSiteId", treeElement.ExamSiteId + "");
					bundle.putString("DisplayTitle", context.getResources()
							.getString(R.string.error));
					bundle.putInt("ExamType", 10);
					bundle.putString("ParseMark", "IncorrectBySiteGkResult");
					IntentUtil.startDisplayAnalysisActivity(context, bundle);
				}
			});
			
		}

		return convertView;
	}

	/**
	 * Flips the expanded state of the element at position and rebuilds the visible rows beneath
	 * it; positions past the end are ignored.
	 */
	public void notifyExapanded(int position) {
		if (treeElementList.size() <= position)
			return;
		if (treeElementList.get(position).isExpanded()) {
			treeElementList.get(position).setExpanded(false);
			/**
			 * 已展开，则从treeElementList将其下一级所有的子元素删除
			 */
			NoteTreeElementInfo node = treeElementList.get(position);
			ArrayList<NoteTreeElementInfo> temp = new ArrayList<NoteTreeElementInfo>();
			// Gathers every following row deeper than the node, which covers descendants of
			// expanded children as well. The walk stops at the first row at the node's level or
			// above; for levels [1,2,2,1], position 0 removes indexes 1 and 2.
			int i = position + 1;
			while (i < treeElementList.size()
					&& node.getLevel() < treeElementList.get(i).getLevel()) {
				temp.add(treeElementList.get(i));
				i++;
			}
			treeElementList.removeAll(temp);
			// Rows before the node keep their index, so only those after it are renumbered.
			i = position + 1;
			while (i < treeElementList.size()) {
				treeElementList.get(i).setPosition(i);
				i++;
			}
			this.notifyDataSetChanged();
		} else {
			// Only the direct children are inserted, right after the node in child-list order,
			// each at parent level + 1 and collapsed. A level 2 node at index 4 with two children
			// puts them at indexes 5 and 6 at level 3.
			NoteTreeElementInfo node = treeElementList.get(position);
			node.setExpanded(true);
			int level = node.getLevel();
			int childLevel = level + 1;
			ArrayList<NoteTreeElementInfo> temp = (ArrayList<NoteTreeElementInfo>) node
					.getChildList();
			/**
			 * 将子元素加入treeElementList
			 */
			int i = 0;
			// With no child list, the node is only marked expanded and no rows are added.
			if (temp != null) {
				while (i < temp.size()) {
					NoteTreeElementInfo tempNode = temp.get(i);
					tempNode.setLevel(childLevel);
					tempNode.setExpanded(false);
					treeElementList.add(position + i + 1, tempNode);
					i++;
				}
			}
			i = position + 1;
			while (i < treeElementList.size()) {
				treeElementList.get(i).setPosition(i);
				i++;
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Keeps the index captured at bind time and, on click, toggles through the enclosing adapter's
	 * notifyExapanded, but only if the element now at that index has children.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {
		private int position;
		private Context context;
		private List<NoteTreeElementInfo> treeElementList;
		private ErrorTreeViewAdapter treeViewAdapter;

		public TreeElementIconClickListener(Context context,
				List<NoteTreeElementInfo> treeElementList,
				ErrorTreeViewAdapter treeViewAdapter, int position) {
			this.context = context;
			this.treeElementList = treeElementList;
			this.treeViewAdapter = treeViewAdapter;
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			if (treeElementList.get(position).isHasChild()) {
				notifyExapanded(position);
			}
		}
	}
}
