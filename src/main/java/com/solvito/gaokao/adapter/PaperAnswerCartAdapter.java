/*
 * Backs an expandable list of question numbers. Each group is a section title from mParentList,
 * and its single child row is a grid of that section's questions, taken from mPaperAnswerCartMap
 * under the same title. Each grid cell shows a number and a background for the question's state,
 * with separate rules for the answer cart (mIsAnswerCart) and for report or analysis screens.
 * Tapping a cell closes an AnswerCartActivity host if that is the context, then moves the paper,
 * analysis or report screen to that question. setPaperAnswerCartMemeber swaps both collections
 * together and redraws.
 */
package com.solvito.gaokao.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.AnswerCartActivity;
import com.solvito.gaokao.activity.CapacityReportActivity;
import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.activity.PapersReportActivity;
import com.solvito.gaokao.info.PaperAnswerCartInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.view.ViewPaperAnswerGridView;

import java.util.List;
import java.util.Map;

public class PaperAnswerCartAdapter extends BaseExpandableListAdapter {
	private List<String> mParentList;
	private Map<String, List<PaperAnswerCartInfo>> mPaperAnswerCartMap;
	/**
	 * Only the value 10 is tested. It numbers cells 1, 2, 3 in grid order instead of by
	 * postionInItem.
	 */
	private int mExamType;
	/**
	 * Kept as an Activity so it can be finished and checked against the concrete cart and report
	 * activities.
	 */
	private Activity mContext;
	private boolean mIsAnswerCart;

	public PaperAnswerCartAdapter(boolean isAnswerCart,
			List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> childList,
			int examType, Activity context) {
		this.mParentList = parentList;
		this.mPaperAnswerCartMap = childList;
		this.mContext = context;
		this.mIsAnswerCart = isAnswerCart;
		this.mExamType = examType;

	}

