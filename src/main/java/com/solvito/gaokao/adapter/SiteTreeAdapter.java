/*
 * Renders a flat list that holds only the visible nodes of a tree, in display order, with each
 * node's depth in getLevel. getView draws the connector lines and an icon from the node's depth,
 * its open state and the next row's depth, then hands the row to bind. notifyExapanded edits the
 * same list in place and relies on a node's descendants following it directly. Icons and line
 * colour are fixed by resetMode from ConfigExam.bNightMode and stay on the old mode until it runs
 * again, while text colours follow the flag at once.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.info.TreeNodeInfo;
import com.solvito.gaokao.util.ConfigExam;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a site tree: tree lines and icons by depth and night mode, and a row with
 * children opens or folds them. A subclass fills the row's own texts.
 */
public abstract class SiteTreeAdapter<T extends TreeNodeInfo<T>> extends ArrayAdapter<T> {
	/**
	 * The _first icons are for top rows. Open and fold use _second at every deeper level, but
	 * leaves use _second only at level 1 and img_leaf_three below that.
	 */
	private int img_leaf_three;
	private int img_leaf_first;
	private int img_leaf_second;
	private int img_expand_first;
	private int img_expand_second;
	private int img_collapse_first;
	private int img_collapse_second;
	/**
	 * This is a colour resource, not a drawable, though it is applied with setBackgroundResource.
	 */
	private int img_tree_line;
	private LayoutInflater mInflater;
	protected Context context;
	/**
	 * The same list object given to ArrayAdapter, so the rows notifyExapanded inserts or removes
	 * are what getCount and getItem see.
	 */
	private List<T> treeElementList;
	private int viewResourceId;

	/**
	 * Looked up once per inflated row and stored as the row's tag, so a recycled row skips
	 * findViewById.
	 */
	static class ViewHolder {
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

	public SiteTreeAdapter(Context context, int textViewResourceId, List<T> treeElementList) {
		super(context, textViewResourceId, treeElementList);
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.treeElementList = treeElementList;
		viewResourceId = textViewResourceId;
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
			holder.framControl = convertView.findViewById(R.id.fram_control);
			holder.rating = (RatingBar) convertView.findViewById(R.id.rating);
			holder.btn_work = (Button) convertView.findViewById(R.id.btn_execute);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A recycled row is fully reset here and in the visibility branches below, so nothing is
		// left over from the node it showed before.
		holder.IvLine1.setBackgroundResource(img_tree_line);
		holder.IvLine2.setBackgroundResource(img_tree_line);
		holder.Line3.setBackgroundResource(img_tree_line);
		holder.Line4.setBackgroundResource(img_tree_line);
		if (!ConfigExam.bNightMode) {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_black_three));
			holder.quantity.setTextColor(context.getResources().getColor(R.color.yj_black_three));
		} else {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
			holder.quantity.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
		}

		final T treeElement = treeElementList.get(position);
		T nextTreeElement = null;
		// The last row has no next node, and the line logic treats that like a following top row.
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
			// This is the last descendant of a top node. For example, with rows A(0), b(1), c(1),
			// D(0), the line ends at c while b keeps it going.
			holder.IvLine1.setVisibility(View.VISIBLE);
			holder.IvLine2.setVisibility(View.INVISIBLE);
			holder.Line3.setVisibility(View.GONE);
			holder.Line4.setVisibility(View.VISIBLE);
		} else {
			// Only a following top row, or the end of the list, ends the line. A level-2 row
			// followed by a level-1 row still takes this branch.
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
			// One listener toggles from both the icon and the row frame. It uses the position
			// bound now, and notifyDataSetChanged afterwards rebinds every row with its new
			// position.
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

		// bind runs last, so a subclass can override any colour or visibility set above.
		bind(holder, treeElement);
		return convertView;
	}

	/** Fills the row's own views for the node. */
	protected abstract void bind(ViewHolder holder, T node);

	/**
	 * Folding removes every following row that is deeper than the node. Opening inserts its
	 * direct children, folded, one level deeper. Positions are then renumbered.
	 */
	public void notifyExapanded(int position) {
		// A position past the end does nothing.
		if (treeElementList.size() <= position)
			return;
		T node = treeElementList.get(position);
		if (node.isExpanded()) {
			node.setExpanded(false);
			List<T> temp = new ArrayList<T>();
			int i = position + 1;
			// Stops at the first row at the node's depth or shallower. For example, folding A(0)
			// in A, b(1), c(2), d(1), E(0) collects b, c and d, then stops at E.
			while (i < treeElementList.size()
					&& node.getLevel() < treeElementList.get(i).getLevel()) {
				temp.add(treeElementList.get(i));
				i++;
			}
			treeElementList.removeAll(temp);
		} else {
			node.setExpanded(true);
			// Only direct children are inserted, each forced to folded, so a subtree opened before
			// comes back one level deep. For example, opening B(1) at position 3 with children x
			// and y puts x(2) at 4 and y(2) at 5.
			List<T> temp = node.getChildList();
			if (temp != null) {
				for (int i = 0; i < temp.size(); i++) {
					T tempNode = temp.get(i);
					tempNode.setLevel(node.getLevel() + 1);
					tempNode.setExpanded(false);
					treeElementList.add(position + i + 1, tempNode);
				}
			}
		}
		// Rows before the toggled node keep their positions, so only the rows after it are
		// renumbered.
		for (int i = position + 1; i < treeElementList.size(); i++) {
			treeElementList.get(i).setPosition(i);
		}
		this.notifyDataSetChanged();
	}
}
