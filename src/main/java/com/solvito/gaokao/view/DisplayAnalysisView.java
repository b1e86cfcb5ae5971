/*
 * Builds the analysis page for one exam sub-question as a LinearLayout. initview inflates a fixed
 * layout and looks up everything else in a shared HashMap, using a key prefix plus the question's
 * toString(), id or context id. setUI then fills each section in turn: header, material, stem,
 * answers, origin, statistics, explanation, images, video, exam points and notes. After initview,
 * refreshModeUI applies the day or night colours and text sizes, and refreshPicViews renders the
 * right answer and the stem with inline images. A collapsible material bar is resized through
 * gesture callbacks and by background threads that post steps to a Handler. An error-analysis flag
 * on the question object collapses or expands the analysis sections.
 */
package com.solvito.gaokao.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.GalleryActivity;
import com.solvito.gaokao.info.ContextQuestionsInfo;
import com.solvito.gaokao.info.PaperExamSitesInfo;
import com.solvito.gaokao.info.PaperQuestionKeyValueInfo;
import com.solvito.gaokao.info.PaperQuestionsAnswerInfo;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.info.PapersAnalysisStatisticInfo;
import com.solvito.gaokao.info.PapersAnalysisUserAnswerInfo;
import com.solvito.gaokao.info.PapersAnalysisUserRemark;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.UiUtil;
import com.solvito.gaokao.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayAnalysisView extends LinearLayout implements QuestionPage {
	private PaperXiaoTiInfo mPaperXiaoTiInfo;
	/**
	 * Lookup table supplied by the caller. The keys read here are "ExamType",
	 * "context_questions"+context id, "key_value", "questions_answer" and "exam_sites" each +
	 * mPaperXiaoTiInfo.toString(), and "analysis__UserAnswer", "analysis__Statistics" and
	 * "analysis__ReMark" each + question id.
	 */
	private HashMap<String, Object> mHashMap;
	/**
	 * Assigned only by the Activity constructor. initview and every section builder dereference
	 * it, so the page must be made with that constructor.
	 */
	private Activity mContext;
	private LayoutInflater inflater;
	private LinearLayout mContainerAllView;
	private TextView mTvRightAnswerResult;
	private TextView mTvRightAnswerResultTip;
	private TextView mTvUserAnswerResult;
	private TextView mTvUserAnswerResultTip;
	private TextView mTvAnalysisContent;
	private TextView mTvAnalysisOrigin;
	private TextView mTvAnalysisContentTip;
	private TextView mTvAnalysisOriginTip;
	private TextView mTvAnalysisStatisticsPersonage;
	private TextView mTvAnalysisStatisticsPersonageTip;
	private TextView mTvAnalysisStatisticsAll;
	private TextView mTvAnalysisStatisticsAllTip;
	private TextView mTvAnalysisStatisticsTip;
	private TextView mTvAnalysisVideo;
	private TextView mTvSolutionKeypoint;
	private TextView mTvSolutionKeypointTip;
	private TextView mCheckedTextEditNote;
	private TextView mLabelSolutionNote;
	private TextView mTvQuestionType;
	private TextView mTvQuestionContent;
	private TextView mTvQuestionOrigin;
	private TextView mTvQuestinoStemContent;
	private LinearLayout mLinearLayoutMaterial;
	private LinearLayout mContainerTypeView;
	private LinearLayout mDescriptionStemContentView;
	private LinearLayout mQestionContentImages;
	private LinearLayout mLinQuestionIntroduceContext;
	private LinearLayout mAnswerDisplayView;
	private LinearLayout mOriginDisplayView;
	private LinearLayout mStatisticsDisplayView;
	private LinearLayout mAnalysisContentDisplayView;
	private LinearLayout mAnalysisContentImages;
	private LinearLayout mAnalysisVideoView;
	private LinearLayout mAnalysisKeypointView;
	private LinearLayout mAnalysisNoteView;
	private LinearLayout mDescriptionContentView;
	private LinearLayout mViewLinMaterial;
	private LinearLayout mLinList;
	private Button mPackUp;
	private ScrollView mScrollViewMaterial;
	private TextView mLabelSolutionAnswer;
	private TextView mTvQuestionDesType;
	private TextView mTvQuestionDesContent;
	private View mDividerContent;
	private View mViewDivider1;
	private View mViewDivider2;
	private View mViewDivider3;
	private View mViewDivider4;
	private View mViewDivider5;
	private View mViewDivider6;
	private View mViewDivider7;
	private View mViewDivider8;
	private TextView mTvMaterialContent;
	private LinearLayout mQuestionIntroduceContentView;
	private LinearLayout mQuestionIntroduceImages;
	private TextView mTvQuestionIntroduceContent;
	/**
	 * Base for the ids of content images. For question id 7, the third image (i = 2) gets id 1000
	 * + 7 + 2 = 1009.
	 */
	private final int mContentImageIDdefault = 1000;
	private TextView mTextNoteContent;
	private LinearLayout mContainImages;
	/**
	 * Screen width in pixels, read once in the Activity constructor. addPicView scales note images
	 * to this width.
	 */
	private int view_width;
	private int BgtvQuestionType;
	private int TypefaceColorRightAnswer;
	private int TypefaceColorUserAnswer;
	private int TypefaceColorLabel;
	private int TypefaceColorType;
	private int TypefaceColorOrigin;
	private int TypefaceColorPapers;
	private int TypefaceColorNote;
	private int BgContainerAllView;
	private int BgViewDivider;
	private int BgMaterial;
	private int BgDevider;
	private int BgAnalysisVideo;
	private int BgKeypoint;
	private int TypefaceColorKeypoint;
	private ExamSitesDialog mExamSitesDialog;
	private int TypefaceColorAnalysisShow;
	private TextView mTvAnalysisShow;
	private Drawable AnalysisShowDrawable;
	private LinearLayout mViewAnalysisShow;
	/**
	 * Set by initQuestionContentView from the question type id, before any other section is built.
	 * The answer rows, the choice list and refreshPicViews all branch on it.
	 */
	private boolean isMainType = false;
	private Handler mHandler;
	/**
	 * Fully open height of the material bar in pixels. mViewHightCach below holds the current
	 * height. It is volatile because the animation threads read it in their loop conditions while
	 * the main-thread Handler writes it.
	 */
	private int mViewHight;
	private volatile int mViewHightCach;
	private int mBulking = 10;
	private View mView;
	private int mPosition;
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;

	/**
	 * Captures the Activity, which later code needs for its window manager and for
	 * overridePendingTransition, and records the display width for note images.
	 */
	public DisplayAnalysisView(Activity context) {
		super(context);
		mContext = context;
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		view_width = mDisplayMetrics.widthPixels;
	}

	/**
	 * These constructors set neither mContext nor view_width, so they leave the view unusable for
	 * initview.
	 */
	public DisplayAnalysisView(Context context) {
		super(context);
	}

	public DisplayAnalysisView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisplayAnalysisView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Entry point. It stores the data, creates the UI Handler on the calling thread and an
	 * exam-point dialog, inflates the layout, locates every section container, and then fills them
	 * through setUI. position is only forwarded to the note editor.
	 */
	public void initview(HashMap<String, Object> hashMap,
			List<PaperXiaoTiInfo> paperXiaoTiInfoList,
			PaperXiaoTiInfo paperXiaoTiInfo, int position) {
		this.mPaperXiaoTiInfo = paperXiaoTiInfo;
		mHashMap = hashMap;
		mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		mPosition = position;
		mHandler = new Handler();
		mExamSitesDialog = new ExamSitesDialog(mContext);
		// Clears earlier content, so calling initview again on a reused view replaces the page
		// instead of stacking a second one.
		removeAllViews();
		mView = LayoutInflater.from(mContext).inflate(
				R.layout.view_display_analysis, null);
		mContainerAllView = (LinearLayout) mView
				.findViewById(R.id.container_all);
		mContainerTypeView = (LinearLayout) mView.findViewById(R.id.type_view);

		mDescriptionStemContentView = (LinearLayout) mView
				.findViewById(R.id.deDescription_stemContent_view);
		mQuestionIntroduceContentView = (LinearLayout) mView
				.findViewById(R.id.question_introduce_content_view);
		mQuestionIntroduceImages = (LinearLayout) mView
				.findViewById(R.id.question_introduce_images);
		mQestionContentImages = (LinearLayout) mView
				.findViewById(R.id.question_content_images);
		mDescriptionContentView = (LinearLayout) mView
				.findViewById(R.id.deDescription_content_view);
		mLinList = (LinearLayout) mView.findViewById(R.id.lin_list);
		mAnswerDisplayView = (LinearLayout) mView
				.findViewById(R.id.answer_display_view);
		mOriginDisplayView = (LinearLayout) mView
				.findViewById(R.id.origin_display_view);
		mStatisticsDisplayView = (LinearLayout) mView
				.findViewById(R.id.statistics_display_view);
		mAnalysisContentDisplayView = (LinearLayout) mView
				.findViewById(R.id.analysis_content_display_view);
		mAnalysisContentImages = (LinearLayout) mView
				.findViewById(R.id.analysis_content_images);

		mAnalysisVideoView = (LinearLayout) mView
				.findViewById(R.id.analysis_video_view);
		mAnalysisKeypointView = (LinearLayout) mView
				.findViewById(R.id.analysis_keypoint_view);
		mAnalysisNoteView = (LinearLayout) mView
				.findViewById(R.id.analysis_note_view);
		mViewLinMaterial = (LinearLayout) mView
				.findViewById(R.id.view_lin_material);
		mViewAnalysisShow = (LinearLayout) mView
				.findViewById(R.id.view_analysis_show);
		mViewDivider1 = mView.findViewById(R.id.view_divider1);
		mViewDivider2 = mView.findViewById(R.id.view_divider2);
		mViewDivider3 = mView.findViewById(R.id.view_divider3);
		mViewDivider4 = mView.findViewById(R.id.view_divider4);
		mViewDivider5 = mView.findViewById(R.id.view_divider5);
		mViewDivider6 = mView.findViewById(R.id.view_divider6);
		mViewDivider7 = mView.findViewById(R.id.view_divider7);
		mViewDivider8 = mView.findViewById(R.id.view_divider8);
		addView(mView);
		setUI();
	}

	private void setUI() {
		// With no question info, the inflated layout stays empty.
		if (mPaperXiaoTiInfo != null) {
			// Description entries show only a title and a description. Dividers 2 to 8 are hidden,
			// and divider 1 stays.
			if (mPaperXiaoTiInfo.isIsDeDescription()) {
				setViewDividerGone();
				initDescriptionView();
			} else {
				// The order matters here. This header step sets isMainType and may turn on the
				// error flag, and the answer view and initAnalysisShow read both. The stem step
				// stores strContent and the image scales used later by refreshPicViews.
				// initViewAnalysisShow must create mTvAnalysisShow before initAnalysisShow toggles
				// it.
				initQuestionContentView();// 试题头
				initQuestionContent();// 材料题干
				initQuestionContentImageView();// 材料题干图片
				initQuestionStemContent();// 大题题干
				initQuestionStemContentImageView();// 大题题干图片
				initViewAnalysisShow();// 小题分析显示
				initAnswerDisplayView();// 正确答案解析
				initOriginDisplayView();// 试题来源
				initStatisticsDisplayView();// 试题的统计结果
				initAnalysisContentDisplayView();// 试题答案
				initAnalysisContentImagesView();// 试题答案图片
				initAnalysisVideoView();// 试题配套视频
				initAnalysisKeypointView();// 试题考点
				initAnalysisNoteView();// 试题笔记
				initMaterialViewShow();// 材料部分
				initAnalysisShow();// 错题纠错处理
			}
		}

	}

	/**
	 * 小题收缩在bar
	 */
	private void initViewAnalysisShow() {
		// Adds the screen-wide bar that stands in for the collapsed analysis. Tapping it clears
		// the error flag on the shared question object and re-runs initAnalysisShow, which expands
		// the sections. The flag stays cleared on that object for any later rebuild.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_show, null);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int screenWidth = mDisplayMetrics.widthPixels;
		view.setLayoutParams(new LayoutParams(screenWidth, LayoutParams.WRAP_CONTENT));
		mTvAnalysisShow = (TextView) view.findViewById(R.id.tv_analysis_show);
		mViewAnalysisShow.addView(view);
		mTvAnalysisShow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mPaperXiaoTiInfo.setErroAnalysis(false);
				initAnalysisShow();
			}
		});
	}

	/**
	 * 显示小题解析
	 */
	protected void resetAnalysisShow() {
		// Shows every analysis section and hides the bar. For choice questions the option list is
		// rebuilt, and because the error flag is now false, SignQuestionAnswer marks the correct
		// options.
		mAnswerDisplayView.setVisibility(View.VISIBLE);
		mOriginDisplayView.setVisibility(View.VISIBLE);
		mStatisticsDisplayView.setVisibility(View.VISIBLE);
		mAnalysisContentDisplayView.setVisibility(View.VISIBLE);
		mAnalysisContentImages.setVisibility(View.VISIBLE);
		mAnalysisVideoView.setVisibility(View.VISIBLE);
		mAnalysisKeypointView.setVisibility(View.VISIBLE);
		mAnalysisNoteView.setVisibility(View.VISIBLE);
		mViewDivider2.setVisibility(View.VISIBLE);
		mTvAnalysisShow.setVisibility(View.GONE);
		if (!isMainType) {
			refreshChoiceAnalysisAnser();
		}
	}

	/**
	 * 更新选择题的正确答案，如果是错题，不显示正确答案;
	 */
	@SuppressWarnings("unchecked")
	private void refreshChoiceAnalysisAnser() {
		// Like initChoiceAnswerList, a question without a key_value list in the map shows no
		// options.
		List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap
				.get("key_value" + mPaperXiaoTiInfo.toString());
		if (paperQuestionList == null) {
			return;
		}
		// The selection flags are set on the data before the child views are built, so each option
		// view is created with its final state.
		SignQuestionAnswer(paperQuestionList);
		// Removes the previous option views, so repeated refreshes do not duplicate the list.
		mLinList.removeAllViews();
		for (int i = 0; i < paperQuestionList.size(); i++) {
			ChoiceAnalysisAnswerView child = new ChoiceAnalysisAnswerView(
					mContext, paperQuestionList.get(i));
			child.setClickable(true);
			mLinList.addView(child);
		}
	}

	/**
	 * 隐藏小题解析
	 */
	protected void resetAnalysisGone() {
		// Mirror of resetAnalysisShow. The sections are hidden and the bar is shown. For choice
		// questions the rebuilt list has every option unselected, because SignQuestionAnswer skips
		// marking while the error flag is set.
		mAnswerDisplayView.setVisibility(View.GONE);
		mOriginDisplayView.setVisibility(View.GONE);
		mStatisticsDisplayView.setVisibility(View.GONE);
		mAnalysisContentDisplayView.setVisibility(View.GONE);
		mAnalysisContentImages.setVisibility(View.GONE);
		mAnalysisVideoView.setVisibility(View.GONE);
		mAnalysisKeypointView.setVisibility(View.GONE);
		mAnalysisNoteView.setVisibility(View.GONE);
		mViewDivider2.setVisibility(View.GONE);
		mTvAnalysisShow.setVisibility(View.VISIBLE);
		if (!isMainType) {
			refreshChoiceAnalysisAnser();
		}
	}

	/**
	 * 错题纠错，处理小题收缩
	 */
	private void initAnalysisShow() {
		// The flag lives on the question object, not on this view. Its value from an earlier page,
		// from the ExamType check or from the bar tap decides the state.
		if (mPaperXiaoTiInfo.isErroAnalysis()) {
			resetAnalysisGone();
		} else {
			resetAnalysisShow();
		}
	}

	/**
	 * 隐藏大题中间的分隔
	 */
	private void setViewDividerGone() {
		mViewDivider2.setVisibility(View.GONE);
		mViewDivider3.setVisibility(View.GONE);
		mViewDivider4.setVisibility(View.GONE);
		mViewDivider5.setVisibility(View.GONE);
		mViewDivider6.setVisibility(View.GONE);
		mViewDivider7.setVisibility(View.GONE);
		mViewDivider8.setVisibility(View.GONE);
	}

	/**
	 * 在大题头部显示题目描述信息
	 */
	private void initDescriptionView() {
		// Fills only the title and description text for a description entry. The other sections
		// stay empty, and refreshModeUI's description branch touches only these two TextViews.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_question_description, null);
		mTvQuestionDesType = (TextView) view
				.findViewById(R.id.tv_description_type);
		mTvQuestionDesContent = (TextView) view
				.findViewById(R.id.tv_description_content);
		mTvQuestionDesType.setText(mPaperXiaoTiInfo.getQuestionTitle());
		mTvQuestionDesContent.setText(mPaperXiaoTiInfo
				.getQuestionDescription());
		mDescriptionContentView.addView(view);
	}

	/**
	 * 在大题头部显示题目类型信息,大题类型:选择题，多选题...
	 */
	private void initQuestionContentView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_question_type, null);
		mTvQuestionType = (TextView) view.findViewById(R.id.tv_question_type);
		mTvQuestionOrigin = (TextView) view
				.findViewById(R.id.tv_question_origin);
		mTvQuestionContent = (TextView) view
				.findViewById(R.id.tv_question_content);
		mTvQuestionType.setText(Utils.getStrQuestionTyple(mPaperXiaoTiInfo
				.getQuestionTypeId()));
		// Type id 50 sets isMainType, any other type clears it. It hides the user-answer rows and
		// the choice list, and lets the right answer carry inline images.
		isMainType = mPaperXiaoTiInfo.getQuestionTypeId() == 50;

		mTvQuestionOrigin.setText(mPaperXiaoTiInfo.getRealPaperName());
		mTvQuestionContent.setText(Html.fromHtml(mPaperXiaoTiInfo
				.getFormatContent()));
		mContainerTypeView.addView(view);
		// The map must hold an Integer under "ExamType", because a missing value fails when
		// unboxed. Exam type 10 starts every question in error-analysis mode, with the analysis
		// collapsed behind the bar.
		if ((Integer) mHashMap.get("ExamType") == 10) {
			mPaperXiaoTiInfo.setErroAnalysis(true);

		}
	}

	/**
	 * 在大题部分显示材料文字题干
	 */
	@SuppressWarnings("unchecked")
	private void initQuestionContent() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_question_introduce_content, null);
		mTvQuestionIntroduceContent = (TextView) view
				.findViewById(R.id.tv_question_introduce_content);
		mLinQuestionIntroduceContext = (LinearLayout) view
				.findViewById(R.id.lin_question_introduce_context);
		// Context id 0 means the question has no shared material. A missing map entry also leaves
		// the section out. mLinQuestionIntroduceContext is assigned either way, for later
		// recolouring.
		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
					.get("context_questions"
							+ mPaperXiaoTiInfo.getContextQuestionId());
			if (contextQuestionsInfo != null) {
				mTvQuestionIntroduceContent.setText(Html
						.fromHtml(contextQuestionsInfo.getFormatContent()));
				mQuestionIntroduceContentView.addView(view);
			}
		}
	}

	/**
	 * 在大题部分显示材料题干中的图片
	 */
	@SuppressWarnings("unchecked")
	private void initQuestionContentImageView() {
		// Uses the same material lookup as initQuestionContent. It adds the material's images
		// under the material text.
		if (mPaperXiaoTiInfo.getContextQuestionId() != 0) {
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
					.get("context_questions"
							+ mPaperXiaoTiInfo.getContextQuestionId());
			if (contextQuestionsInfo != null) {
				resetImageViews(contextQuestionsInfo.getFormatImages(),
						mQuestionIntroduceImages);
			}
		}

	}

	/**
	 * 在大题部分显示题干中的文字
	 */
	private void initQuestionStemContent() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_question_stem_content, null);
		mTvQuestinoStemContent = (TextView) view
				.findViewById(R.id.tv_questino_stem_content);

		// The stem HTML is only stored here. refreshPicViews puts it on mTvQuestinoStemContent
		// later, because inline images need the two-pass rendering done there.
		strContent = mPaperXiaoTiInfo.getFormatContent();
		if (mPaperXiaoTiInfo.getContextQuestionId() == 0) {// 大题题干
			// Turns both the opening and the closing span tags into underline tags. For example,
			// "<span>x</span>" becomes "<u>x</u>", which Html.fromHtml renders as underlined text.
			strContent = strContent.replace("span>", "u>");
		} else {// 小题题干
			// Order number 3 gives "3.&nbsp;" plus the type name in blue. "<p>" tags are dropped
			// so the prefix and the text stay on one line.
			strContent = "<font color='#1C85BA'>"
					+ mPaperXiaoTiInfo.getOrderNumber()
					+ ".&nbsp;"
					+ Utils.getStrQuestionTyple(mPaperXiaoTiInfo
							.getQuestionTypeId()) + "</font>"
					+ strContent.replace("<p>", ""); // 给小题加上前缀
		}
		// Both factors multiply the "width|height" given in an image source when getNullDrawable
		// sizes inline pictures. refreshModeUI recomputes scaleFace after a text-size change, and
		// scaleScreen is computed only here.
		scaleFace = Utils.getPicFaceSize(ConfigExam.TypeMemberSize);
		scaleScreen = Utils.getPicSizeByScreen((UiUtil
				.getScreenWidth(mContext)));
		mDescriptionStemContentView.addView(view);
	}

	/**
	 * 在大题部分显示题干中图片
	 */
	private void initQuestionStemContentImageView() {

		resetImageViews(mPaperXiaoTiInfo.getFormatImages(),
				mQestionContentImages);
	}

	/**
	 * Appends one ImageView per URL to the given container. Each shows a placeholder until the
	 * shared image loader fills it, and opens a preview with its URL when tapped. A null or empty
	 * list adds nothing.
	 */
	private void resetImageViews(List<String> imageList,
			LinearLayout qestionContentImages) {
		if (imageList == null || imageList.size() == 0) {
			return;
		}
		for (int i = 0; i < imageList.size(); i++) {
			// Captured as final per iteration, so each click listener previews its own image.
			final String url = imageList.get(i);
			ImageView imageView = new ImageView(mContext);
			imageView.setTag(i);
			LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
					new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
			lParams.bottomMargin = 10;
			lParams.leftMargin = 10;
			lParams.rightMargin = 10;
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(lParams);
			imageView.setImageResource(R.drawable.data_empty_dip);
			imageView
					.setId(mContentImageIDdefault + mPaperXiaoTiInfo.getQuestionId()
							+ i);
			ExamApplication.imageLoader.displayImage(url, imageView,
					Utils.options);
			qestionContentImages.addView(imageView);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("previewURL", url);
					IntentUtil.startPreviewPictureActivity(mContext, bundle);
				}
			});
		}
	}

	/**
	 * dp转换为px
	 */
	public static int dip2px(Context context, float dpValue) {
		// Rounds to the nearest pixel. At density 2.0, 120 dp gives 240.5 and becomes 240. At
		// density 1.5, 3 dp gives 5.0 and becomes 5.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 获取statusHeight
	 */
	public int getStatusBarHeight() {
		// Reads the platform's internal status_bar_height dimension through reflection. Any
		// failure while looking it up or resolving it is printed, and 0 is returned, so callers
		// then subtract nothing.
		int statusBarHeight = 0;
		try {
			Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
			Object dimens = dimenClass.newInstance();
			Field field = dimenClass.getField("status_bar_height");
			int resourceId = Integer.parseInt(field.get(dimens).toString());
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return statusBarHeight;
	}

	private float scaleFace;

	private float scaleScreen;

	private String strContent;

	/**
	 * 材料部分显示
	 */
	@SuppressWarnings("unchecked")
	private void initMaterialViewShow() {
		// Builds the pull-down material bar. It only does so for a question with context material
		// present in the map. The other material fields stay null otherwise, which is why
		// refreshModeUI checks mTvMaterialContent.
		if (mPaperXiaoTiInfo.getContextQuestionId() == 0) {
			return;
		}
		ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap
				.get("context_questions"
						+ mPaperXiaoTiInfo.getContextQuestionId());
		if (contextQuestionsInfo == null) {
			return;
		}
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_material_bar, null);
		mTvMaterialContent = (TextView) view
				.findViewById(R.id.tv_material_content);
		mScrollViewMaterial = (ScrollView) view
				.findViewById(R.id.scrollView_material);
		mPackUp = (Button) view.findViewById(R.id.pack_up);
		// The touch listener reads mGestureDetector when a touch arrives, so assigning it a few
		// lines below is enough.
		mPackUp.setOnTouchListener(cBtnOnTouchListener);
		mDividerContent = view.findViewById(R.id.divider_content);
		mLinearLayoutMaterial = (LinearLayout) view
				.findViewById(R.id.linearLayout_material);
		resetImageViews(contextQuestionsInfo.getFormatImages(),
				mLinearLayoutMaterial);

		mPackUp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the closed bar only shows a hint toast. Opening and closing come from
				// the gesture callbacks.
				if (mViewHightCach == 0) {
					Toast.makeText(mContext, "拉一下试试呗~~", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		mGestureDetector = new GestureDetector(new CGestureDetector());
		mGestureDetector.setIsLongpressEnabled(false);
		mTvMaterialContent.setText(Html.fromHtml(contextQuestionsInfo
				.getFormatContent()));
		mViewLinMaterial.setVisibility(View.VISIBLE);
		int height = getStatusBarHeight();
		int height1 = dip2px(mContext, 120.0f);
		int height2 = dip2px(mContext, 60.0f);
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		mContext.getWindowManager().getDefaultDisplay()
				.getMetrics(mDisplayMetrics);
		int screenHeight = mDisplayMetrics.heightPixels;
		// The open height leaves room for the status bar plus 120 dp and 60 dp. On a
		// 1920-pixel-tall screen at density 3 with a 75-pixel status bar, it is 1920 − 75 − 360 −
		// 180 = 1305.
		mViewHight = screenHeight - height - height1 - height2;
		mViewHightCach = mViewHight;
		// Starting the current height at the full height and subtracting all of it drives
		// rectMoveHight to 0. The bar therefore starts closed, with its divider hidden.
		rectMoveHight(-mViewHight);
		mViewLinMaterial.addView(view);
	}

	/**
	 * 动画展开材料
	 */
	public void ScroollAnimationDown() {
		// Sets the direction to +5 and starts a thread that posts one step about every millisecond
		// until the bar is fully open. Going from 0 to 1305 takes 261 steps of 5 pixels. Steps
		// queued beyond the top are absorbed by the clamp in rectMoveHight.
		AnimationDx = 5;
		new Thread() {
			public void run() {
				// It stops once the bar is open, or once a fling up has turned the direction.
				while (AnimationDx > 0 && mViewHightCach < mViewHight) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}

			};

		}.start();
	}

	/**
	 * 动画往回收
	 */
	public void ScroollAnimationUp() {
		// Closing counterpart. It sets the direction to -5 and keeps posting steps until the
		// height reaches 0 or an opening animation flips AnimationDx to positive.
		AnimationDx = -5;
		new Thread() {
			public void run() {
				while (AnimationDx < 0 && mViewHightCach > 0) {
					try {
						sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	/**
	 * Created with the view, so it runs on the constructing thread's looper and may touch views.
	 * AnimationDx is shared, so the direction set last by either animation applies to every queued
	 * step, and the animation of the other direction stops.
	 */
	private Handler mMaterialHandlerMaterial = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			rectMoveHight(AnimationDx);
		}
	};

	/**
	 * Signed step for every queued animation message. Its sign is the direction, and it is
	 * volatile because it is written on the UI thread and read by the animation threads.
	 */
	private volatile int AnimationDx = 5;

	/**
	 * 重置显示的高度
	 * 
	 * @param increment
	 *            变化的值
	 */
	private void rectMoveHight(int increment) {
		// Adds the increment and clamps the result to [0, mViewHight]. From a height of 1300 with
		// a full height of 1305, +5 gives 1305 and a further +5 still gives 1305. The divider
		// shows only while the bar has any height, and the scroll view is resized to the clamped
		// height at full display width.
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams layoutParams = mScrollViewMaterial.getLayoutParams();
		mViewHightCach += increment;
		if (mViewHightCach > mViewHight) {
			mViewHightCach = mViewHight;
		} else if (mViewHightCach < 0) {
			mViewHightCach = 0;
		}
		if (mViewHightCach != 0) {
			mDividerContent.setVisibility(View.VISIBLE);
		} else {
			mDividerContent.setVisibility(View.GONE);
		}
		layoutParams.height = mViewHightCach;
		layoutParams.width = width;
		mScrollViewMaterial.setLayoutParams(layoutParams);
	}

	private GestureDetector mGestureDetector;

	class CGestureDetector implements GestureDetector.OnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		/**
		 * 快速滑动展开或收起材料
		 */
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2,
				float velocityX, float velocityY) {
			// Positive when the finger moved up. A drag down of more than 10 pixels opens the bar,
			// a drag up of more than 10 pixels closes it, and anything within ±10 pixels is
			// ignored.
			int DyonFling = (int) (e1.getY() - e2.getY());
			Log.v("onFling", "DyonFling = " + DyonFling);
			if (DyonFling < -10) {
				ScroollAnimationDown();
			} else if (DyonFling > 10) {
				ScroollAnimationUp();
			}

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		/**
		 * 触屏滚动
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Uses the total displacement since the down event, not the per-callback distanceY.
			// Each scroll callback therefore adds the whole drag so far: drag moves of 20 and then
			// 40 pixels downward add 20 and then 40.
			int dy = -(int) (e1.getY() - e2.getY());
			Log.v("postDelayed0", "dy == " + dy);
			rectMoveHight(dy);
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

	}

	private OnTouchListener cBtnOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	};

	/**
	 * 初始化单选题和多选题解析
	 */
	@SuppressWarnings("unchecked")
	private void initChoiceAnswerList() {
		// Same construction as refreshChoiceAnalysisAnser. It is reached from refreshPicViews and
		// refreshChoice, and only for non-main question types.
		List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap
				.get("key_value" + mPaperXiaoTiInfo.toString());
		if (paperQuestionList == null) {
			return;
		}
		SignQuestionAnswer(paperQuestionList);
		mLinList.removeAllViews();
		for (int i = 0; i < paperQuestionList.size(); i++) {
			ChoiceAnalysisAnswerView child = new ChoiceAnalysisAnswerView(
					mContext, paperQuestionList.get(i));
			child.setClickable(true);
			mLinList.addView(child);
		}
	}

	/**
	 * 标记数据
	 * 
	 * @param paperQuestionList
	 */
	@SuppressWarnings("unchecked")
	private void SignQuestionAnswer(
			List<PaperQuestionKeyValueInfo> paperQuestionList) {
		// Selection marks show the correct options. With answers ["B","D"] and options A to D, B
		// and D end up selected. In error mode every option is left unselected. Without a
		// "questions_answer" entry, the flags are not touched.
		if (paperQuestionList == null) {
			return;
		}
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		if (paperQuestionsAnswerInfo != null) {
			for (int i = 0; i < paperQuestionList.size(); i++) {
				PaperQuestionKeyValueInfo paperQuestionKeyValueInfo = paperQuestionList
						.get(i);
				paperQuestionKeyValueInfo.setSlelected(false);

				if (mPaperXiaoTiInfo.isErroAnalysis()) {
					continue;
				}
				if (paperQuestionsAnswerInfo == null) {
					return;
				}
				List<String> answersList = paperQuestionsAnswerInfo
						.getAnswerArray();
				if (answersList == null) {
					return;
				}
				if (answersList.contains(paperQuestionKeyValueInfo.getKey())) {
					paperQuestionKeyValueInfo.setSlelected(true);
				}
			}
		}
	}

	/**
	 * 答案信息， 正确答案 /用户答案
	 */
	@SuppressWarnings("unchecked")
	private void initAnswerDisplayView() {
		// Builds the right-answer and user-answer rows. Only the user answer is written here. The
		// right answer is joined into strRightAnswer and written by refreshPicViews, because it
		// may contain inline images.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_answer_result, null);
		mLabelSolutionAnswer = (TextView) view
				.findViewById(R.id.label_solution_answer);
		mTvRightAnswerResultTip = (TextView) view
				.findViewById(R.id.tv_right_answer_result_tip);
		mTvRightAnswerResult = (TextView) view
				.findViewById(R.id.tv_right_answer_result);
		mTvUserAnswerResultTip = (TextView) view
				.findViewById(R.id.tv_user_answer_result_tip);
		mTvUserAnswerResult = (TextView) view
				.findViewById(R.id.tv_user_answer_result);
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		// The right-answer entry is required here. Answers are joined with no separator, e.g.
		// ["A", "C"] gives "AC". strRightAnswer reaches the screen only through refreshPicViews.
		List<String> strRightAnswerList = paperQuestionsAnswerInfo
				.getAnswerArray();
		StringBuffer strBuffer = new StringBuffer();
		for (int i = 0; i < strRightAnswerList.size(); i++) {
			strBuffer.append(strRightAnswerList.get(i));

		}
		strRightAnswer = strBuffer.toString();
		String strAnswerTip;

		PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo = (PapersAnalysisUserAnswerInfo) mHashMap
				.get("analysis__UserAnswer"
						+ mPaperXiaoTiInfo.getQuestionId());
		// Reset on every build, so a question without a wrong user answer shows an empty answer
		// text.
		strAnswer = "";
		if (papersAnalysisUserAnswerInfo == null) {

			// No recorded user answer gives the "empty" tip and no answer text.
			strAnswerTip = mContext.getString(R.string.user_answer_result_empty);
		} else {
			int state = papersAnalysisUserAnswerInfo.getIsState();
			// State 0 shows the user's own answer. Any other state shows the "right" tip, and
			// strAnswer stays "".
			if (state == 0) {
				strAnswerTip = mContext
						.getString(R.string.user_answer_result_tip);
				strAnswer = papersAnalysisUserAnswerInfo.getUserAnswer();
			} else {
				strAnswerTip = mContext
						.getString(R.string.user_answer_result_right);

			}
		}
		// Main-type questions hide both tips and the user answer. Only the right-answer text
		// remains in that row.
		if (!isMainType) {
			mTvUserAnswerResultTip.setText(strAnswerTip);
			mTvUserAnswerResultTip.setVisibility(View.VISIBLE);
			mTvUserAnswerResult.setVisibility(View.VISIBLE);
			mTvRightAnswerResultTip.setVisibility(View.VISIBLE);
			mTvUserAnswerResult.setText(strAnswer);
		} else {
			mTvRightAnswerResultTip.setVisibility(View.GONE);
			mTvUserAnswerResultTip.setVisibility(View.GONE);
			mTvUserAnswerResult.setVisibility(View.GONE);
		}
		mAnswerDisplayView.addView(view);

	}

	/**
	 * 试题来源
	 */
	private void initOriginDisplayView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_origin, null);
		mTvAnalysisOriginTip = (TextView) view
				.findViewById(R.id.tv_analysis_origin_tip);
		mTvAnalysisOrigin = (TextView) view
				.findViewById(R.id.tv_analysis_origin);

		mTvAnalysisOrigin.setText(mPaperXiaoTiInfo.getRealPaperName());
		mOriginDisplayView.addView(view);
	}

	/**
	 * 试题统计信息
	 */
	private void initStatisticsDisplayView() {
		// The statistics view is attached before the data is checked. A missing entry hides the
		// whole section, not just its text.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_statistics, null);
		mTvAnalysisStatisticsTip = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_tip);
		mTvAnalysisStatisticsPersonageTip = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_personage_tip);
		mTvAnalysisStatisticsPersonage = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_personage);
		mTvAnalysisStatisticsAllTip = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_all_tip);
		mTvAnalysisStatisticsAll = (TextView) view
				.findViewById(R.id.tv_analysis_statistics_all);
		LinearLayout analysisStatisticsAllLin = (LinearLayout) view
				.findViewById(R.id.analysis_statistics_all_lin);
		mStatisticsDisplayView.addView(view);
		PapersAnalysisStatisticInfo papersAnalysisStatisticInfo = (PapersAnalysisStatisticInfo) mHashMap
				.get("analysis__Statistics"
						+ mPaperXiaoTiInfo.getQuestionId());
		if (papersAnalysisStatisticInfo == null) {
			mStatisticsDisplayView.setVisibility(View.GONE);
		} else {
			mStatisticsDisplayView.setVisibility(View.VISIBLE);

			// For type 10 with an empty error item, or for a question with no attempts at all, the
			// total-statistics row is hidden. The personal line still shows.
			if (mPaperXiaoTiInfo.getQuestionTypeId() == 10
					&& papersAnalysisStatisticInfo.getErrorItem().equals("")) {
				analysisStatisticsAllLin.setVisibility(View.GONE);
			}
			if (papersAnalysisStatisticInfo.getTotalCount() == 0) {
				analysisStatisticsAllLin.setVisibility(View.GONE);// 完全没有被做过

			}

			String strAnalysisStatisticsPersonage = String.format(
					mContext.getString(R.string.tv_analysis_statistics_personage),
					(papersAnalysisStatisticInfo.getAnswerCount()),
					(papersAnalysisStatisticInfo.getAnswerErrorCount()));
			String StrAnalysisStatisticsAll;
			// The percentage works out to rightCount × 100 / total, truncated. With 7 right out of
			// 9, 0.7 / 9 × 1000 = 77.7, so the text is "77%". Math.max keeps a total of 0 from
			// dividing by zero. Type 20 uses a format without the error-item argument.
			if (mPaperXiaoTiInfo.getQuestionTypeId() == 20) {
				StrAnalysisStatisticsAll = String.format(
						mContext.getString(R.string.tv_analysis_statistics__duoxuan_all),//多选中可能存在0错误项
						papersAnalysisStatisticInfo.getTotalCount(),
						(int) (papersAnalysisStatisticInfo.getRightCount() * 0.1
								/ Math.max(1, papersAnalysisStatisticInfo
										.getTotalCount()) * 1000)
								+ "%");
			} else {
				StrAnalysisStatisticsAll = String.format(mContext
						.getString(R.string.tv_analysis_statistics_all),
						papersAnalysisStatisticInfo.getTotalCount(),
						(int) (papersAnalysisStatisticInfo.getRightCount() * 0.1
								/ Math.max(1, papersAnalysisStatisticInfo
										.getTotalCount()) * 1000)
								+ "%",
						papersAnalysisStatisticInfo.getErrorItem());
							}
			mTvAnalysisStatisticsPersonage
					.setText(strAnalysisStatisticsPersonage);
			mTvAnalysisStatisticsAll.setText(StrAnalysisStatisticsAll);
						}
					}

	/**
	 * 试题正解
	 */
	@SuppressWarnings("unchecked")
	private void initAnalysisContentDisplayView() {
		// The explanation view is attached only when an answer entry exists. The TextView fields
		// are assigned either way, so refreshModeUI can still style them.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_content, null);
		mTvAnalysisContentTip = (TextView) view
				.findViewById(R.id.tv_analysis_content_tip);
		mTvAnalysisContent = (TextView) view
				.findViewById(R.id.tv_analysis_content);
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		if (paperQuestionsAnswerInfo != null) {
			mTvAnalysisContent.setText(Html.fromHtml(paperQuestionsAnswerInfo
					.getFormatContent()));
			mAnalysisContentDisplayView.addView(view);
				}
			}

	/**
	 * 试题正解图片
	 */
	@SuppressWarnings("unchecked")
	private void initAnalysisContentImagesView() {
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());

		if (paperQuestionsAnswerInfo != null) {
			List<String> imageList = paperQuestionsAnswerInfo.getFormatImages();
			if (imageList == null || imageList.size() == 0) {
				return;
			}
			resetImageViews(imageList, mAnalysisContentImages);
		}
	}

	/**
	 * 试题配套视频
	 */
	@SuppressWarnings("unchecked")
	private void initAnalysisVideoView() {
		// The video row is attached only when the answer entry has a non-empty video id. When it
		// is left detached, its click listener is unreachable. A tap records an analytics event
		// before launching the player with the id.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_video, null);
		mTvAnalysisVideo = (TextView) view
				.findViewById(R.id.tv_analysis_video);
		final PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = (PaperQuestionsAnswerInfo) mHashMap
				.get("questions_answer" + mPaperXiaoTiInfo.toString());
		if (paperQuestionsAnswerInfo != null
				&& !paperQuestionsAnswerInfo.getVId().equals("")) {
			mAnalysisVideoView.addView(view);
			}
		mTvAnalysisVideo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("vid", paperQuestionsAnswerInfo.getVId());
				bundle.putString("uid", "YOUR_VIDEO_UID");
				MobclickAgent.onEvent(mContext, "VideoParse");
				IntentUtil.startPalyerActivity(mContext, bundle);
			}
		});
					}

	/**
	 * 试题考点
	 */
	@SuppressWarnings("unchecked")
	private void initAnalysisKeypointView() {
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_keypoint, null);
		LinearLayout linSolutionKeypoint = (LinearLayout) view
				.findViewById(R.id.lin_solution_keypoint);
		mTvSolutionKeypointTip = (TextView) view
				.findViewById(R.id.tv_solution_keypoint_tip);
		mTvSolutionKeypoint = (TextView) view
				.findViewById(R.id.tv_solution_keypoint);
		// The inflated view is attached only when exam points exist. A null or empty list hides
		// the row, and the view is never added.
		final List<PaperExamSitesInfo> PaperExamSitesInfoList = (List<PaperExamSitesInfo>) mHashMap
				.get("exam_sites" + mPaperXiaoTiInfo.toString());

		if (PaperExamSitesInfoList == null) {
			linSolutionKeypoint.setVisibility(View.GONE);
		} else if (PaperExamSitesInfoList.size() == 0) {
			linSolutionKeypoint.setVisibility(View.GONE);
	} else {
			final PaperExamSitesInfo paperExamSitesInfo = PaperExamSitesInfoList
					.get(PaperExamSitesInfoList.size() - 1);
			// The row shows the last entry's name. Tapping it joins all names with ">", so
			// ["Algebra","Functions","Domain"] gives "Algebra>Functions>Domain". After the loop,
			// paperExamSitesInfo is the last entry, and its frequency sets the dialog rating. The
			// dialog is read from the field at click time, so the one recreated by resetMode is
			// used.
			mTvSolutionKeypoint.setText(paperExamSitesInfo.getExamSiteName());
			mTvSolutionKeypoint.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					StringBuffer strBuffer = new StringBuffer();
					PaperExamSitesInfo paperExamSitesInfo = null;
					for (int i = 0; i < PaperExamSitesInfoList.size(); i++) {
						paperExamSitesInfo = PaperExamSitesInfoList.get(i);
						strBuffer.append(paperExamSitesInfo.getExamSiteName());
						if (i != PaperExamSitesInfoList.size() - 1) {
							strBuffer.append(">");
				}
					}
					mExamSitesDialog.setKaoDianText(strBuffer.toString());
					mExamSitesDialog.setRating(paperExamSitesInfo
							.getExamFrequency());
					mExamSitesDialog.show();

				}
			});
			mAnalysisKeypointView.addView(view);
			}
	}

	private void initAnalysisNoteView() {
		// Clears any earlier note view and resets the image path lists before the remark is read.
		mAnalysisNoteView.removeAllViews();
		listUrls = new ArrayList<String>();
		listIds = new ArrayList<Integer>();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_analysis_note, null);
		mLabelSolutionNote = (TextView) view
				.findViewById(R.id.label_solution_note);
		mCheckedTextEditNote = (TextView) view
				.findViewById(R.id.checked_yj_black_one_note);
		mTextNoteContent = (TextView) view.findViewById(R.id.yj_gray_one);
		mContainImages = (LinearLayout) view
				.findViewById(R.id.container_image);
		AnalysisRemark();
		mAnalysisNoteView.addView(view);
		mCheckedTextEditNote.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collects what the note editor needs. IsBianJi is true only when a remark already
				// exists, and then the text and both image lists come from that remark at click
				// time. Without a remark, empty text and the lists created at build time are sent.
				Bundle bundle = new Bundle();
				String strNoteContent = "";
				bundle.putBoolean("IsBianJi", false);
				if (mPapersAnalysisUserRemark != null) {
					strNoteContent = mPapersAnalysisUserRemark.getRemark();
					listUrls = mPapersAnalysisUserRemark.getListUrls();
					listIds = mPapersAnalysisUserRemark.getListIds();
					bundle.putBoolean("IsBianJi", true);
				}
				bundle.putString("NoteContent", strNoteContent);

				bundle.putInt("SubjectId", InfoManager.getInstance()
						.getSubjectID());
				bundle.putInt("RealQuestionId", mPaperXiaoTiInfo
						.getRealQuestionId());
				bundle.putInt("QuestionId", mPaperXiaoTiInfo.getQuestionId());
				bundle.putInt("position", mPosition);
				bundle.putSerializable("PapersAnalysisUserRemark",
						mPapersAnalysisUserRemark);
				bundle.putStringArrayList("paths", listUrls);
				bundle.putIntegerArrayList("idpaths", listIds);
				IntentUtil.startNoteEditAcitvity(mContext, bundle);
			}
		});
	}

	private PapersAnalysisUserRemark mPapersAnalysisUserRemark;

	private ArrayList<String> listUrls;

	private ArrayList<Integer> listIds;

	/**
	 * Reads the remark for this question id from the map. With no remark, the note text is hidden
	 * and the button reads "add note". With one, the text and an "edit note" label are shown, and
	 * the image strip is rebuilt from the remark's URLs, which must be a non-null list.
	 */
	private void AnalysisRemark() {
		mPapersAnalysisUserRemark = (PapersAnalysisUserRemark) mHashMap
				.get("analysis__ReMark" + mPaperXiaoTiInfo.getQuestionId());
		if (mPapersAnalysisUserRemark == null) {
			mTextNoteContent.setVisibility(View.GONE);
			mCheckedTextEditNote.setText("添加笔记");
		} else {
			mTextNoteContent.setVisibility(View.VISIBLE);
			mTextNoteContent.setText(mPapersAnalysisUserRemark.getRemark());
			mCheckedTextEditNote.setText("编辑笔记");
			listUrls = mPapersAnalysisUserRemark.getListUrls();
			mContainImages.removeAllViews();
			if (listUrls.size() != 0) {
				for (int i = 0; i < listUrls.size(); i++) {
					addPicView(listUrls.get(i), false);
				}
			}
		}
	}

	/**
	 * Call only after initview. resetMode first picks the day or night resource ids, and then
	 * every existing field is recoloured and resized. The non-description branch expects all
	 * sections to have been built, apart from the optional material bar.
	 */
	public void refreshModeUI() {
		resetMode();
		refreshDivider();
		mContainerAllView.setBackgroundColor(mContext.getResources().getColor(
				BgContainerAllView));
		if (mPaperXiaoTiInfo.isIsDeDescription()) {
			mTvQuestionDesType.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvQuestionDesContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
		} else {
			mTvQuestionType.setTextColor(mContext.getResources().getColor(
					TypefaceColorType));
			mTvQuestionContent.setTextSize(ConfigExam.TypefaceSize);
			mTvQuestionOrigin.setTextColor(mContext.getResources().getColor(
					TypefaceColorOrigin));
			mTvQuestionContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvQuestionIntroduceContent.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			// The material-bar fields are set only when the question has context material.
			// Otherwise they stay null and are skipped.
			if (mTvMaterialContent != null) {
				mTvMaterialContent.setTextSize(ConfigExam.TypefaceSize);
				mTvMaterialContent.setTextColor(mContext.getResources().getColor(
						TypefaceColorPapers));
				mLinearLayoutMaterial.setBackgroundColor(mContext.getResources()
						.getColor(BgMaterial));
				mLinQuestionIntroduceContext.setBackgroundColor(mContext
						.getResources().getColor(BgMaterial));
				mDividerContent.setBackgroundResource(BgDevider);
			}
			mTvRightAnswerResultTip.setTextSize(ConfigExam.TypefaceSize);
			mTvUserAnswerResultTip.setTextSize(ConfigExam.TypefaceSize);
			mTvRightAnswerResult.setTextSize(ConfigExam.TypefaceSize);
			mTvUserAnswerResult.setTextSize(ConfigExam.TypefaceSize);
			mTvQuestionIntroduceContent.setTextSize(ConfigExam.TypefaceSize);
			mTvQuestinoStemContent.setTextSize(ConfigExam.TypefaceSize);
			// Recomputed so that the next refreshPicViews sizes inline images for the current
			// text-size setting.
			scaleFace = Utils.getPicFaceSize(ConfigExam.TypeMemberSize);

			mTvRightAnswerResultTip.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			mTvUserAnswerResultTip.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvRightAnswerResult.setTextColor(mContext.getResources().getColor(
					TypefaceColorRightAnswer));
			mTvUserAnswerResult.setTextColor(mContext.getResources().getColor(
					TypefaceColorUserAnswer));
			mLabelSolutionAnswer.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));
			mTvQuestinoStemContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));

			mTvAnalysisOrigin.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisOrigin.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvAnalysisOriginTip.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));

			mTvAnalysisStatisticsPersonageTip
					.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisStatisticsPersonage.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisStatisticsAllTip.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisStatisticsAll.setTextSize(ConfigExam.TypefaceSize);

			mTvAnalysisStatisticsPersonageTip.setTextColor(mContext
					.getResources().getColor(TypefaceColorPapers));
			mTvAnalysisStatisticsPersonage.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			mTvAnalysisStatisticsAllTip.setTextColor(mContext.getResources()
					.getColor(TypefaceColorPapers));
			mTvAnalysisStatisticsAll.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvAnalysisStatisticsTip.setTextColor(mContext.getResources()
					.getColor(TypefaceColorLabel));

			mTvAnalysisContent.setTextSize(ConfigExam.TypefaceSize);
			mTvAnalysisContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mTvAnalysisContentTip.setTextColor(mContext.getResources()
					.getColor(TypefaceColorLabel));

			mTvAnalysisVideo.setBackgroundResource(BgAnalysisVideo);

			mTvSolutionKeypoint.setBackgroundResource(BgKeypoint);
			mTvSolutionKeypoint.setTextColor(mContext.getResources().getColor(
					TypefaceColorKeypoint));
			mTvSolutionKeypoint.setPadding(10, 3, 10, 3);
			mTvSolutionKeypointTip.setTextColor(mContext.getResources()
					.getColor(TypefaceColorLabel));

			mTextNoteContent.setTextSize(ConfigExam.TypefaceSize);
			mTextNoteContent.setTextColor(mContext.getResources().getColor(
					TypefaceColorPapers));
			mLabelSolutionNote.setTextColor(mContext.getResources()
					.getColor(TypefaceColorLabel));
			mCheckedTextEditNote.setTextColor(mContext.getResources().getColor(
					TypefaceColorLabel));

			mTvAnalysisShow.setTextColor(mContext.getResources().getColor(
					TypefaceColorAnalysisShow));
			mTvAnalysisShow.setCompoundDrawablesWithIntrinsicBounds(null, null,
					AnalysisShowDrawable, null);
			mTvAnalysisShow.setCompoundDrawablePadding(10);
				}
					}

	/**
	 * 处理模式， 切换，用于白天黑夜模式
	 */
	private void resetMode() {
		// Replaces the dialog created in initview. It then fills every colour and drawable id from
		// the global night-mode flag, so both branches must set the same fields.
		mExamSitesDialog = new ExamSitesDialog(mContext);
		if (ConfigExam.bNightMode) {
			BgtvQuestionType = R.drawable.btn_report_pre;
			TypefaceColorPapers = R.color.yj_content;
			TypefaceColorOrigin = R.color.yj_question_origin_night;
			TypefaceColorType = R.color.yj_question_type_night;
			BgViewDivider = R.color.yj_black_one;
			BgContainerAllView = R.color.yj_mainbg_night;
			BgAnalysisVideo = R.drawable.selector_analysis_video_night;
			TypefaceColorRightAnswer = R.color.yj_analysis_right_answer_night;
			TypefaceColorUserAnswer = R.color.yj_analysis_user_answer_night;
			BgKeypoint = R.drawable.selector_analysis_keypoint_night;
			TypefaceColorKeypoint = R.color.yj_linebg_light;
			TypefaceColorLabel = R.color.yj_analysis_label_night;
			TypefaceColorNote = R.color.yj_analysis_note_night;
			BgMaterial = R.color.yj_material_night;
			BgDevider = R.drawable.material_devider_night;
			TypefaceColorAnalysisShow = R.color.yj_analysis_show_night;
			AnalysisShowDrawable = mContext.getResources().getDrawable(
					R.drawable.analysis_show_night);

		} else {
			BgtvQuestionType = R.drawable.btn_report_nor;
			TypefaceColorPapers = R.color.yj_black_papers_day;
			TypefaceColorOrigin = R.color.yj_question_origin_day;
			TypefaceColorType = R.color.yj_analysis_show_type;
			BgViewDivider = R.color.yj_white_four;
			BgContainerAllView = R.color.yj_mainbg_light;
			BgAnalysisVideo = R.drawable.selector_analysis_video_day;
			TypefaceColorRightAnswer = R.color.yj_analysis_right_answer_day;
			TypefaceColorUserAnswer = R.color.yj_analysis_user_answer_day;
			BgKeypoint = R.drawable.selector_analysis_keypoint_day;
			TypefaceColorKeypoint = R.color.yj_white_three;
			TypefaceColorLabel = R.color.yj_analysis_label_day;
			TypefaceColorNote = R.color.yj_analysis_note_day;
			BgMaterial = R.color.yj_material_day;
			BgDevider = R.drawable.material_devider_day;
			TypefaceColorAnalysisShow = R.color.yj_analysis_show_day;
			AnalysisShowDrawable = mContext.getResources().getDrawable(
					R.drawable.analysis_show_day);

				}
				}

	/**
	 * All eight dividers get the same colour, including those hidden for description entries or by
	 * the analysis toggle.
	 */
	private void refreshDivider() {
		mViewDivider1.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider2.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider3.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider4.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider5.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider6.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider7.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
		mViewDivider8.setBackgroundColor(mContext.getResources().getColor(
				BgViewDivider));
			}

	/**
	 * Rebuilds the note text and images from the map's current remark entry for this question.
	 */
	public void refreshNoteViewUI() {
		AnalysisRemark();// 笔记
			}

	/**
	 * Adds one note thumbnail. Once the bitmap loads, the item's height is set to keep the aspect
	 * ratio at screen width. With view_width 1080 and a 800×600 bitmap, the height is 1080 × 600 /
	 * 800 = 810. A failed load leaves the default size.
	 */
	private void addPicView(final String picturePath, boolean flag) {
		final View child = LayoutInflater.from(mContext).inflate(
				R.layout.view_image_item2, null);
		ImageView ivPhoto = (ImageView) child.findViewById(R.id.iv_photo);

		mContainImages.addView(child);

		ExamApplication.imageLoader.displayImage(picturePath, ivPhoto,
				Utils.options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						int width = loadedImage.getWidth();
						int height = loadedImage.getHeight();
						int view_height = (int) ((float) (view_width * height) / width);
						child.setLayoutParams(new LayoutParams(
								LayoutParams.MATCH_PARENT, view_height));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

		ivPhoto.setClickable(true);
		ivPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, GalleryActivity.class);
				// Opens the gallery at the first position of this path in listUrls. If the same
				// path appears twice, both thumbnails open the first.
				int index = listUrls.indexOf(picturePath);
				intent.putExtra("index", index);
				intent.putStringArrayListExtra("paths", listUrls);
				intent.putExtra("canDelete", false);
				mContext.startActivity(intent);
				mContext.overridePendingTransition(R.anim.animation_right_in,
						R.anim.animation);
			}
		});
	}

	/**
	 * 更新图片
	 */
	public void refreshPicViews() {
		// Renders the right answer and the stem. Plain text is set directly. Text with image
		// sources is rendered first with placeholders from getNullDrawable, then each sized image
		// is loaded, and the whole text is rendered again when it arrives. It relies on strContent
		// and the scales set during setUI.
		List<String> list ;
		int size;
		String[] arr;
		// Choice questions rebuild the option list, and their joined answer letters are shown as
		// plain HTML.
		if (!isMainType) {
			initChoiceAnswerList();
			mTvRightAnswerResult.setText(Html.fromHtml(strRightAnswer));
		} else {
			list = getSources(strRightAnswer);
			size = list.size();

			if (size == 0) {
				mTvRightAnswerResult.setText(Html.fromHtml(strRightAnswer));
	} else {
				mTvRightAnswerResult.setText(Html.fromHtml(strRightAnswer,
						new Html.ImageGetter() {
							@Override
							public Drawable getDrawable(String source) {
								return getNullDrawable(source);
							}
						}, null));

				for (int i = 0; i < size; i++) {
					String sizeText = list.get(i).substring(
							list.get(i).lastIndexOf("?") + 1,
							list.get(i).length() - 1);
					arr = sizeText.split("\\|");
					// A src without a numeric "width|height" suffix is not loaded.
					if (!Utils.isPicSize(sizeText)) {
						continue;
					}
					int height = Integer.valueOf(arr[1]);
					int width = Integer.valueOf(arr[0]);
					loadImage(mTvRightAnswerResult, strRightAnswer, list.get(i),
							width, height);
				}
			}
				}
		// 题干
		list = getSources(strContent);
		size = list.size();
		if (size == 0) {
			mTvQuestinoStemContent.setText(Html.fromHtml(strContent));
		} else {
			mTvQuestinoStemContent.setText(Html.fromHtml(strContent,
					new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							return getNullDrawable(source);
						}
					}, null));
			for (int i = 0; i < size; i++) {
				String sizeText = list.get(i).substring(
						list.get(i).lastIndexOf("?") + 1,
						list.get(i).length() - 1);
				arr = sizeText.split("\\|");
				if (!Utils.isPicSize(sizeText)) {
					continue;
				}
				int height = Integer.valueOf(arr[1]);
				int width = Integer.valueOf(arr[0]);
				loadImage(mTvQuestinoStemContent, strContent, list.get(i),
						width, height);
			}
		}
	}

	public Drawable getNullDrawable(String source) {
		String sizeText = source;
		// Sources coming from the ImageGetter carry no trailing terminator, so everything after
		// the last '?' is kept. A source without '?' makes lastIndexOf return -1, and the whole
		// string is then tested as a size.
		sizeText = sizeText.substring(sizeText.lastIndexOf("?") + 1, sizeText.length());
		String[] arr = sizeText.split("\\|");
		Drawable drawable = getResources().getDrawable(R.drawable.pic_null);
		// A src without a numeric "width|height" suffix gets the placeholder's own size.
		boolean sized = Utils.isPicSize(sizeText);
		int height = sized ? Integer.valueOf(arr[1]) : drawable.getIntrinsicHeight();
		int width = sized ? Integer.valueOf(arr[0]) : drawable.getIntrinsicWidth();
		// The bounds start 5 pixels in and extend 10 pixels beyond the scaled width. With 120|80,
		// scaleFace 1.0 and scaleScreen 1.5, the right edge is 180 + 10 = 190 and the bottom is
		// 120.
		drawable.setBounds(5, 0, (int) (width * scaleFace * scaleScreen) + 10,
				(int) (height * scaleFace * scaleScreen));
		if (source.contains("?")) {
			source = source.substring(0, source.lastIndexOf("?"));
		}
		// The query part is dropped before the cache lookup. A cached bitmap replaces the
		// placeholder at the same bounds. Otherwise pic_null is returned.
		Bitmap bitmap = Utils.getCachedPic(source);
		if (bitmap != null) {
			drawable = new BitmapDrawable(getResources(), bitmap);
			drawable.setBounds(5, 0, (int) (width * scaleFace * scaleScreen)
					+ 10, (int) (height * scaleFace * scaleScreen));
		}
		return drawable;
	}



	/**
	 * Loads the image without its "?width|height" suffix. On success, the whole HTML is rendered
	 * again, so getNullDrawable can pick up the bitmap from Utils.getCachedPic. With n images the
	 * text is therefore rendered n more times. A failure is only logged.
	 */
	private void loadImage(final TextView textView,
			final String strContentData, String source, final int width,
			final int height) {
		String path = source;
		if (path.contains("?")) {
			path = path.substring(0, path.lastIndexOf("?"));
				}
		ExamApplication.imageLoader.loadImage(path, Utils.optionsnull,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						Log.d("error", imageUri);
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						textView.setText(Html.fromHtml(strContentData,
								new Html.ImageGetter() {
									@Override
									public Drawable getDrawable(String source) {
										return getNullDrawable(source);
									}
								}, null));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A cancelled load starts again with the URI the loader reports. That URI
						// no longer carries the size suffix.
						loadImage(textView, strContentData, imageUri, width,
								height);
					}
				});
	}

	/**
	 * Collects every match that begins with "http:" and runs, as little as possible, to the first
	 * quote, '>' or whitespace, terminator included. Sources beginning with "https:" contain no
	 * "http:" and are not found. Any exception, for example from null content, is printed, and the
	 * list gathered so far is returned.
	 */
	public List<String> getSources(String content) {
		List<String> list = new ArrayList<String>();
		String regex;
		try {
			regex = "http:\"?(.*?)(\"|>|\\s+)";
			Matcher matcher = Pattern.compile(regex).matcher(content);
			while (matcher.find()) {
				list.add(matcher.group());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Starts empty, so refreshPicViews on a page without an answer section renders nothing.
	 */
	private String strRightAnswer = "";

	private String strAnswer = "";

	/**
	 * 纠错后刷新 选择题
	 */
	public void refreshChoice() {
		// Rebuilds the option list after a correction so the selection marks follow the current
		// error flag. Main-type questions have no list to rebuild.
		if (!isMainType) {
			initChoiceAnswerList();
					}
					}

}
