/*
 * Shows one answer option while a paper is being answered, rendered in the same way as
 * ChoiceAnalysisAnswerView but with the normal and checked key drawables. setUI styles the key
 * through resetMode and stores the trimmed value in strContent. refreshPicViews renders strContent
 * with placeholders and starts a load for each sized picture. When a load finishes, the whole text
 * is rendered again, and getNullDrawable swaps in the cached bitmap.
 */
package com.solvito.gaokao.view;

import android.app.Activity;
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

public class ChoicePapersAnswerView extends LinearLayout {
	private Activity mContext;
	private PaperQuestionKeyValueInfo mPaperQuestionKeyValueInfo;
	private TextView mTvKey;
	private TextView mTvValue;
	private String strContent;
	private float scaleFace;
	private float scaleScreen;
	private int TvKeyColor;
	private int TvValueColor;
	private int TvKeyBg;
	/**
	 * Used only for its intrinsic size when an image src has no width|height suffix.
	 */
	Drawable drawableNull = null;
	/**
	 * The constructors without a PaperQuestionKeyValueInfo leave mContext, the scales and the text
	 * views unset and inflate nothing.
	 */
	public ChoicePapersAnswerView(Activity context) {
		super(context);
	}

	public ChoicePapersAnswerView(Activity context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChoicePapersAnswerView(Activity context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Only this constructor loads the placeholder, works out the scale factors and inflates the
	 * layout before the first setUI.
	 */
	public ChoicePapersAnswerView(Activity context,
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

	private void initView() {
		removeAllViews();
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.view_choice_answer_adapter, null);
		mTvKey = (TextView) view.findViewById(R.id.tv_choice_key);
		mTvValue = (TextView) view.findViewById(R.id.tv_choice_value);
		addView(view);
		setUI(mTvKey, mTvValue);

	}

	public void setPaperQuestionKeyValueInfo(
			PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {
		this.mPaperQuestionKeyValueInfo = paperQuestionKeyValueInfo;
		setUI(mTvKey, mTvValue);

	}

	public PaperQuestionKeyValueInfo getPaperQuestionKeyValueInfo() {
		return mPaperQuestionKeyValueInfo;
	}

	/**
	 * Skipped when the info is null; otherwise getValue() must not be null. refreshPicViews writes
	 * to the mTvValue field rather than to tvValue, so both callers pass mTvValue to keep the two
	 * the same view.
	 */
	private void setUI(TextView tvKey, TextView tvValue) {
		if (mPaperQuestionKeyValueInfo != null) {
			resetMode(mPaperQuestionKeyValueInfo);
			tvKey.setBackgroundResource(TvKeyBg);
			tvKey.setTextColor(mContext.getResources().getColor(TvKeyColor));
			tvKey.setText(mPaperQuestionKeyValueInfo.getKey());
			strContent = mPaperQuestionKeyValueInfo.getValue().trim();
			tvValue.setTextColor(mContext.getResources()
					.getColor(TvValueColor));
			tvValue.setTextSize(ConfigExam.TypefaceSize);
			refreshPicViews();
		}

	}
	 
	  /**
	   * Needs strContent from setUI. Text with no http: match is set as plain text; otherwise it
	   * is parsed as HTML with a placeholder for each img.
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
				// Each source ends with the end character that getSources matched, hence
				// length()-1; a src ending in ?60|30" gives width 60 and height 30.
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
					// The URL without its suffix is the same key that getNullDrawable later uses
					// for its cache lookup.
					loadImage(imageSources.get(i).substring(0, imageSources.get(i).lastIndexOf("?")),width,height);
				}
			}
		}

		 /**
		  * With no '?' in the src, the whole src is tested as a size. For 80|40 with scaleFace 1
		  * and scaleScreen 2, the bounds are left 5, right 170 and bottom 80.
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
					
					if (url.contains("?")) {
						url = url.substring(0, url.lastIndexOf("?"));
					}
					// use the cached bitmap when the image has already been loaded
					Bitmap bitmap = Utils.getCachedPic(url);
					// Until the bitmap is cached, the placeholder with the same bounds is shown.
					if (bitmap == null){
						return drawable;
					}
					else{
						Drawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
						bitmapDrawable.setBounds(5, 0,
								(int) (width * scaleFace * scaleScreen) + 10,
								(int) (height * scaleFace * scaleScreen));
						return bitmapDrawable;
					}

		 }
	
	/**
	 * width and height are not used for the request; they are carried into the retry on cancel.
	 */
	private void loadImage(final String source,final int width,final int height) {
		String url = "";
		if (source.contains("?")) {
			url = source.substring(0, source.lastIndexOf("?"));
		}
		else {
			url = source;
		}
		ExamApplication.imageLoader.loadImage(url, Utils.optionsnull,
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						// On failure the picture keeps its placeholder and only the URI is logged.
						Log.d("error", imageUri);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						
						// Renders the full value again so that getNullDrawable can now return the
						// bitmap cached for this URI.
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
						// Retries at once with no limit.
						loadImage(imageUri,width,height);
					}
				});
	}
	
	/**
	 * Picks ids from night mode, question type 10 or 20, and isSlelected(). A selected type-10
	 * option at night gets option_btn_single_checked_night; for any other type the background
	 * keeps its previous value.
	 */
	private void resetMode(PaperQuestionKeyValueInfo paperQuestionKeyValueInfo) {
		// Preset so that question types other than 10 and 20 still get a key colour.
		TvKeyColor = R.color.yj_keycolor_select_night; 
		if (ConfigExam.bNightMode) {
			TvValueColor = R.color.yj_content;
			if (paperQuestionKeyValueInfo.getQuestionType() == 10) {
				// 单选
				if (paperQuestionKeyValueInfo.isSlelected()) {
					TvKeyBg= R.drawable.option_btn_single_checked_night;
					TvKeyColor = R.color.yj_keycolor_select_night;
				}
				else {
					TvKeyBg= R.drawable.option_btn_single_normal_night;
					TvKeyColor = R.color.yj_keycolor_unselect_night;
				}
			} else if (paperQuestionKeyValueInfo.getQuestionType() == 20) {
				// 多选
				if (paperQuestionKeyValueInfo.isSlelected())
				{
					TvKeyBg= R.drawable.option_btn_multi_checked_night;
					TvKeyColor = R.color.yj_keycolor_select_night;
				}
				else
				{
					TvKeyBg= R.drawable.option_btn_multi_normal_night;
					TvKeyColor = R.color.yj_keycolor_unselect_night;
				}
			}
		} else {
			TvValueColor = R.color.yj_black_papers_day;
			if (paperQuestionKeyValueInfo.getQuestionType() == 10) {
				// 单选
				if (paperQuestionKeyValueInfo.isSlelected()) {
					TvKeyColor = R.color.yj_keycolor_select_day;
					TvKeyBg = R.drawable.option_btn_single_checked;
				}else {
					TvKeyColor = R.color.yj_keycolor_unselect_day;
					TvKeyBg =R.drawable.option_btn_single_normal;
				}
			} else if (paperQuestionKeyValueInfo.getQuestionType() == 20) {
				// 多选
				if (paperQuestionKeyValueInfo.isSlelected()){
					TvKeyColor = R.color.yj_keycolor_select_day;
					TvKeyBg = R.drawable.option_btn_multi_checked;
				}
				else {
					TvKeyColor = R.color.yj_keycolor_unselect_day;
					TvKeyBg = R.drawable.option_btn_multi_normal;
				}
			}
		}
	}
	
	/**
	 * Returns every http: match, including its end quote, '>' or whitespace, in order, or an empty
	 * list if there is none.
	 */
	public List<String> getSources(String str) {
		List<String> list = new ArrayList<String>();
		String regex = "http:\"?(.*?)(\"|>|\\s+)";
		Pattern p = Pattern.compile(regex);
		Matcher m = p.matcher(str);
		while (m.find()) {
			list.add(m.group());
		}
		return list;
	}
}
