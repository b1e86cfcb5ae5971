/*
 * Builds one page of an exam paper, which is one of three things: a section description, an answer
 * cart with a submit button, or a question with its material, stem text, images and choice
 * options. initview inflates the layout, and setUI picks which of these to build from flags on the
 * PaperXiaoTiInfo. The public refresh methods then fill in or restyle that page. Answers go into
 * the shared hash map, keyed by question ID, as the selected option keys joined together. A
 * gesture detector and a stepping thread resize the material panel. Submission posts JSON built
 * from StaticMemberUtils on a worker, and a handler opens a report or shows a failure toast.
 */
package com.solvito.gaokao.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.activity.PastExamActivity;
import com.solvito.gaokao.adapter.PaperAnswerCartAdapter;
import com.solvito.gaokao.info.ContextQuestionsInfo;
import com.solvito.gaokao.info.PaperAnswerCartInfo;
import com.solvito.gaokao.info.PaperInfo;
import com.solvito.gaokao.info.PaperQuestionKeyValueInfo;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.json.SubmitPapersParser;
import com.solvito.gaokao.util.ActivitySubmitPapersUtils;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.HttpUtil;
import com.solvito.gaokao.util.InfoManager;
import com.solvito.gaokao.util.IntentUtil;
import com.solvito.gaokao.util.StaticMemberUtils;
import com.solvito.gaokao.util.UiUtil;
import com.solvito.gaokao.util.UpdateDownloadPapers;
import com.solvito.gaokao.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DisplayPapersView extends LinearLayout implements QuestionPage {
	
	/**
	 * These are the what codes that SubmitPapersRunnable sends to submitHandlerPapers to report
	 * the result of the upload.
	 */
	private static final int Submit_Sucess = 0x88;
	private static final int Submit_Erro = 0x99;
	/**
	 * The constructors that take only a Context never set this field, yet every inflate, toast and
	 * window-metrics call in the class reads it.
	 */
	private Activity mContext;
	private View mView;
	private LinearLayout mContainerAllView,mContainerTypeView,mLinList;
	private LinearLayout mDescriptionContentView;
	private LinearLayout mQuestionIntroduceContentView;
	private LinearLayout mAnswerCartContentView;
	private LinearLayout mDescriptionStemContentView;
	private LinearLayout mQuestionIntroduceImages;
	private LinearLayout mQestionContentImages;
	private TextView mTvQuestionType,mTvQuestionOrigin,mTvQuestionContent;
	private TextView mTvQuestionIntroduceContent;
	private TextView mTvQuestinoStemContent;
	private LinearLayout mLinQuestionIntroduceContext;
	private TextView mTvQuestionDesType,mTvQuestionDesContent;
	private PaperXiaoTiInfo mPaperXiaoTiInfo;
	private HashMap<String, Object> mHashMap;
	private List<PaperXiaoTiInfo> mPaperXiaoTiInfoList;
	/**
	 * This offset is added to the question ID and the image index to give each content ImageView
	 * its view ID.
	 */
	private final int mContentImageIDdefault = 1000;
	private PaperAnswerCartAdapter mPaperAnswerCartAdapter;
	private SubmitPapersDialog mSubmitPapersDialog;
	private LinearLayout mViewLinMaterial; 
	private TextView mTvMaterialContent;
	private ScrollView mScrollViewMaterial;
	private View mDividerContent; 
	// Polled by the animation threads, so each read sees the UI thread's last write.
	private volatile int mViewHight,mViewHightCach;
	private Button mPackUp;
	private LinearLayout mLinearLayoutMaterial;
	/**
	 * It is set when the question type is 50. Once set, refreshPicViews and refreshChoice no
	 * longer build the choice option list.
	 */
	private boolean isMainType = false;
	private LinearLayout mSubjectiveexaplain;
	private View mViewDivider;
	private int BgtvQuestionType,TypefaceColorPapers,TypefaceColorOrigin,TypefaceColorType,BgViewDivider,BgContainerAllView,BgMaterial,BgDevider;
	/**
	 * This is the stem HTML prepared by initQuestionStemContent. It is parsed again on every
	 * refreshPicViews call and every time an image finishes loading.
	 */
	String strContent;
	/**
	 * These two scale factors multiply the width and height taken from an image source when the
	 * inline drawable bounds are sized.
	 */
	float scaleFace;
	float scaleScreen;
	
	public DisplayPapersView(Context context) {
		super(context);
	}
	
	public DisplayPapersView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DisplayPapersView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Only this constructor stores the Activity and computes the image scale factors that later
	 * methods depend on.
	 */
	public DisplayPapersView(Activity context) {
		super(context);
		mContext = context;
		scaleFace = Utils.getPicFaceSize(ConfigExam.TypeMemberSize);
		scaleScreen = Utils.getPicSizeByScreen(UiUtil.getScreenWidth(mContext));
	}
	/**
	 * This must run before any refresh method, because it creates the handler, inflates the
	 * layout, looks up the containers and builds the page content through setUI.
	 */
	public void initview(HashMap<String, Object> hashMap, List<PaperXiaoTiInfo> paperXiaoTiInfoList,PaperXiaoTiInfo mPaperXiaoTiInfo){
		this.mPaperXiaoTiInfo = mPaperXiaoTiInfo;
		mHashMap = hashMap;
		mPaperXiaoTiInfoList = paperXiaoTiInfoList;
		// This handler is created on the calling thread. It later posts the delayed page-advance
		// after a single choice is picked.
		mHandler = new Handler();
		// Clearing first means a second initview call replaces the page rather than stacking a
		// second layout under the first.
		this.removeAllViews();
		mView = LayoutInflater.from(mContext).inflate(R.layout.view_display_papers, null);
		mContainerAllView   = (LinearLayout) mView.findViewById(R.id.container_all);
		mContainerTypeView   = (LinearLayout) mView.findViewById(R.id.type_view);
		mDescriptionStemContentView = (LinearLayout) mView.findViewById(R.id.deDescription_stemContent_view);
		mQuestionIntroduceImages = (LinearLayout) mView.findViewById(R.id.question_introduce_images);
		mQestionContentImages = (LinearLayout) mView.findViewById(R.id.question_content_images);
		mQuestionIntroduceContentView = (LinearLayout) mView.findViewById(R.id.question_introduce_content_view);
		mDescriptionContentView = (LinearLayout) mView.findViewById(R.id.deDescription_content_view);
		mAnswerCartContentView = (LinearLayout) mView.findViewById(R.id.answer_cart_content_view);
		mViewLinMaterial = (LinearLayout) mView.findViewById(R.id.view_lin_material);
		mSubjectiveexaplain = (LinearLayout) mView.findViewById(R.id.subjective_questions);
		mViewDivider = mView.findViewById(R.id.view_divider);
		mLinList = (LinearLayout) mView.findViewById(R.id.lin_list);
		this.addView(mView);
		setUI();
	}
	/**
	 * A null question info leaves the page empty. A description page takes priority over an answer
	 * cart. Any other page is built as a question, from type label to material bar, in that order.
	 */
	private void setUI() {
		if(mPaperXiaoTiInfo != null){
			if(mPaperXiaoTiInfo.isIsDeDescription()){
				initDescriptionView();
			}else if(mPaperXiaoTiInfo.isIsAnswerCart()){
				initAnswerCart();
			}else{
				initQuestionType();
				initQuestionContent();
				initQuestionContentImageView();
				initQuestionStemContent();
				initQuestionStemContentImageView();
				initSubjectiveExplainView();
				initMaterialViewShow();
			}
		}
	}
	
	/**
	 * Type 50 questions get no option list, so this adds a fixed notice view under the stem in its
	 * place.
	 */
	private void initSubjectiveExplainView() 
	{
		if(mPaperXiaoTiInfo.getQuestionTypeId() == 50)
		{
			View view = LayoutInflater.from(mContext).inflate(R.layout.view_subjective_questions_explain, null);
			TextView tv = (TextView) view.findViewById(R.id.tv_subjective_questions_explain);
			tv.setText("本题不支持作答,可在交卷后核对答案并查看解析");
			mSubjectiveexaplain.addView(view);
		}
	}
	// 通过DPI 值计算缩放后的PX 值
		public static int dip2px(Context context, float dpValue) {
			final float scale = context.getResources().getDisplayMetrics().density;
			// Adding 0.5 before truncating rounds to the nearest pixel. For example, 120 dp at
			// density 2.0 gives 240.5, which becomes 240 px.
			return (int) (dpValue * scale + 0.5f);
		}
	/**
	 * Reads the internal status_bar_height dimension through reflection. Any failure, such as the
	 * class or field not being found, is caught and gives 0.
	 */
	public int getStatusBarHeight() {   
	  int result = 0;   
	  try {   
	      Class dimenClass = Class.forName("com.android.internal.R$dimen");   
	      Object dimens = dimenClass.newInstance();   
	      Field field = dimenClass.getField("status_bar_height");   
	      int resourceId = Integer.parseInt(field.get(dimens).toString());   
	      result = getResources().getDimensionPixelSize(resourceId);  
	  } catch (Exception e) {   
	      e.printStackTrace();   
	  }
	  return result;   
	}
	/**
	 * Rebuilds the answer cart view: a submit button above an expandable list of every question
	 * grouped by section. The map must hold "ExamType", parsed here from its string form.
	 */
	private void initAnswerCart() {
		mAnswerCartContentView.removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_adapter_answer_cart, null);
		Button btSubmit = (Button) view.findViewById(R.id.btn_submit);
		btSubmit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// When this check returns true, a confirmation dialog is shown first. Otherwise
				// submitPapers runs at once.
				boolean bCompletePaperAnswer = Utils.checkPaperAnswer(mPaperXiaoTiInfoList, mHashMap);
				if(bCompletePaperAnswer){
					//显示试卷答题不完整,是否继续操作
					mSubmitPapersDialog = new SubmitPapersDialog(mContext);
					mSubmitPapersDialog.show();
				}else{
					submitPapers();
				}
			}
		});
		ExpandableListView expandableListView = (ExpandableListView) view.findViewById(R.id.adpater_answer_cart_list);
		List<String> parentList = new ArrayList<String>();
		Map<String,List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
		// Fills parentList and paperAnswerCartMap in place from the question list and the answers
		// stored in mHashMap.
		Utils.initPaperAnswerCartMember(mPaperXiaoTiInfoList,parentList,paperAnswerCartMap,mHashMap,Integer.parseInt(mHashMap.get("ExamType").toString()));
		mPaperAnswerCartAdapter = new PaperAnswerCartAdapter(true,parentList,paperAnswerCartMap,(Integer)mHashMap.get("ExamType"),mContext);
		expandableListView.setAdapter(mPaperAnswerCartAdapter);
		// Before any group is expanded, the list count equals the number of groups, so this loop
		// opens each group once.
		int groupCount = expandableListView.getCount();
		for (int i=0; i<groupCount; i++)
		{
			expandableListView.expandGroup(i);
		}
		// Returning true consumes every group click, so the groups stay expanded and cannot be
		// collapsed.
		expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				return true;
			}
		});
		expandableListView.setSelector(android.R.color.white);
		mAnswerCartContentView.addView(view);
	}

	private void initDescriptionView(){
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_question_description, null);
		mTvQuestionDesType = (TextView) view.findViewById(R.id.tv_description_type);
		mTvQuestionDesContent = (TextView) view.findViewById(R.id.tv_description_content);
		mTvQuestionDesType.setText(mPaperXiaoTiInfo.getQuestionTitle());
		mTvQuestionDesContent.setText(mPaperXiaoTiInfo.getQuestionDescription());
		mDescriptionContentView.addView(view);
	}
	/**
	 * Adds the header row with the question type label and the paper name.
	 */
	private void initQuestionType() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_question_type, null);
		mTvQuestionType = (TextView) view.findViewById(R.id.tv_question_type);
		mTvQuestionOrigin = (TextView) view.findViewById(R.id.tv_question_origin);
		mTvQuestionContent = (TextView) view.findViewById(R.id.tv_question_content);
		String strType = Utils.getStrQuestionTyple(mPaperXiaoTiInfo.getQuestionTypeId());
		// Type 50 is the only case that sets isMainType.
		if(mPaperXiaoTiInfo.getQuestionTypeId() == 50){
			isMainType = true;
		}
		// A nonzero context question ID marks a question attached to shared material, and its
		// label is replaced with a fixed material-question text.
		if(mPaperXiaoTiInfo.getContextQuestionId() != 0){
			strType = "[材料题]";
		}
		
		mTvQuestionType.setText(strType);
		mTvQuestionOrigin.setText(mPaperXiaoTiInfo.getRealPaperName());
		mContainerTypeView.addView(view);
	}
	/**
	 * For material questions, this shows the shared material HTML above the stem. The material is
	 * looked up under "context_questions" followed by its ID. If that entry is missing, nothing is
	 * added.
	 */
	private void initQuestionContent() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_question_introduce_content, null);
		mTvQuestionIntroduceContent = (TextView) view.findViewById(R.id.tv_question_introduce_content);
		mLinQuestionIntroduceContext = (LinearLayout) view.findViewById(R.id.lin_question_introduce_context);
		if(mPaperXiaoTiInfo.getContextQuestionId() != 0){
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap.get("context_questions" + mPaperXiaoTiInfo.getContextQuestionId());
			if(contextQuestionsInfo != null){
				mTvQuestionIntroduceContent.setText(Html.fromHtml(contextQuestionsInfo.getFormatContent()));
				mQuestionIntroduceContentView.addView(view);
			}
		}
	}
	
	/**
	 * Places the material's images into the layout inflated by initQuestionContent. That method
	 * must run first, or the target layout is still null.
	 */
	private void initQuestionContentImageView() {
		if(mPaperXiaoTiInfo.getContextQuestionId() != 0){
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap.get("context_questions" + mPaperXiaoTiInfo.getContextQuestionId());
			if(contextQuestionsInfo != null){
				resetImageView(contextQuestionsInfo.getFormatImages(),mLinQuestionIntroduceContext);
			}
		}
	}
	
	/**
	 * Prepares strContent and adds the stem view. The stem text itself is set later by
	 * refreshPicViews.
	 */
	private void initQuestionStemContent() {
		View view = LayoutInflater.from(mContext).inflate(R.layout.view_question_stem_content, null);
		mTvQuestinoStemContent = (TextView) view.findViewById(R.id.tv_questino_stem_content);
		strContent = mPaperXiaoTiInfo.getFormatContent();
		if(mPaperXiaoTiInfo.getContextQuestionId() == 0){
			// Tags written exactly as "<span>" or "</span>" become "<u>" and "</u>", so fromHtml
			// draws that text underlined. For example, "<span>x</span>" becomes "<u>x</u>".
			strContent = strContent.replace("span>", "u>");
		}else{
			// Prepends a coloured "order number. type" label. Removing "<p>" keeps fromHtml from
			// starting the stem as a new paragraph below that label.
			strContent = "<font color='#1C85BA'>"+ mPaperXiaoTiInfo.getOrderNumber()+".&nbsp;" + Utils.getStrQuestionTyple(mPaperXiaoTiInfo.getQuestionTypeId()) + "</font>" + strContent.replace("<p>", "");
		}
		
		// Recomputing the factors here picks up the current text size setting each time a question
		// page is built.
		scaleFace = Utils.getPicFaceSize(ConfigExam.TypeMemberSize);
		scaleScreen = Utils.getPicSizeByScreen(UiUtil.getScreenWidth(mContext));
		mDescriptionStemContentView.addView(view);
	}
	
	private void initQuestionStemContentImageView() {
		resetImageView(mPaperXiaoTiInfo.getFormatImages(),mQestionContentImages);
	}
	
	/**
	 * A null or empty list adds nothing. Each URL gets a placeholder image that the image loader
	 * replaces, and tapping an image opens a preview of its URL.
	 */
	private void resetImageView(List<String> imageList,LinearLayout qestionContentImages) {
		if(imageList != null){
			if(imageList.size() != 0){
				for(int i = 0;i < imageList.size();i++){
					final String url = imageList.get(i);
						ImageView imageView = new ImageView(mContext);
						imageView.setTag(i);
						LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
						lParams.bottomMargin = 10;
						lParams.leftMargin = 10;
						lParams.rightMargin = 10;
						imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
						imageView.setLayoutParams(lParams);
						imageView.setImageResource(R.drawable.data_empty_dip);
						// For example, the third image (index 2) of question 42 gets ID 42 + 1000
						// + 2 = 1044.
						imageView.setId(mPaperXiaoTiInfo.getQuestionId() + mContentImageIDdefault + i);
						ExamApplication.imageLoader.displayImage(url,imageView,Utils.options);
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
		}
	}
	/**
	 * Forwards touches on the pack-up button to mGestureDetector, which initMaterialViewShow
	 * creates before any touch can arrive.
	 */
	private OnTouchListener cBtnOnTouchListener = new OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return mGestureDetector.onTouchEvent(event);
		}
	}; 
	private Handler mHandler;
	/**
	 * Builds the collapsible material bar for a material question. The bar's full height is the
	 * screen height minus the status bar, 120 dp and 60 dp. The bar starts at height 0, and drags
	 * or flings on the pack-up button resize it.
	 */
	private void initMaterialViewShow() {
		if(mPaperXiaoTiInfo.getContextQuestionId() != 0){
			ContextQuestionsInfo contextQuestionsInfo = (ContextQuestionsInfo) mHashMap.get("context_questions" + mPaperXiaoTiInfo.getContextQuestionId());
			if(contextQuestionsInfo != null){
				View view = LayoutInflater.from(mContext).inflate(R.layout.view_material_bar, null);
				mTvMaterialContent = (TextView) view.findViewById(R.id.tv_material_content);
				mScrollViewMaterial = (ScrollView) view.findViewById(R.id.scrollView_material);
				mDividerContent = view.findViewById(R.id.divider_content);
				mLinearLayoutMaterial = (LinearLayout) view.findViewById(R.id.linearLayout_material);
				resetImageView(contextQuestionsInfo.getFormatImages(),mLinearLayoutMaterial);
				
				mPackUp = (Button) view.findViewById(R.id.pack_up);
				mPackUp.setOnTouchListener(cBtnOnTouchListener);
				mPackUp.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// When the panel is fully collapsed, a tap shows a hint toast instead of
						// opening it. Only a drag or fling opens it.
						if(mViewHightCach == 0){
							Toast.makeText(mContext, "拉一下试试呗~~", Toast.LENGTH_SHORT).show();
						}
					}
				});
				mGestureDetector = new GestureDetector(new CGestureDetector());
				mGestureDetector.setIsLongpressEnabled(false);
				
				mTvMaterialContent.setText(Html.fromHtml(contextQuestionsInfo.getFormatContent()));
				
				mViewLinMaterial.setVisibility(View.VISIBLE);
				int statusBarHeight =  getStatusBarHeight();
				final int height1 = dip2px(mContext, 120);
				final int height2 = dip2px(mContext, 60);
				DisplayMetrics mDisplayMetrics = new DisplayMetrics();
				mContext.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
				int screenHeight = mDisplayMetrics.heightPixels;
				
				// For example, a 1920 px screen with a 75 px status bar at density 3.0 gives 1920
				// - 75 - 360 - 180 = 1305 px.
				mViewHight = screenHeight - statusBarHeight - height1 - height2;
				mViewHightCach = mViewHight;
				// start with the material panel collapsed
				rectMoveHight(-mViewHight);
				mViewLinMaterial.addView(view);
			}
		}
	}
	
	/**
	 * A background thread posts a 5 px step about every millisecond until the panel is fully open,
	 * or until a later fling turns the direction round.
	 * The resize itself runs on the handler's thread, because that is where layout params may
	 * change.
	 */
	public void ScroollAnimationDown(){
		AnimationDx = 5;
		new Thread(){
			public void run() {
				while(AnimationDx > 0 && mViewHightCach < mViewHight){
					try {
						this.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}
			};
			
		}.start();
	}
	
	/**
	 * This is the same stepping as ScroollAnimationDown, at -5 px per message, until the panel
	 * height reaches 0 or a later fling turns the direction round.
	 */
	public void ScroollAnimationUp(){
		AnimationDx = -5;
		new Thread(){
			public void run() {
				while(AnimationDx < 0 && mViewHightCach > 0){
					try {
						this.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					mMaterialHandlerMaterial.sendEmptyMessage(0);
				}
			};
			
		}.start();
	}
		
	/**
	 * This handler is created when the field is initialised, on the thread that constructs the
	 * view. Each empty message applies one AnimationDx step to the panel.
	 */
	private Handler mMaterialHandlerMaterial = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			rectMoveHight(AnimationDx);
		};
	};
	/**
	 * This is the step in pixels applied per message. A positive value opens the panel and a
	 * negative one closes it. Starting either animation overwrites it, which ends the loop of a
	 * thread running in the other direction.
	 */
	private volatile int AnimationDx = 5;
	/**
	 * Adds the increment to the current panel height, clamps it to the range 0 to mViewHight, and
	 * applies it as the scroll view's height at full window width.
	 */
	private void rectMoveHight(int increment)
	{
		int width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		ViewGroup.LayoutParams lp1 = mScrollViewMaterial.getLayoutParams();
		mViewHightCach += increment;
		// For example, with mViewHight 1305 and a current height of 1302, a step of +5 gives 1307,
		// which is clamped to 1305 and stops the opening loop.
		if(mViewHightCach > mViewHight){
			mViewHightCach = mViewHight;
		}else if(mViewHightCach < 0){
			mViewHightCach = 0;
		}
		// The divider under the material shows only while some of the panel is visible.
		if(mViewHightCach != 0){
			mDividerContent.setVisibility(View.VISIBLE);
		}else{
			mDividerContent.setVisibility(View.GONE);
		}
		lp1.height = mViewHightCach;
		lp1.width = width;
		mScrollViewMaterial.setLayoutParams(lp1);
	}

	private GestureDetector mGestureDetector;
	
	class CGestureDetector implements GestureDetector.OnGestureListener{

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Positive when the finger moved up, negative when it moved down. A fling of 10 px or
			// less either way starts no animation.
			int DyonFling = (int) (e1.getY() - e2.getY());
			Log.v ("onFling", "DyonFling = " + DyonFling);
			if(DyonFling < -10){
				ScroollAnimationDown();
			}else if(DyonFling > 10){
				ScroollAnimationUp();
			}
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			// distanceY is what the finger moved since the previous scroll event, so the panel
			// follows the finger; a downward drag gives a positive value that opens the panel.
			int DX = (int) -distanceY;
			Log.v ("postDelayed0", "DX == " + DX);
			rectMoveHight(DX);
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
	
	
	/**
	 * Rebuilds the option views from the list stored under "key_value" plus the question info's
	 * toString. SignQuestionAnswer first marks each option from the answer saved in the map.
	 * Nothing is built if no list is stored.
	 */
	private void initChoiceAnswerList() {
		final List<PaperQuestionKeyValueInfo> paperQuestionList = (List<PaperQuestionKeyValueInfo>) mHashMap.get("key_value" + mPaperXiaoTiInfo.toString());
		if(paperQuestionList != null){
				SignQuestionAnswer(paperQuestionList);
				mLinList.removeAllViews();
				for(int i = 0;i < paperQuestionList.size();i++){
					final ChoicePapersAnswerView child = new ChoicePapersAnswerView(mContext,paperQuestionList.get(i));
					child.setClickable(true);
					child.setBackgroundResource(R.drawable.selector_choice_blue);
					child.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							DisplayPapersActivity.mbIsChangeAnswer = true;
							PaperQuestionKeyValueInfo paperQuestionKeyValueInfo = child.getPaperQuestionKeyValueInfo();
							// Type 10 behaves as single choice, so every other option is cleared
							// before the tapped one is toggled.
							if(paperQuestionKeyValueInfo.getQuestionType() == 10){
								for(int k = 0; k < paperQuestionList.size(); k ++)
								{
									PaperQuestionKeyValueInfo pqkvi = paperQuestionList.get(k);
									if(!paperQuestionKeyValueInfo.equals(pqkvi))
									{
										pqkvi.setSlelected(false);
									}
								}
							}						
							paperQuestionKeyValueInfo.setSlelected(!paperQuestionKeyValueInfo.isSlelected());
							// The saved answer is the keys of the selected options joined in list
							// order. For example, with A, B, C and D where B and D are selected,
							// the map stores "BD" under the question ID.
							StringBuilder strBulider = new StringBuilder();
							for(int i = 0;i < paperQuestionList.size();i++){
								PaperQuestionKeyValueInfo paperQuestionKeyValueInfo2 = paperQuestionList.get(i);
								if(paperQuestionKeyValueInfo2.isSlelected() == true){
									strBulider.append(paperQuestionKeyValueInfo2.getKey());
								}
							}
							mHashMap.put(paperQuestionKeyValueInfo.getQuestionID() + "", strBulider.toString());
							// Picking a single-choice option, but not clearing one, asks the
							// activity to move the page 200 ms later.
							if(paperQuestionKeyValueInfo.getQuestionType() == 10 && paperQuestionKeyValueInfo.isSlelected()){
								 mHandler.postDelayed(new OnPageNextRunnable(),200);
							}
							// Rebuilding the list from the map redraws every option with its new
							// selected state.
							initChoiceAnswerList();
						}
						// moves the pager on after a single choice was picked
						class OnPageNextRunnable implements Runnable{

							@Override
							public void run() {
								((DisplayPapersActivity)mContext).onPagePosition(-1);
							}
							
						}
					});
					mLinList.addView(child);
				}
		}
	}
	/**
	 * Resets every option and then selects those whose key appears in the saved answer string for
	 * their question ID. A question with no saved answer leaves all options unselected.
	 */
	private void SignQuestionAnswer(List<PaperQuestionKeyValueInfo> paperQuestionList) {
		if(paperQuestionList != null){
			for(int i = 0;i < paperQuestionList.size();i++){
				PaperQuestionKeyValueInfo paperQuestionKeyValueInfo = paperQuestionList.get(i);
				paperQuestionKeyValueInfo.setSlelected(false);
				String questionAnswer = (String) mHashMap.get(paperQuestionKeyValueInfo.getQuestionID() + "");
				if(questionAnswer != null){
					// This is a substring test, so key "B" counts as selected in the answer "BD".
					if(questionAnswer.indexOf(paperQuestionKeyValueInfo.getKey()) != -1){
						paperQuestionKeyValueInfo.setSlelected(true);
					}
				}
			}
		}
	}
	
	/**
	 * The confirmation dialog shown before submitting. It uses the night or day layout according
	 * to ConfigExam.bNightMode, and it cannot be dismissed by touching outside.
	 */
	class SubmitPapersDialog extends Dialog implements android.view.View.OnClickListener{

		TextView tvNegative,tvPositive;
		
		public SubmitPapersDialog(Activity context) {
			super(context,R.style.upgrade_dialog);
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			if(ConfigExam.bNightMode) {
				this.setContentView(R.layout.view_submit_papers_dialog_night);
			} else {
				this.setContentView(R.layout.view_submit_papers_dialog);
			}
			// The window is stretched to the full screen in both directions.
			getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setCanceledOnTouchOutside(false);
			findViewById();
		}
		
		/**
		 * This no-argument helper calls the Dialog's findViewById(int) overload to bind and wire
		 * both buttons. It must run after setContentView.
		 */
		private void findViewById() {
			tvNegative   = (TextView) findViewById(R.id.btn_negative);
			tvPositive = (TextView) findViewById(R.id.btn_positive);
			tvNegative.setOnClickListener(this);
			tvPositive.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_negative:
				mSubmitPapersDialog.dismiss();
				break;
			case R.id.btn_positive:
				submitPapers();
			break;
			}
		}
	}
	private MyDialog mMyDialog;
	/**
	 * Submission reads the paper list and map from StaticMemberUtils, not from this view's fields.
	 * The map must hold "paperInfo"; without "UserExamPaperId" the server refuses the "null" it
	 * gets, and the hand-in fails.
	 */
	private void submitPapers() {
		List<PaperXiaoTiInfo> paperXiaoTiInfoList = StaticMemberUtils.getPaperXiaoTiInfoList();
		HashMap<String, Object> papersHashMap = (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
		String strJson = Utils.getSubmitPapersJeson(paperXiaoTiInfoList,papersHashMap);
		PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");
		String strSubjectID = paperInfo.getSubjectId() + "";
		String UserExamPaperId = String.valueOf(papersHashMap.get("UserExamPaperId"));
		int userID = InfoManager.getInstance().getUserID();
		int paperID = paperInfo.getPaperId();
		int IsSavePaper = 1;
		
		// The confirmation dialog is closed before the progress dialog opens, so only one dialog
		// is on screen.
		if(mSubmitPapersDialog != null && mSubmitPapersDialog.isShowing()){
			mSubmitPapersDialog.dismiss();
		}
		mMyDialog = new MyDialog(mContext, R.style.dialog, true);
		mMyDialog.setTextTip(mContext.getString(R.string.tip_submit));
		mMyDialog.show();
		// The upload runs off the UI thread, and its result comes back through
		// submitHandlerPapers, which closes mMyDialog.
		Utils.executeTask(new SubmitPapersRunnable(strJson, strSubjectID, UserExamPaperId, userID, paperID, IsSavePaper));
		
	}
	/**
	 * Keeps the request values captured by submitPapers, so later changes to the shared map do not
	 * alter this upload.
	 */
	class SubmitPapersRunnable implements Runnable{
		
		private String strJeson,strSubjectID,UserExamPaperId;
		private int userID,paperID,IsSavePaper;
		
		public SubmitPapersRunnable(String strJeson,String strSubjectID,String UserExamPaperId,int userID,int paperID,int IsSavePaper){
			this.strJeson = strJeson;
			this.strSubjectID = strSubjectID;
			this.UserExamPaperId = UserExamPaperId;
			this.userID = userID;
			this.paperID = paperID;
			this.IsSavePaper = IsSavePaper;
		}
		
		@Override
		public void run() {
			String Md5 = Utils.buildSecureCode("GetArticleList");
			String url = buildSubmitPapersURL(Md5);
			try {
				// The answer JSON is the POST body. Both a false parse result and any exception
				// report Submit_Erro.
				String jsonForScore = HttpUtil.postGetString(url, strJeson, "UTF-8");
				boolean isSaveSuccess = SubmitPapersParser.parse(jsonForScore);
				if(!isSaveSuccess) {
					submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				} else {
					submitHandlerPapers.sendEmptyMessage(Submit_Sucess);
				 }
			} catch (Exception e) {
				submitHandlerPapers.sendEmptyMessage(Submit_Erro);
				e.printStackTrace();
			}
		}
		
		/**
		 * The string resource is a format template filled with the subject, user, paper,
		 * user-exam-paper ID and save flag. The secure code is then appended.
		 */
		private String buildSubmitPapersURL(String md5) {
			return String.format(mContext.getString(R.string.url_submit_papers), strSubjectID, userID, paperID, UserExamPaperId, IsSavePaper) + md5;
		}
	}
	
	/**
	 * Runs on the thread that created the view. On success it needs "paperInfo", "ExamType",
	 * "ExamSiteId", "PaperID" (an Integer), "ParseMark" and "UserExamPaperId" in the static map,
	 * because each is read without a null check.
	 */
	Handler submitHandlerPapers = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Submit_Sucess:
				mMyDialog.cancel();
				Bundle bunlde = new Bundle();
				HashMap<String, Object> papersHashMap =  (HashMap<String, Object>) StaticMemberUtils.getPaperMap();
				PaperInfo paperInfo = (PaperInfo) papersHashMap.get("paperInfo");
				int examType = Integer.parseInt(papersHashMap.get("ExamType").toString());
				bunlde.putInt("ExamType", examType);
				bunlde.putString("ExamSiteId", papersHashMap.get("ExamSiteId").toString());
				bunlde.putString("PaperID", papersHashMap.get("PaperID").toString());
				bunlde.putString("SubjectID", paperInfo.getSubjectId() + "");
				bunlde.putString("ParseMark", papersHashMap.get("ParseMark").toString());
				bunlde.putString("UserExamPaperId", papersHashMap.get("UserExamPaperId").toString());
				bunlde.putString("DisplayTitle", InfoManager.getInstance().getDisplayTitle());
				upateDownloadPapers(examType,(Integer) papersHashMap.get("PaperID"));
				// Exam types 0, 3 and 14 open the capacity report. Every other type opens the
				// paper report.
				if(examType != 0 && examType != 3 && examType != 14){
					IntentUtil.startPapersReportActivity(mContext, bunlde);
				}else{
					IntentUtil.startCapacityReportActivity(mContext, bunlde);
				}
				Toast.makeText(mContext, mContext.getString(R.string.submit_success), Toast.LENGTH_LONG).show();
				// After the flag is set, all activities tracked by ActivitySubmitPapersUtils are
				// finished, so the exam screens close behind the report.
				PastExamActivity.SpastState = 1;
				ActivitySubmitPapersUtils.getInstance().finishAll();
				break;
			case Submit_Erro:
				mMyDialog.cancel();
				Toast.makeText(mContext, mContext.getString(R.string.collect_failed), Toast.LENGTH_LONG).show();
				break;
			}
		}
	};
	/**
	 * Only exam type 2 starts a background UpdateDownloadPapers task. Every other type does
	 * nothing.
	 */
	protected void upateDownloadPapers(int ExamType, int paperID) {
		String Url;
		String Md5 = Utils.buildSecureCode("GetArticleList");
		if(ExamType == 2){
			Url = getDisplayPapersURL(ExamType,paperID,Md5);
			Utils.executeTask(new UpdateDownloadPapers(Url, paperID, mContext));
		}
	}
	/**
	 * Fills the past-papers URL template with the current subject ID, user ID and the given paper
	 * ID, then appends the secure code.
	 */
	private String getDisplayPapersURL(int ExamType, int id, String md5) {
		return String.format(mContext.getString(R.string.url_past_papers), InfoManager.getInstance().getSubjectID(),InfoManager.getInstance().getUserID(),id) + md5;
	}

	/**
	 * Rebuilds the group and item data from the current answers and hands it to the existing
	 * adapter. This does nothing unless the page is an answer cart whose adapter initAnswerCart
	 * has already created.
	 */
	public void refrshAnserCart() {
		if(mPaperAnswerCartAdapter != null && mPaperXiaoTiInfo.isIsAnswerCart()){
			List<String> parentList = new ArrayList<String>();
			Map<String,List<PaperAnswerCartInfo>> paperAnswerCartMap = new HashMap<String, List<PaperAnswerCartInfo>>();
			Utils.initPaperAnswerCartMember(mPaperXiaoTiInfoList,parentList,paperAnswerCartMap,mHashMap,Integer.parseInt(mHashMap.get("ExamType").toString()));
			mPaperAnswerCartAdapter.setPaperAnswerCartMemeber(parentList, paperAnswerCartMap);
		}
	}
	/**
	 * Applies the day or night palette and the current text size to whichever views setUI built
	 * for this page kind. A question page needs its type, stem and introduce views to exist.
	 */
	public void refreshModeUI(){
		// This must run first, because the colour fields read below hold nothing until it sets
		// them.
		restMode();
		if(mPaperXiaoTiInfo.isIsAnswerCart()){
			mPaperAnswerCartAdapter.notifyDataSetChanged();
			mViewDivider.setVisibility(View.GONE);
			mAnswerCartContentView.setVisibility(View.VISIBLE);
		}else{
			mAnswerCartContentView.setVisibility(View.GONE);
			if(mPaperXiaoTiInfo.isIsDeDescription()){
				mViewDivider.setBackgroundColor(mContext.getResources().getColor(BgViewDivider));
				mTvQuestionDesType.setTextColor(mContext.getResources().getColor(TypefaceColorPapers));
				mTvQuestionDesContent.setTextColor(mContext.getResources().getColor(TypefaceColorPapers));
			}else{
				// The text size is reapplied here as well, so a size change takes effect on the
				// next mode refresh.
				mTvQuestionContent.setTextSize(ConfigExam.TypefaceSize);
				mTvQuestinoStemContent.setTextSize(ConfigExam.TypefaceSize);
				mTvQuestionIntroduceContent.setTextSize(ConfigExam.TypefaceSize);
				if(mTvMaterialContent != null){
					mTvMaterialContent.setTextSize(ConfigExam.TypefaceSize);
					mLinearLayoutMaterial.setBackgroundColor(mContext.getResources().getColor(BgMaterial));
					mLinQuestionIntroduceContext.setBackgroundColor(mContext.getResources().getColor(BgMaterial));
					mDividerContent.setBackgroundResource(BgDevider);
				}
				mViewDivider.setBackgroundColor(mContext.getResources().getColor(BgViewDivider));
				mContainerAllView.setBackgroundColor(mContext.getResources().getColor(BgContainerAllView));
				mLinList.setBackgroundColor(mContext.getResources().getColor(BgContainerAllView));
				mTvQuestionType.setTextColor(mContext.getResources().getColor(TypefaceColorType));
				mTvQuestionOrigin.setTextColor(mContext.getResources().getColor(TypefaceColorOrigin));
				mTvQuestionContent.setTextColor(mContext.getResources().getColor(TypefaceColorPapers));
				mTvQuestinoStemContent.setTextColor(mContext.getResources().getColor(TypefaceColorPapers));
				mTvQuestionIntroduceContent.setTextColor(mContext.getResources().getColor(TypefaceColorPapers));
				if(mTvMaterialContent != null){
					mTvMaterialContent .setTextColor(mContext.getResources().getColor(TypefaceColorPapers));
				}
			}
		}
	}
	
	/**
	 * Chooses the resource IDs used by refreshModeUI according to ConfigExam.bNightMode. The
	 * values are resource IDs, not colours, and are resolved through getResources when applied.
	 */
	private void restMode() {
		if(ConfigExam.bNightMode){
			BgtvQuestionType = R.drawable.btn_report_pre;
			TypefaceColorPapers = R.color.yj_content;
			TypefaceColorOrigin = R.color.yj_question_origin_night;
			TypefaceColorType = R.color.yj_question_type_night;
			BgViewDivider = R.color.yj_black_one;
			BgContainerAllView = R.color.yj_mainbg_night;
			BgMaterial = R.color.yj_material_night;
			BgDevider = R.drawable.material_devider_night;
		}else{
			BgtvQuestionType = R.drawable.btn_report_nor;
			TypefaceColorPapers = R.color.yj_black_papers_day;
			TypefaceColorOrigin = R.color.yj_question_origin_day;
			TypefaceColorType = R.color.yj_analysis_show_type;
			BgViewDivider = R.color.yj_white_four;
			BgContainerAllView = R.color.yj_mainbg_light;
			BgMaterial = R.color.yj_material_day;
			BgDevider = R.drawable.material_devider_day;
		}
	}

	/**
	 * Sets the stem text and loads its inline images. It also rebuilds the choice list unless the
	 * question is type 50. It needs strContent from initQuestionStemContent.
	 */
	public void refreshPicViews(){
		if(!isMainType){
			initChoiceAnswerList();
		}
		// With no "http:" sources found, the HTML is set without an image getter.
		List<String> list = getSources(strContent);
		int size = list.size();
		if(size == 0){
			mTvQuestinoStemContent.setText(Html.fromHtml(strContent));
		}else{
			// Each image starts as a sized placeholder, or as its bitmap if that is already
			// cached.
			mTvQuestinoStemContent.setText(Html.fromHtml(strContent,new Html.ImageGetter() {

				@Override
				public Drawable getDrawable(String source) {
						return getNullDrawable(source);
				}
			},null));
			// image sources carry their size as "?width|height"
			for(int i = 0; i < size; i ++ ){
				String sizeText = list.get(i).substring(list.get(i).lastIndexOf("?") + 1, list.get(i).length() -1);
				String[] arr = sizeText.split("\\|");
				// A src without a numeric "width|height" suffix is not loaded.
				if (!Utils.isPicSize(sizeText)) {
					continue;
				}
				int height = Integer.valueOf(arr[1]);
				int width = Integer.valueOf(arr[0]);
				loadImage(list.get(i),width,height);
			}
		}
	}
	
	/**
	 * Builds the drawable for one img src. It uses the cached bitmap for the URL without its "?"
	 * suffix, or the placeholder if no bitmap is cached, sized by the suffix or by the
	 * placeholder.
	 */
	public Drawable getNullDrawable(String source) {
		String sizeText = source.substring(source.lastIndexOf("?") + 1, source.length());
		String[] arr = sizeText.split("\\|");
		Drawable drawable = getResources().getDrawable(R.drawable.pic_null);
		// A src without a numeric "width|height" suffix gets the placeholder's own size.
		boolean sized = Utils.isPicSize(sizeText);
		int height = sized ? Integer.valueOf(arr[1]) : drawable.getIntrinsicHeight();
		int width = sized ? Integer.valueOf(arr[0]) : drawable.getIntrinsicWidth();
		// For example, a size of 200|100 with scaleFace 1.0 and scaleScreen 1.5 gives bounds from
		// (5, 0) to (310, 150).
		drawable.setBounds(5, 0, (int)(width * scaleFace * scaleScreen) + 10, (int) (height * scaleFace * scaleScreen));
		if(source.contains("?")){
			source = source.substring(0,source.lastIndexOf("?"));
		}
		// The cache lookup uses the URL with its "?w|h" part removed, the same string loadImage
		// passes to the loader. The placeholder is drawn until a bitmap is found for that URL.
		Bitmap bitmap = Utils.getCachedPic(source);
		if(bitmap == null){
			return drawable;
		}else {
			Drawable drawable2 = new BitmapDrawable(getResources(), bitmap);
			drawable2.setBounds(5, 0, (int)(width * scaleFace * scaleScreen) + 10, (int) (height * scaleFace * scaleScreen));
			return drawable2;
		}
	}
	
	/**
	 * Loads a bitmap into the loader's cache under the URL without its size suffix. The listener
	 * does not draw the bitmap itself.
	 */
	private void loadImage(final String source, final int width, final int height) {
		String url = source;
		if(url.contains("?")){
			url = url.substring(0,url.lastIndexOf("?"));
		}
		ExamApplication.imageLoader.loadImage(url, Utils.optionsnull, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
				Log.d("error",imageUri);
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				// Parsing the whole stem again makes getNullDrawable run for every source, and it
				// now finds the cached bitmap for each loaded image.
				mTvQuestinoStemContent.setText(Html.fromHtml(strContent,new Html.ImageGetter() {

					@Override
					public Drawable getDrawable(String source) {
							return getNullDrawable(source);
					}
				},null));
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				// A cancelled load is started again with the same URI.
				loadImage(imageUri, width, height);
			}
			
		});
	}
	
	/**
	 * Collects every match starting at "http:" up to the nearest quote, ">" or whitespace, with
	 * that closing text included. Any exception is caught, and the list gathered so far is
	 * returned.
	 */
	public List<String> getSources(String str) {
		
		List<String> list = new ArrayList<String>();
		try {
				Matcher m = Pattern.compile("http:\"?(.*?)(\"|>|\\s+)").matcher(str);
				while (m.find()) {
					list.add(m.group());
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}


	
	/**
	 * Redraws the choice options from the saved answers, for every question except type 50.
	 */
	public void refreshChoice() {
		if(!isMainType){
			initChoiceAnswerList();
		}
	}
}
