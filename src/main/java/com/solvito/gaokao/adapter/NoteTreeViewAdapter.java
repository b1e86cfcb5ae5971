/*
 * Shows a tree of exam sites as a flat list. treeElementList holds only the visible nodes in
 * display order, and expanding or collapsing a node splices its children into or out of that same
 * list, which the ArrayAdapter superclass also reads. getView draws each row's connector lines and
 * indicator icon from the node's SiteLevel, its expanded flag and the level of the row below. It
 * also wires parent rows to TreeElementIconClickListener, which calls notifyExapanded. The count
 * button on each row opens the analysis screen for that site, and the drawables and colours come
 * from resetMode, which reads the global night-mode flag.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.NoteTreeElementInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;

import java.util.ArrayList;
import java.util.List;

public class NoteTreeViewAdapter extends ArrayAdapter<NoteTreeElementInfo> {
	/**
	 * This is the same list object given to the superclass, so the splices made in notifyExapanded
	 * change what getCount and getItem return.
	 */
	private List<NoteTreeElementInfo> treeElementList;
	private LayoutInflater mInflater;
	private int viewResourceId;
	private String tag = "";
	private int img_leaf_three;
	private int img_leaf_first;
	private int img_leaf_second;
	private int img_expand_first;
	private int img_expand_second;
	private int img_collapse_second;
	private int img_collapse_first;
	private int img_tree_line;
	private int tv_color;
	private int mButtonBack;

	private Context context;

	public NoteTreeViewAdapter(Context context, int viewResourceId,
			List<NoteTreeElementInfo> mList, boolean flag, String tag) {
		super(context, viewResourceId, mList);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		treeElementList = mList;
		this.viewResourceId = viewResourceId;
		this.tag = tag;
		// Fills the resource fields before any row can be drawn, because getView reads them on
		// every bind.
		resetMode();
	}

	/**
	 * 重置模式
	 */
	public void resetMode() {
		/* 按照不同的白天夜间模式设定文件图片 */
		if (ConfigExam.bNightMode) {
			// Night-mode resources; the else branch holds the matching day resources, field for
			// field. Calling resetMode only swaps these ids, so rows already on screen keep the
			// old look until they are bound again.
			img_leaf_three = R.drawable.tree_indicator3_night;
			img_leaf_first = R.drawable.tree_indicator1_none_night;
			img_leaf_second = R.drawable.tree_indicator2_none_night;
			img_expand_first = R.drawable.tree_indicator1_expand_night;
			img_expand_second = R.drawable.tree_indicator2_expand_night;
			img_collapse_second = R.drawable.tree_indicator2_fold_night;
			img_collapse_first = R.drawable.tree_indicator1_fold_night;
			img_tree_line = R.color.yj_linebg_night;
			tv_color = R.color.yj_gray_two;
			mButtonBack = R.drawable.selector_button_report_night;
		} else {
			img_leaf_three = R.drawable.tree_indicator3;
			img_leaf_first = R.drawable.tree_indicator1_none;
			img_leaf_second = R.drawable.tree_indicator2_none;
			img_expand_first = R.drawable.tree_indicator1_expand;
			img_expand_second = R.drawable.tree_indicator2_expand;
			img_collapse_second = R.drawable.tree_indicator2_fold;
			img_collapse_first = R.drawable.tree_indicator1_fold;
			img_tree_line = R.color.yj_linebg_light;
			tv_color = R.color.yj_gray_one;
			mButtonBack = R.drawable.selector_button_report;
		}

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			// Rows are inflated without a parent and then reused through the ViewHolder kept in
			// the view's tag.
			convertView = mInflater.inflate(viewResourceId, null);
			holder = new ViewHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.caption);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.IvLine1 = (ImageView) convertView.findViewById(R.id.line1);
			holder.IvLine2 = (ImageView) convertView.findViewById(R.id.line2);
			holder.Line3 = (TextView) convertView.findViewById(R.id.line3);
			holder.Line4 = (TextView) convertView.findViewById(R.id.line4);
			holder.quantity = (TextView) convertView.findViewById(R.id.quantity);
			holder.framControl = convertView.findViewById(R.id.fram_control);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Everything from here on is set on every call, not only at inflation, because a recycled
		// row may still carry another node's lines, icon and listeners or the other mode's
		// colours.
		holder.IvLine1.setBackgroundResource(img_tree_line);
		holder.IvLine2.setBackgroundResource(img_tree_line);
		holder.Line3.setBackgroundResource(img_tree_line);
		holder.Line4.setBackgroundResource(img_tree_line);
		if (!ConfigExam.bNightMode) {
			holder.quantity.setTextColor(Color.WHITE);
		} else {
			holder.quantity
					.setTextColor(context.getResources().getColor(
							R.color.yj_linebg_light));
		}

		holder.quantity.setBackgroundResource(mButtonBack);
		final NoteTreeElementInfo treeElement = treeElementList.get(position);
		NoteTreeElementInfo nextElement = null;
		// Only rows before the last one have a successor. For the last row nextElement stays null,
		// which the test further down treats like a following level-1 row.
		if (treeElementList.size() - 1 > position) {
			nextElement = treeElementList.get(position + 1);
		}
		// 展开的一级
		if (treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			// The four visibility blocks run in order, and a later block overrides an earlier one.
			// For a level-1 row, IvLine2 and Line3 show when it is expanded and Line4 shows when
			// it is collapsed.
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		// 收起的一级
		if (!treeElement.isExpanded() && treeElement.SiteLevel == 1) {
			holder.IvLine1.setVisibility(View.INVISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}

		// 二级.三级节点
		if (treeElement.SiteLevel != 1) {
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.VISIBLE);
			holder.Line3.setVisibility(View.VISIBLE);
			holder.Line4.setVisibility(View.GONE);
		}
		// 二级.三级节点的最后的收起的
		if (treeElement.SiteLevel != 1 && !treeElement.isExpanded()
				&& (nextElement == null || nextElement.SiteLevel == 1)) {
			// This block runs after the general non-level-1 block and overrides it: a collapsed
			// deeper row that is last, or is followed by a level-1 row, swaps IvLine2 and Line3
			// for Line4. With all rows collapsed, in [A1, b2, C1] row b2 gets this treatment,
			// while in [A1, b2, c2] only c2 does.
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		}

		holder.caption.setTextColor(context.getResources().getColor(tv_color));

		// Parent rows pick an icon by expanded state and by whether they are level 1; every deeper
		// parent shares the level-2 expand and fold images.
		if (treeElement.isHasChild()) {
			if (treeElement.isExpanded()) {
				if (treeElement.SiteLevel == 1) {
					holder.icon.setImageResource(img_expand_first);
				} else {
					holder.icon.setImageResource(img_expand_second);
				}

			} else {
				if (treeElement.SiteLevel == 1) {
					holder.icon.setImageResource(img_collapse_first);
				} else {
					holder.icon.setImageResource(img_collapse_second);
				}
			}
			// Both the icon and the fram_control area toggle the node. A fresh listener is built
			// on each bind and carries the index stored in the node, which notifyExapanded
			// renumbers after each splice.
			holder.icon.setOnClickListener(new TreeElementIconClickListener(
					context, treeElementList, this, treeElement.getPosition()));
			holder.framControl
					.setOnClickListener(new TreeElementIconClickListener(
							context, treeElementList, this, treeElement
									.getPosition()));
		} else {
			// 没有子节点
			if (treeElement.SiteLevel == 1) {
				// Leaf icons cover level 1, level 2 and, for any other level, the level-3 image.
				holder.icon.setImageResource(img_leaf_first);
			} else if (treeElement.SiteLevel == 2) {
				holder.icon.setImageResource(img_leaf_second);
			} else {
				holder.icon.setImageResource(img_leaf_three);
			}
			// Turning clickability off keeps a listener left from this row's earlier use as a
			// parent from reacting to taps.
			holder.icon.setClickable(false);
			holder.framControl.setClickable(false);
		}
		int count = treeElement.UserTotalQuestions;
		String strQuantity = String.format(
				context.getString(R.string.tv_notequantity), count);
		holder.quantity.setText(strQuantity);
		// With no questions the button stops taking taps; a listener from an earlier bind stays
		// attached but is not triggered.
		if (count == 0) {
			holder.quantity.setClickable(false);
		} else {
			holder.quantity.setClickable(true);
			holder.quantity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("SubjectID", InfoManager.getInstance()
							.getSubjectID() + "");
					bundle.putString("ExamSiteId", treeElement.ExamSiteId + "");
					// Both screen variants use the same bundle keys. Tag "collect" sends ExamType
					// 12 with ParseMark FavorBySiteResult and the collect title, and any other tag
					// sends 11 with ReMarkBySiteResult and the note title.
					if (tag.equals("collect")) {
						bundle.putInt("ExamType", 12);
						bundle.putString("ParseMark", "FavorBySiteResult");
						bundle.putString("DisplayTitle", context.getResources()
								.getString(R.string.collect));
					} else {
						bundle.putInt("ExamType", 11);
						bundle.putString("ParseMark", "ReMarkBySiteResult");
						bundle.putString(
								"DisplayTitle",
								context.getResources().getString(
										R.string.exercise_profile_note_title));
					}
					IntentUtil.startDisplayAnalysisActivity(context,bundle);
				}
			});
		}
		holder.caption.setText(treeElement.ExamSiteName);
		return convertView;
	}

	class ViewHolder {
		TextView caption;
		ImageView icon;
		ImageView IvLine1;
		ImageView IvLine2;
		TextView Line3;
		TextView Line4;
		TextView quantity;
		View framControl;

	}

	/**
	 * Click handler for parent rows. When tapped, it looks up the element again at its saved
	 * index, so it acts on whatever node sits there at that moment, and it toggles only if that
	 * node has children.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {
		private int position;
		private List<NoteTreeElementInfo> treeElementList;
		private Context context;
		private NoteTreeViewAdapter treeViewAdapter;

		public TreeElementIconClickListener(Context mContext,
				List<NoteTreeElementInfo> treeElementList,
				NoteTreeViewAdapter mTreeViewAdapter, int position) {
			this.context = mContext;
			this.treeElementList = treeElementList;
			this.treeViewAdapter = mTreeViewAdapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			NoteTreeElementInfo subSite = treeElementList.get(position);
			if (subSite.isHasChild()) {
				NoteTreeViewAdapter.this.notifyExapanded(position);
			}
		}
	}

	/**
	 * Toggles the node at position in place and then redraws the list. An index at or past the end
	 * of the list is ignored.
	 */
	public void notifyExapanded(int position) {
		if (treeElementList.size() > position) {
			if (treeElementList.get(position).isExpanded()) {
				treeElementList.get(position).setExpanded(false);
				NoteTreeElementInfo element = treeElementList.get(position);
				ArrayList<NoteTreeElementInfo> temp = new ArrayList<NoteTreeElementInfo>();
				// Collects the run of rows right after the node whose level is greater than its
				// own, stopping at the first row that is not. For example, collapsing A in [A1,
				// b2, c3, d2, E1] collects b2, c3 and d2 and stops at E1.
				for (int i = position + 1; i < treeElementList.size(); i++) {
					if (element.getLevel() < treeElementList.get(i).getLevel()) {
						temp.add(treeElementList.get(i));
					} else {
						break;
					}
				}
				treeElementList.removeAll(temp);
				// Rows before the toggled one keep their positions, and rows after it are
				// renumbered to their new indexes so that listeners built from getPosition point
				// at the right rows. For example, after removing three rows from [A, b, c, d, E],
				// E gets position 1.
				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
				this.notifyDataSetChanged();
			} else {
				// Expanding inserts only the node's direct children, each set to level+1 and
				// collapsed, so grandchildren that were shown before a collapse are not
				// reinserted.
				NoteTreeElementInfo node = treeElementList.get(position);
				node.setExpanded(true);
				int level = node.getLevel();
				int nextLevel = level + 1;
				// getChildList must return an ArrayList or the cast fails. A null child list
				// inserts nothing, though the node is still marked expanded.
				ArrayList<NoteTreeElementInfo> tempList = (ArrayList<NoteTreeElementInfo>) node
						.getChildList();
				for (int i = 0; tempList != null && i < tempList.size(); i++) {
					NoteTreeElementInfo element = tempList.get(i);
					element.setLevel(nextLevel);
					element.setExpanded(false);
					// Child i goes to index position+i+1, which keeps the children in their stored
					// order right after the parent. For example, expanding A at index 0 of [A, B]
					// with children x and y gives [A, x, y, B].
					treeElementList.add(position + i + 1, element);
				}

				for (int i = position + 1; i < treeElementList.size(); i++) {
					treeElementList.get(i).setPosition(i);
				}
				this.notifyDataSetChanged();
			}

		}
	}
}
