/*
 * Shows one answer option on an analysis screen. The key label is styled by night mode, by
 * question type and by whether the option is selected, and the value text may hold HTML img tags.
 * setUI gets colour and background ids from resetMode, then refreshPicViews renders the value with
 * sized placeholders from getNullDrawable and starts a load for each sized picture URL that
 * getSources finds. Each finished load renders the whole value again, and getNullDrawable then
 * returns the cached bitmap in place of the placeholder. strContent is the shared text that every
 * render reads.
 */
package com.solvito.gaokao.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvito.gaokao.ExamApplication;
import com.solvito.gaokao.R;
import com.solvito.gaokao.info.PaperQuestionKeyValueInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.UiUtil;
import com.solvito.gaokao.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChoiceAnalysisAnswerView extends LinearLayout {
	private Activity mContext;
	private PaperQuestionKeyValueInfo mPaperQuestionKeyValueInfo;
	private TextView mTvKey;
	private TextView mTvValue;
	private String strContent;
	/**
	 * Read only for its intrinsic width and height, which size the placeholder when an image src
	 * has no size suffix.
	 */
	Drawable drawableNull = null;
	/**
	 * Both scale factors multiply every image dimension in getNullDrawable; they are set once in
	 * the Activity-and-info constructor.
	 */
	private float scaleFace;
	private float scaleScreen;

	/**
	 * These hold resource ids, not resolved colours: resetMode stores them and setUI resolves them
	 * through getResources.
	 */
	private int TvKeyColor;
	private int TvValueColor;
	private int TvKeyBg;

	public ChoiceAnalysisAnswerView(Context context) {
		super(context);
	}

	/**
	 * Only this constructor sets mContext, the scale factors and the placeholder, and inflates the
	 * layout; a view built through any other constructor has no text views for setUI or
	 * refreshPicViews to fill.
	 */
	public ChoiceAnalysisAnswerView(Activity context,
			PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {

		super(context);
		mContext = context;
		this.mPaperQuestionKeyValueInfo = paperQuestionKeyValueInfo;
		drawableNull  = getResources().getDrawable(R.drawable.pic_null);
		this.scaleFace = Utils.getPicFaceSize(ConfigExam.TypeMemberSize);
		this.scaleScreen = Utils.getPicSizeByScreen(UiUtil
				.getScreenWidth(mContext));
		initView();
	}

	public ChoiceAnalysisAnswerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChoiceAnalysisAnswerView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	private void initView() {
		// Clears earlier children so the view always holds exactly one inflated layout.
		removeAllViews();
		// The layout is inflated with no parent, so the layout_ attributes of its root are not
		// applied; addView gives it this LinearLayout's default params.
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_choice_answer_adapter, null);
		mTvKey = (TextView) view.findViewById(R.id.tv_choice_key);
		mTvValue = (TextView) view.findViewById(R.id.tv_choice_value);
		addView(view);
		setUI();
	}

	/**
	 * Replaces the shown option and redraws at once, which starts new loads for any sized pictures
	 * in the new value.
	 */
	public void setPaperQuestionKeyValueInfo(
			PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {
		this.mPaperQuestionKeyValueInfo = paperQuestionKeyValueInfo;
		setUI();

	}

	public PaperQuestionKeyValueInfo getPaperQuestionKeyValueInfo() {
		return mPaperQuestionKeyValueInfo;
	}

	/**
	 * Does nothing when the info is null; otherwise getValue() must not return null, because it is
	 * trimmed. resetMode has to run first, because the lines below read the ids it sets.
	 */
	private void setUI() {
		if (mPaperQuestionKeyValueInfo != null) {
			resetMode(mPaperQuestionKeyValueInfo);
			mTvKey.setBackgroundResource(TvKeyBg);
			mTvKey.setTextColor(mContext.getResources().getColor(TvKeyColor));
			mTvKey.setText(mPaperQuestionKeyValueInfo.getKey());
			strContent = mPaperQuestionKeyValueInfo.getValue().trim();
			mTvValue.setTextSize(ConfigExam.TypefaceSize);
			mTvValue
					.setTextColor(mContext.getResources().getColor(TvValueColor));
			refreshPicViews();
		}
	}



	/**
	 * Picks resource ids from three inputs: ConfigExam.bNightMode, question type 10 or 20, and
	 * isSlelected(). For example, a selected type-20 option in day mode gets the selected day key
	 * colour and option_btn_multi_disable_day. For any other type only the value colour is set,
	 * and the key colour and background keep the previous call's values.
	 */
	private void resetMode(PaperQuestionKeyValueInfo keyValueInfo) {
		if (ConfigExam.bNightMode) {
			TvValueColor = R.color.yj_content;
			if (keyValueInfo.getQuestionType() == 10) {
				// 单选
				
				if (keyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_night;
					TvKeyBg = R.drawable.option_btn_single_disable_checked_night;
				}
				else {
					TvKeyColor = R.color.yj_analysis_key_unselect_night;
					TvKeyBg = R.drawable.option_btn_single_unchecked_night;
				}
			} else if (keyValueInfo.getQuestionType() == 20) {
				// 多选
				if (keyValueInfo.isSlelected())
				{
					TvKeyColor = R.color.yj_analysis_key_select_night;
					TvKeyBg = R.drawable.option_btn_multi_disable_night;
				}
				else 
				{
					TvKeyColor = R.color.yj_analysis_key_unselect_night;
					TvKeyBg= R.drawable.option_btn_multi_disable_unselect_night;
				}
			}
		} else {
			TvValueColor = R.color.yj_black_papers_day;
			if (keyValueInfo.getQuestionType() == 10) {
				// 单选
				if (keyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_day;
					TvKeyBg = R.drawable.option_btn_disable_single_checked;
				}else {
					TvKeyColor = R.color.yj_analysis_key_unselect_day;
					TvKeyBg = R.drawable.option_btn_single_disable;
				}
			} else if (keyValueInfo.getQuestionType() == 20) {
				// 多选

				if (keyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_analysis_key_select_day ;
					TvKeyBg = R.drawable.option_btn_multi_disable_day;
				} else {
					TvKeyColor = R.color.yj_analysis_key_unselect_day;
					TvKeyBg = R.drawable.option_btn_multi_disable ;
				}
			}
		}
	}

	     /**
	      * Needs strContent, which setUI sets. With no URL match the value is shown as plain text,
	      * so its tags are not parsed; otherwise Html.fromHtml parses it and getNullDrawable
	      * supplies every img drawable.
	      */
	     public void refreshPicViews(){
				List<String> imageSources =  getSources(strContent);
				int picCount = imageSources.size();
				if (picCount == 0) {
					mTvValue.setText(strContent);
				} else {

					mTvValue.setText(Html.fromHtml(strContent,
							new Html.ImageGetter() {
								@SuppressWarnings("deprecation")
								@Override
								public Drawable getDrawable(String source) {
									return  getNullDrawable(source);
								}
							}, null));
					// A match from getSources ends with its closing quote, '>' or whitespace, so
					// the size text stops at length()-1. For a match ending in a.png?100|50" it is
					// 100|50, which gives width 100 and height 50.
					for (int i = 0; i < picCount; i++) {
						// size suffix after "?" is "width|height"
						String sizeText = imageSources.get(i).substring(imageSources.get(i).lastIndexOf("?")+1, imageSources.get(i).length()-1);
						String[] strings = sizeText.split("\\|");
						// A src without a numeric "width|height" suffix (a plain link, or a picture
						// given no size) is not loaded; it keeps the placeholder getNullDrawable gives.
						if (!Utils.isPicSize(sizeText)) {
							continue;
						}
						int height = Integer.valueOf(strings[1]);
						int width =Integer.valueOf(strings[0]);
						// The URL is passed without its size suffix, which is the same URL
						// getNullDrawable looks up in the memory cache.
						loadImage(imageSources.get(i).substring(0, imageSources.get(i).lastIndexOf("?")),width,height);
					}
				}
			}
	
	 /**
	  * Html.fromHtml calls this once per img tag with the raw src. The size is the text after the
	  * last '?'; when there is no '?', lastIndexOf gives -1 and the whole src is tested as a size.
	  * Bounds start at x 5 and add 10 to the right edge: for 100|50 with both scales at 1.5, the
	  * right edge is 235 and the bottom 112 after int truncation.
	  */
	 public Drawable getNullDrawable(String source){
		 	String url = source;
		 	source = source.substring(source.lastIndexOf("?")+1, source.length());
				String[] strings = source.split("\\|");
				// A src without a numeric "width|height" suffix gets the placeholder's own size.
				boolean sized = Utils.isPicSize(source);
				int height = sized ? Integer.valueOf(strings[1]) : drawableNull.getIntrinsicHeight();
				int width = sized ? Integer.valueOf(strings[0]) : drawableNull.getIntrinsicWidth();
				Drawable drawable = getResources().getDrawable(R.drawable.pic_null);
				drawable.setBounds(5, 0,(int) (width * scaleFace * scaleScreen) + 10,
						(int) (height * scaleFace * scaleScreen));
				// The size suffix is cut off so the cache lookup uses the same URL that loadImage
				// requests.
				if (url.contains("?")) {
					url = url.substring(0, url.lastIndexOf("?"));
				}
				// use the cached bitmap when the image has already been loaded
				Bitmap bitmap = Utils.getCachedPic(url);
				// On a cache miss the placeholder stays until a finished load renders the text
				// again.
				if (bitmap == null){
					return drawable;
				}else{
					Drawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
					bitmapDrawable.setBounds(5, 0,
							(int) (width * scaleFace * scaleScreen) + 10,
							(int) (height * scaleFace * scaleScreen));
					return bitmapDrawable;
				}
	 }
	/**
	 * Requests the bare URL from the shared ExamApplication.imageLoader with Utils.optionsnull;
	 * the listener keeps width and height only to pass them on when it retries.
	 */
	private void loadImage(final String source,final int width,final int height) {
		String path = "";
		if (source.contains("?")) {
			path = source.substring(0, source.lastIndexOf("?"));
		}
		else {
			path = source;
		}
		ExamApplication.imageLoader.loadImage(path, Utils.optionsnull,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// A failed load only logs the URI, and the picture keeps its placeholder.
						Log.d("error", imageUri);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The whole value is parsed again rather than one span being patched, so
						// with several pictures the text is rebuilt once per finished load, each
						// time with every bitmap cached so far.
						mTvValue.setText(Html.fromHtml(strContent, new Html.ImageGetter() {
							@SuppressWarnings("deprecation")
							@Override
							public Drawable getDrawable(String source) {							
								return  getNullDrawable(source);
							}
						}, null));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A cancelled load is started again for the same URI, with no limit on
						// retries.
						loadImage(imageUri,width,height);
					}
				});
	}
	
	/**
	 * Collects each match that starts with http: and runs up to the first quote, '>' or
	 * whitespace, that end character included; an https: URL does not match. Returns an empty
	 * list, not null, when nothing matches.
	 */
	public List<String> getSources(String content) {
		List<String> list = new ArrayList<String>();
		String regex = "http:\"?(.*?)(\"|>|\\s+)";  
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(content);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}
}
