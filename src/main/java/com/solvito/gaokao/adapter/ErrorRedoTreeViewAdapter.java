/*
 * Renders a flattened tree of exam sites as list rows, and lets any row with children be expanded
 * or collapsed in place. The caller's list is shared with the ArrayAdapter base, so
 * notifyExapanded edits it directly. It inserts or removes child rows, renumbers each element's
 * stored position and then redraws the list. getView draws each row from that list, choosing
 * indicator icons and connector lines from the element's level, its expanded flag and the level of
 * the row after it, and binds a redo action that opens a paper screen. getView reads
 * ConfigExam.bNightMode directly for text colors but takes icons and line colors from fields set
 * by resetMode, so resetMode has to run again when that flag changes.
 */
package com.solvito.gaokao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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

public class ErrorRedoTreeViewAdapter extends ArrayAdapter<NoteTreeElementInfo> {
	/**
	 * Drawable and color resource ids assigned by resetMode; getView reads them on every bind, so
	 * they reflect the mode as of the last resetMode call.
	 */
	private int img_leaf_three;
	private int img_leaf_first;
	private int img_leaf_second;
	private int img_expand_first;
	private int img_expand_second;
	private int img_collapse_first;
	private int img_collapse_second;
	private int img_tree_line;
	private int img_btn_redo;

	private LayoutInflater mInflater;
	private Context context;
	/**
	 * The same list object handed to the base ArrayAdapter; notifyExapanded mutates it in place,
	 * so the row count the base reports follows each expand and collapse.
	 */
	private List<NoteTreeElementInfo> treeElementList;
	/**
	 * Layout inflated for each new row; it has to contain every id that getView looks up (caption,
	 * icon, line1 to line4, quantity, fram_control, btn_starterror, btn_redo).
	 */
	private int viewResourceId;