	/**
	 * The titles and the map are replaced together. Every title in the list must be a key of the
	 * map, or the child lookups fail.
	 */
	public void setPaperAnswerCartMemeber(List<String> parentList,
			Map<String, List<PaperAnswerCartInfo>> paperAnswerCartMap) {
		this.mParentList = parentList;
		this.mPaperAnswerCartMap = paperAnswerCartMap;
		this.notifyDataSetChanged();
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns a single question, while the child row itself draws the whole list; only index 0
		// matches the one child that getChildrenCount reports.
		return mPaperAnswerCartMap.get(mParentList.get(groupPosition)).get(
				childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHold viewHolder;
		// childPosition is ignored because the group's one child shows every question in the
		// section.
		final List<PaperAnswerCartInfo> value = mPaperAnswerCartMap
				.get(mParentList.get(groupPosition));
		// A new grid adapter and click listener are bound on every call, including for a recycled
		// row, so the grid always shows this group's list.
		ChildGridView gridview = new ChildGridView(mContext, value);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_paper_answer_child, null);
			viewHolder = new ViewHold();
			viewHolder.gridchild = (ViewPaperAnswerGridView) convertView
					.findViewById(R.id.GridView_toolbar);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHold) convertView.getTag();
		}
		viewHolder.gridchild.setAdapter(gridview);
		viewHolder.gridchild.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final PaperAnswerCartInfo paperAnswerCartInfo = value
						.get(position);
				if (null != paperAnswerCartInfo) {
					if (mContext instanceof AnswerCartActivity) {
						// finish only schedules the close; the rest of this handler still runs and
						// drives the screen underneath.
						mContext.finish();
					}
					// In cart mode the paper screen turns to the question's index in the whole
					// paper. Otherwise the target is chosen in this order: a live analysis screen
					// by question id, then a paper report host, then a capacity report host, and
					// nothing happens for any other host.
					if (mIsAnswerCart) {
						StaticMemberUtils.getDisplayPapersActivity()
								.onPagePosition(
										paperAnswerCartInfo.postionInPaper);
					} else {
						// 其他页面
						DisplayAnalysisActivity displayAnalysisActivity = StaticMemberUtils
								.getDisplayAnalysisActivity();
						if (null != displayAnalysisActivity) {// 适用于解析列表页
							displayAnalysisActivity
									.onAnserCartPosition(paperAnswerCartInfo.qustionId);
						} else if (mContext instanceof PapersReportActivity) {// 试卷报告页
							PapersReportActivity papersReportActivity = (PapersReportActivity) mContext;
							papersReportActivity.startAsynsisPapers(
									paperAnswerCartInfo, true);
						} else if (mContext instanceof CapacityReportActivity) {// 能力测评诊断页
							CapacityReportActivity capacityReportActivity = (CapacityReportActivity) mContext;
							capacityReportActivity.startAsynsisPapers(
									paperAnswerCartInfo, true);
						}
					}
				}
			}
		});
		return convertView;
	}

	/**
	 * 一级
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child: the grid that holds all questions of the group.
		return 1;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mParentList.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return mParentList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// 父级
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewGroupHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewGroupHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.view_answer_parent_item, null);
			viewHolder.textview = (TextView) convertView
					.findViewById(R.id.text_parent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewGroupHolder) convertView.getTag();
		}
		if (ConfigExam.bNightMode) {
			viewHolder.textview.setTextColor(Color.parseColor("#8793a6"));
		} else {
			viewHolder.textview.setTextColor(Color.parseColor("#000000"));
		}
		String strParentTitle = mParentList.get(groupPosition);
		// An empty title hides the header text, so an untitled section shows only its grid.
		if (!strParentTitle.equals("")) {
			viewHolder.textview.setVisibility(View.VISIBLE);
		} else {
			viewHolder.textview.setVisibility(View.GONE);
		}
		viewHolder.textview.setText(strParentTitle);
		return convertView;
	}

	// 底层是否更新
	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, which do not follow a section when the data is replaced.
		return false;
	}

	// 是否能点击
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Taps are handled by the grid's item listener, not by the expandable list's child
		// selection.
		return false;
	}

	/**
	 * Per-cell views: the number text and the container whose background shows the question's
	 * state.
	 */
	class ViewChildGridHolder {
		TextView textview;
		LinearLayout lin;
	}

	class ViewGroupHolder {
		TextView textview;
	}

	/**
	 * Adapter for one section's grid. Its list is the same one the click listener indexes, so cell
	 * n and click n refer to the same question.
	 */
	class ChildGridView extends BaseAdapter {
		private List<PaperAnswerCartInfo> value;
		private Context context;

		ChildGridView(Context context, List<PaperAnswerCartInfo> value) {
			this.context = context;
			this.value = value;
		}

		@Override
		public int getCount() {
			return value.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the question; the click handler reads from value
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewChildGridHolder viewChildGridHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.view_answer_child_item, null);
				viewChildGridHolder = new ViewChildGridHolder();
				viewChildGridHolder.textview = (TextView) convertView
						.findViewById(R.id.textchild);
				viewChildGridHolder.lin = (LinearLayout) convertView
						.findViewById(R.id.lin);
				convertView.setTag(viewChildGridHolder);
			} else {
				viewChildGridHolder = (ViewChildGridHolder) convertView
						.getTag();
			}
			final PaperAnswerCartInfo paperAnswerCartInfo = value.get(position);
			// Exam type 10 shows the 1-based cell index, so the third cell reads 3. Other types
			// show the question's postionInItem.
			if(10 == PaperAnswerCartAdapter.this.mExamType){
				viewChildGridHolder.textview
				.setText((position + 1) + "");
			}else{
				viewChildGridHolder.textview
				.setText(paperAnswerCartInfo.postionInItem + "");
			}
			// Answer cart mode shows subjective, unanswered (0) and answered (any other value).
			// Report mode shows subjective, wrong (0 or 2), right (1) and, for 3 and 4, the
			// unjudged background a new cell has. Any other value leaves the background unchanged.
			if (mIsAnswerCart) {
				if (paperAnswerCartInfo.isSubjective == 1) {
					if (ConfigExam.bNightMode) {
						viewChildGridHolder.lin
								.setBackgroundResource(R.drawable.answer_btn_object_night);
						viewChildGridHolder.textview
								.setTextColor(Color.parseColor("#343e47"));
					} else {
						viewChildGridHolder.lin
								.setBackgroundResource(R.drawable.answer_btn_object_day);
						viewChildGridHolder.textview
								.setTextColor(Color.parseColor("#CCCCCC"));
					}
				} else {
					// An unanswered cell uses the same text colour in day and night mode; only its
					// background changes.
					if (paperAnswerCartInfo.isAnswered == 0) {
						viewChildGridHolder.textview.setTextColor(Color
								.parseColor("#264d87"));
						if (ConfigExam.bNightMode) {
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_not_answered_paper_night);
						} else {
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_not_answered);
						}

					} else {
						if (ConfigExam.bNightMode) {
							viewChildGridHolder.textview
									.setTextColor(mContext.getResources()
											.getColor(R.color.yj_linebg_light));
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_answered_paper_night);
						} else {
							viewChildGridHolder.textview
									.setTextColor(Color.WHITE);
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_answered);
						}
					}
				}
			} else {
				// This colour is the default and is overridden below for subjective questions.
				if (!ConfigExam.bNightMode) {
					viewChildGridHolder.textview.setTextColor(Color.WHITE);
				} else {
					viewChildGridHolder.textview.setTextColor(mContext
							.getResources().getColor(R.color.yj_linebg_light));
				}
				// The subjective style matches cart mode's, so subjective questions look the same
				// on both kinds of screen.
				if (paperAnswerCartInfo.isSubjective == 1) {
					if (ConfigExam.bNightMode) {
						viewChildGridHolder.lin
								.setBackgroundResource(R.drawable.answer_btn_object_night);
						viewChildGridHolder.textview
								.setTextColor(Color.parseColor("#343e47"));
					} else {
						viewChildGridHolder.lin
								.setBackgroundResource(R.drawable.answer_btn_object_day);
						viewChildGridHolder.textview
								.setTextColor(Color.parseColor("#CCCCCC"));
					}
				} else {
					// Here both 0 and 2 count as wrong, whereas cart mode treats only 0 as
					// unanswered.
					if (paperAnswerCartInfo.isAnswered == 0
							|| paperAnswerCartInfo.isAnswered == 2) {
						if (ConfigExam.bNightMode) {
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_wrong_paper_night);
						} else {
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_wrong);
						}

					} else if (paperAnswerCartInfo.isAnswered == 3
							|| paperAnswerCartInfo.isAnswered == 4) {
						// a recycled cell must not keep another question's result
						viewChildGridHolder.lin.setBackgroundResource(ConfigExam.bNightMode
								? R.drawable.answer_btn_not_answered_paper_night : R.drawable.answer_btn_not_answered);
					} else if (paperAnswerCartInfo.isAnswered == 1) {
						if (ConfigExam.bNightMode) {
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_paper_right_night);
						} else {
							viewChildGridHolder.lin
									.setBackgroundResource(R.drawable.answer_btn_right);
						}

					}
				}
			}
			return convertView;
		}
	}

	/**
	 * Holds the grid that a group's child row reuses; its adapter is rebound on every getChildView
	 * call.
	 */
	private class ViewHold {
		public ViewPaperAnswerGridView gridchild;
	}
}
