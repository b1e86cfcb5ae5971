/*
 * Search result row for a question. setUI builds an HTML title from the question type and the
 * question title, tints it for night or day mode, fills the source and number texts, and hands the
 * title to reLoadPicViews. That method renders the title at once, then starts an image load for
 * each http address ending in a ?width|height size. Each finished load renders the whole title
 * again, and the ImageGetter asks getNullDrawable for every image, which returns the cached bitmap
 * or a sized placeholder. The load callbacks render whatever mainContent holds when they finish.
 */
package com.solvito.gaokao.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.solvito.gaokao.info.SearchSubjectInfo;
import com.solvito.gaokao.util.ConfigExam;
import com.solvito.gaokao.util.UiUtil;
import com.solvito.gaokao.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchSubjectInfoView extends LinearLayout {
	private Context mContex;
	private SearchSubjectInfo mSearchSubjectInfo;

	private TextView mTvTitle;
	private TextView mTvContent;
	private TextView mTvSource;
	private TextView mTvNumber;

	private List<String> list = new ArrayList<String>();

	private String mainContent;// 整个内容

	private String itemContent;// 题目内容

	private HashMap<String, Drawable> hashMapDrawable = new HashMap<String, Drawable>();

	private float scaleFace;

	private float scaleScreen;

	private Html.ImageGetter mImageGetter;

	public SearchSubjectInfoView(Context context) {
		super(context);
	}

	public SearchSubjectInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchSubjectInfoView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public SearchSubjectInfoView(Context context,
			SearchSubjectInfo searchSubjectInfo) {
		super(context);
		mContex = context;
		mSearchSubjectInfo = searchSubjectInfo;
		// Displayed image size is raw size × scaleFace × scaleScreen, as in the question views.
		this.scaleFace = Utils.getPicFaceSize(ConfigExam.TypeMemberSize);
		this.scaleScreen = Utils.getPicSizeByScreen(UiUtil.getScreenWidth(mContex));
		initView();
	}

	/**
	 * Needs a view built by the (Context, SearchSubjectInfo) constructor, since setUI uses the
	 * text views and context set up there.
	 */
	public void setSearchSubjectInfo(SearchSubjectInfo searchSubjectInfo) {
		mSearchSubjectInfo = searchSubjectInfo;
		setUI();
	}

	public SearchSubjectInfo getSearchSubjectInfo() {
		return mSearchSubjectInfo;
	}

	private void initView() {
		removeAllViews();
		View view = LayoutInflater.from(mContex).inflate(
				R.layout.adapter_search_subject_item, null);
		addView(view);
		mTvTitle = (TextView) view.findViewById(R.id.tv_title);
		mTvContent = (TextView) view.findViewById(R.id.tv_content);
		mTvSource = (TextView) view.findViewById(R.id.tv_source);
		mTvNumber = (TextView) view.findViewById(R.id.tv_number);
		setUI();
	}

	private void setUI() {
		// A null info leaves all texts as they were.
		if (mSearchSubjectInfo != null) {

			String strTitle = "<font color='#000000'>"
					+ Utils.getStrQuestionTyple(mSearchSubjectInfo
							.getQuestionTypeId()) + "&nbsp;&nbsp;&nbsp;</font>";

			// Paragraph tags are stripped so the title runs on directly after the type prefix, and
			// the red highlight is recoloured; night mode recolours it once more.
			String strSearchSubject = mSearchSubjectInfo.getQuestionTitle()
					.replace("<p>", "").replace("</p>", "")
					.replace("<font color='red'>", "<font color='#157efb'>");

			itemContent = mSearchSubjectInfo.getQuestionContent();
			itemContent = itemContent
					.replace("<font color='red'>", "<font color='#157efb'>");
			if (ConfigExam.bNightMode) {
				mTvTitle.setTextColor(Color.parseColor("#999999"));
				mTvContent.setTextColor(Color.parseColor("#999999"));
				mTvSource.setTextColor(Color.parseColor("#61666b"));

				strTitle = "<font color='#8793a6'>"
						+ Utils.getStrQuestionTyple(mSearchSubjectInfo
								.getQuestionTypeId())
						+ "&nbsp;&nbsp;&nbsp;</font>";
				strSearchSubject = strSearchSubject.replace(
						"<font color='#157efb'>", "<font color='#4c84d6'>");
				itemContent = itemContent.replace("<font color='#157efb'>",
						"<font color='#4c84d6'>");
			} else {
				mTvTitle.setTextColor(Color.parseColor("#323232"));
				mTvContent.setTextColor(Color.parseColor("#323232"));
				mTvSource.setTextColor(Color.parseColor("#999999"));
			}

			if (itemContent.endsWith("<br>")) {
				itemContent = itemContent.substring(0, itemContent.length() - 4);
			}

			// This string is what reLoadPicViews and the load callbacks render.
			mainContent = strTitle + strSearchSubject;

			reLoadPicViews(mainContent, 0);

			Log.d("exam8", "内容mainContent：" + mainContent);
			Log.d("exam8", "选项itemContent：" + itemContent);
			mTvSource.setText("来源:" + mSearchSubjectInfo.getPaperName() + "第"
					+ mSearchSubjectInfo.getOrderNumber() + "题");

			String strQuestionTyple = Utils
					.getStrQuestionTyple(mSearchSubjectInfo.getQuestionTypeId())
					+ mSearchSubjectInfo.getOrderNumber() + "题";
			mTvNumber.setText(strQuestionTyple);
		}

	}

	/**
	 * The title is set as HTML at once and again from onLoadingComplete. A
	 * load is started for each URL that ends in ?width|height.
	 */
	public void reLoadPicViews(final String questionContent, int type) {
		// The argument is used only to find image addresses; the text rendered is always
		// mainContent.
		List<String> list = getSources(questionContent);

		int size = list.size();

		// The first render has no ImageGetter, so the text shows before any image arrives.
		mTvTitle.setText(Html.fromHtml(mainContent));

		// Each match ends with its delimiter, so the last character is cut before splitting: an
		// address ending in ?120|80" gives width 120 and height 80.
		for (int i = 0; i < size; i++) {

			// 地址末尾 "?宽|高" 中取出图片尺寸
			String[] arr = list
					.get(i)
					.substring(list.get(i).lastIndexOf("?") + 1,
							list.get(i).length() - 1).split("\\|");

			// Addresses without a two-part size are skipped, and a size that is not a number is
			// only logged.
			if (arr != null && arr.length > 1) {

				try {
					int height = Integer.valueOf(arr[1]);
					int width = Integer.valueOf(arr[0]);

					loadImage(list.get(i), width, height);

				} catch (NumberFormatException e1) {
					e1.printStackTrace();
				}
			}
		}

	}

	// 根据图片地址返回内存缓存中的图片，没有时返回占位图片
	public Drawable getNullDrawable(String source) {

		// Here source is the src value passed by Html, with no trailing delimiter, so everything
		// after the last ? is the size. Returns null when the size is missing or is not a number.
		Drawable drawable = null;
		String sizeText = source;
		sizeText = sizeText.substring(sizeText.lastIndexOf("?") + 1, sizeText.length());
		String[] arr = sizeText.split("\\|");
		if (arr != null && arr.length > 1) {

			try {
				int height = Integer.valueOf(arr[1]);
				int width = Integer.valueOf(arr[0]);

				Drawable nullDrawable = getResources().getDrawable(
						R.drawable.pic_null);
				// Left inset is 5, and the right edge is width × scaleFace × scaleScreen + 10. For
				// example, 120|80 with scales 1.0 and 1.5 gives right edge 190 and bottom 120.
				nullDrawable.setBounds(5, 0,
						(int) ((width * scaleFace * scaleScreen) + 10),
						(int) (height * scaleFace * scaleScreen));

				// The suffix is removed so the cache is looked up by the same address loadImage
				// requests.
				if (source.contains("?")) {
					source = source.substring(0, source.lastIndexOf("?"));
				}

				Bitmap bitmap = Utils.getCachedPic(source);
				if (bitmap == null) {
					// 如果获取不到内存图片----显示占位图片
					drawable = nullDrawable;
				} else {
					// 从缓存中获取bitmap
					Drawable bitmapDrawable = new BitmapDrawable(getResources(),
							bitmap);
					// 缩放
					bitmapDrawable.setBounds(5, 0,
							(int) ((width * scaleFace * scaleScreen) + 10),
							(int) (height * scaleFace * scaleScreen));
					drawable = bitmapDrawable;
				}

			} catch (NumberFormatException e1) {
				e1.printStackTrace();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}

		return drawable;
	}

	private void loadImage(String source, final int width, final int height) {
		// Cutting at the last ? drops both the size suffix and the delimiter.
		int index = source.lastIndexOf("?");
		String imgurl = source;
		if (index != -1)
			imgurl = source.substring(0, index);
		ExamApplication.imageLoader.loadImage(imgurl, Utils.optionsnull,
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

						// Instead of using loadedImage, the whole title is parsed again and every
						// image is fetched from Utils.getCachedPic through getNullDrawable. Each
						// completion therefore redraws all images cached so far.
						mTvTitle.setText(Html.fromHtml(mainContent,
								new Html.ImageGetter() {

									@Override
									public Drawable getDrawable(String source) {
										return getNullDrawable(source);
									}
								}, null));

					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						// A cancelled load is started again for the reported address, which
						// already lacks the size suffix.
						loadImage(imageUri, width, height);
					}
				});
	}

	// 获取图片的src
	public List<String> getSources(String content) {
		// Matches lazily from each http: to the first quote, > or whitespace run, keeping that
		// delimiter; addresses starting with https: do not match.
		Pattern p_img = Pattern.compile("http:\"?(.*?)(\"|>|\\s+)");
		Matcher m_img = p_img.matcher(content);
		String src = "";
		List<String> list = new ArrayList<String>();
		while (m_img.find()) {
			src = m_img.group();
			list.add(src);
		}
		return list;
	}

}