	/**
	 * Caches a row's child views on the row itself via setTag, so a recycled row skips the
	 * findViewById lookups.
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
		TextView btnRedo;
	}

	public ErrorRedoTreeViewAdapter(Context context, int textViewResourceId,
			List<NoteTreeElementInfo> treeElementList,boolean b) {
		// Stores the inflater, list and layout id, then runs resetMode so the resource fields are
		// set before the first getView.
		super(context, textViewResourceId, treeElementList);

		// 初始化一些参数
		this.context = context;
		mInflater = LayoutInflater.from(context);
		this.treeElementList = treeElementList;
		viewResourceId = textViewResourceId;
		resetMode();
	}

	/**
	 * Only assigns resource ids; rows already on screen keep their look until the list redraws
	 * them.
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
			img_btn_redo = R.drawable.btn_parctice_normal_night;
		} else {
			img_leaf_three = R.drawable.tree_indicator3;
			img_leaf_first = R.drawable.tree_indicator1_none;
			img_leaf_second = R.drawable.tree_indicator2_none;
			img_expand_first = R.drawable.tree_indicator1_expand;
			img_expand_second = R.drawable.tree_indicator2_expand;
			img_collapse_second = R.drawable.tree_indicator2_fold;
			img_collapse_first = R.drawable.tree_indicator1_fold;
			img_tree_line = R.color.yj_linebg_light;
			img_btn_redo = R.drawable.btn_practice_normal;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a new row is inflated and its
		// holder built; otherwise the holder stored in the tag is reused.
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
			holder.btnRedo = (TextView) convertView.findViewById(R.id.btn_redo);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Styling is reapplied on every call because a recycled row may still carry the look of
		// another element or of the other mode.
		holder.IvLine1.setBackgroundResource(img_tree_line);
		holder.IvLine2.setBackgroundResource(img_tree_line);
		holder.Line3.setBackgroundResource(img_tree_line);
		holder.Line4.setBackgroundResource(img_tree_line);
		if (!ConfigExam.bNightMode) {
			holder.quantity.setTextColor(Color.parseColor("#999999"));
			holder.btn_work.setTextColor(context.getResources().getColor(R.color.yj_titlebg_light));
			Drawable drawable = context.getResources().getDrawable(R.drawable.btn_practice_normal);
			holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue);
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_black_three));
		} else {
			holder.caption.setTextColor(context.getResources().getColor(R.color.yj_gray_two));
			holder.quantity.setTextColor(Color.parseColor("#61666b"));
			holder.btn_work.setTextColor(Color.parseColor("#CCCCCC"));
			Drawable drawable = context.getResources().getDrawable(R.drawable.btn_parctice_normal_night);
			holder.btnRedo.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			holder.btn_work.setBackgroundResource(R.drawable.selector_button_blue_night);
		}
		final NoteTreeElementInfo treeElement =  treeElementList.get(position);
		NoteTreeElementInfo nextTreeElement=null;
		// A next row exists only when position is below the last index; with five elements,
		// position 4 leaves nextTreeElement null.
		if (treeElementList.size()-1>position) {
			nextTreeElement = treeElementList.get(position + 1);
		}
		// The four blocks below set the connector pieces, and later blocks override earlier ones.
		// For a row whose SiteLevel is not 1, the last block replaces the third when the row is
		// collapsed and is followed by a SiteLevel 1 row or by nothing, so the connector closes
		// its group.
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

		holder.btn_work.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		

		// The listener closes over this row's element, so a recycled row always acts on the
		// element it was last bound to. Redo starts only when ErrorCount is nonzero: it logs an
		// analytics event, stores the site name as the display title in InfoManager, and opens the
		// paper screen with the subject, the site, a fixed exam type and a parse mark.
		holder.btnRedo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (treeElement.ErrorCount != 0) {
					MobclickAgent.onEvent(context,"ErrorPapersRedo");
					Bundle bundle = new Bundle();
					bundle.putInt("SubjectID", treeElement.SubjectId);
					bundle.putString("DisplayTitle", treeElement.ExamSiteName);
					InfoManager.getInstance().setDisplayTitle(treeElement.ExamSiteName);
					bundle.putInt("ExamType", 14);
					bundle.putInt("ExamSiteId", treeElement.ExamSiteId);
					bundle.putString("ParseMark", "ErrorPaperGkResult");
					IntentUtil.startDisplayPapersAcitvity(context, bundle);
				}
			}
		});

		// Rows with children get an expand or fold icon by state and level, and both the icon and
		// its surrounding frame toggle the row. The listener takes the element's stored position,
		// which notifyExapanded keeps equal to the element's index.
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
			// Leaves have three icon variants: SiteLevel 1, SiteLevel 2, and any other level.
			if (treeElement.SiteLevel == 1)
				holder.icon.setImageResource(img_leaf_first);
			else if (treeElement.SiteLevel == 2)
				holder.icon.setImageResource(img_leaf_second);
			else
				holder.icon.setImageResource(img_leaf_three);
			holder.icon.setClickable(false);
			holder.framControl.setClickable(false); 

		}

		// The question count is formatted into tv_erro_redoquantity; a zero count makes the
		// quantity view non-clickable, and any other count re-enables it for recycled rows.
		int allQuestionCount = treeElement.UserTotalQuestions;
		String strQuantity = String.format(
				context.getString(R.string.tv_erro_redoquantity),
				(allQuestionCount));
		holder.quantity.setText(strQuantity);
		holder.caption.setText(treeElement.ExamSiteName);

		if (allQuestionCount == 0) {
			holder.quantity.setClickable(false);
		} else {
			holder.quantity.setClickable(true);
			holder.quantity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
		}

		return convertView;
	}

	/**
	 * Toggles the element at position; an index past the end returns without any change.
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
			// Collects the whole run of following rows that are deeper than the node, not only its
			// direct children, so collapsing also hides expanded grandchildren. The run stops at
			// the first row whose level is equal or lower; for levels [1,2,3,2,1], position 0
			// removes indexes 1 to 3.
			int i = position + 1;
			while (i < treeElementList.size()
					&& node.getLevel() < treeElementList.get(i).getLevel()) {
				temp.add(treeElementList.get(i));
				i++;
			}
			treeElementList.removeAll(temp);
			// Only rows after the node shift, so renumbering starts at position + 1.
			i = position + 1;
			while (i < treeElementList.size()) {
				treeElementList.get(i).setPosition(i);
				i++;
			}
			// Redraws so the icons and connectors of the toggled row and its neighbours match the
			// new state.
			this.notifyDataSetChanged();
		} else {
			// Expanding inserts only the direct children from getChildList, each reset to
			// collapsed at one level below the parent, so a child that was expanded earlier shows
			// collapsed again. For example, a level 1 node at index 2 with three children places
			// them at indexes 3, 4 and 5 at level 2, and the later rows shift down by three.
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
			// A null child list leaves the list unchanged apart from the expanded flag.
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
	 * Holds the index recorded when the row was bound; onClick checks again that the element at
	 * that index has children before toggling it through the enclosing adapter's notifyExapanded.
	 */
	public class TreeElementIconClickListener implements View.OnClickListener {
		private int position;
		private Context context;
		private List<NoteTreeElementInfo> treeElementList;
		private ErrorRedoTreeViewAdapter treeViewAdapter;

		public TreeElementIconClickListener(Context context,
				List<NoteTreeElementInfo> treeElementList,
				ErrorRedoTreeViewAdapter treeViewAdapter, int position) {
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
