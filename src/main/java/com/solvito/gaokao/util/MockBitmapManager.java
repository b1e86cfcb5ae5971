/*
 * Maps the home screen's numbered entry codes to drawable selector resource ids and to title text,
 * through one lazily created shared instance. The private constructor fills the normal map with
 * day selectors under codes 0 to 5 and night selectors under codes 6 to 11, so a night lookup adds
 * 6 to a day code. Getters unbox map values to int, so a code with no entry throws
 * NullPointerException instead of returning a default.
 */
package com.solvito.gaokao.util;

import com.solvito.gaokao.R;

import java.util.HashMap;

public class MockBitmapManager {

	/**
	 * Codes 0 to 5 name the day entries and 6 to 11 their night counterparts in the same order;
	 * each night code must stay its day code plus 6, or getNightDrawable returns the wrong icon.
	 */
	public static final int Past_exam = 0;
	public static final int Template_exam = 1;
	public static final int Special_capacity = 2;
	public static final int Quick_capacity = 3;
	public static final int Rush_exam = 4;
	public static final int Report_capacity = 5;
	public static final int Past_exam_night = 6;
	public static final int Template_exam_night = 7;
	public static final int Special_capacity_night = 8;
	public static final int Quick_capacity_night = 9;
	public static final int Rush_exam_night = 10;
	public static final int Report_capacity_night = 11;

	/**
	 * Created on the first getInstance call; being public, it can also be read or replaced
	 * directly.
	 */
	public static MockBitmapManager mockBitampManager = null;

	public static MockBitmapManager getInstance() {
		if (mockBitampManager == null) {
			mockBitampManager = new MockBitmapManager();
		}
		return mockBitampManager;
	}

	/**
	 * Keys are the type codes above and values are drawable resource ids.
	 */
	private HashMap<Integer, Integer> mNormalDrawableMap, mNightDrawableMap,
			mNormalDisabledDrawableMap, mNightDisabledDrawableMap;

	private MockBitmapManager() {
		mNormalDrawableMap = new HashMap<Integer, Integer>();
		mNightDrawableMap = new HashMap<Integer, Integer>();
		mNormalDisabledDrawableMap = new HashMap<Integer, Integer>();
		mNightDisabledDrawableMap = new HashMap<Integer, Integer>();

		// Day selectors go under codes 0 to 5.
		mNormalDrawableMap.put(Special_capacity,
				R.drawable.selector_home_subject_icon);
		mNormalDrawableMap.put(Quick_capacity,
				R.drawable.selector_home_quick_icon);
		mNormalDrawableMap.put(Past_exam,
				R.drawable.selector_home_exam_icon);
		mNormalDrawableMap.put(Template_exam,
				R.drawable.selector_home_template_icon);
		mNormalDrawableMap.put(Rush_exam,
				R.drawable.selector_home_rush_icon);
		mNormalDrawableMap.put(Report_capacity,
				R.drawable.selector_home_report_icon);
		
		// Night selectors go into the normal map under the night codes, so
		// getNormalDrawable(Rush_exam_night) returns the night icon.
		mNormalDrawableMap.put(Special_capacity_night,
				R.drawable.selector_home_subject_icon_night);
		mNormalDrawableMap.put(Quick_capacity_night,
				R.drawable.selector_home_quick_icon_night);
		mNormalDrawableMap.put(Past_exam_night,
				R.drawable.selector_home_exam_icon_night);
		mNormalDrawableMap.put(Template_exam_night,
				R.drawable.selector_home_template_icon_night);
		mNormalDrawableMap.put(Rush_exam_night,
				R.drawable.selector_home_rush_icon_night);
		mNormalDrawableMap.put(Report_capacity_night,
				R.drawable.selector_home_report_icon_night);
	}

	/**
	 * Pass a day code for the day icon or a night code for the night icon, since both live in this
	 * map.
	 */
	public int getNormalDrawable(int normalType) {
		return mNormalDrawableMap.get(normalType);
	}
	
	/** The night selector for a day code, kept in the normal map under the day code plus 6. */
	public int getNightDrawable(int normalType){
		// For example Rush_exam (4) looks up key 10, Rush_exam_night; passing a night code such as
		// 10 looks up 16, which has no entry.
		return mNormalDrawableMap.get(normalType + 6);
	}
	
	public int getNormalDisabledDrawable(int normalType) {
		return mNormalDisabledDrawableMap.get(normalType);
	}
	
	
	public int getNightDisabledDrawable(int normalType) {
		return mNightDisabledDrawableMap.get(normalType);
	}
	

	/**
	 * Only day codes 0 to 5 have titles; any other code, night codes included, falls through the
	 * switch and returns the initial value of title.
	 */
	public String getString(int normalType) {
		String title = "";
		switch (normalType) {
		case Past_exam:
			title = "真题模考";
			break;
		case Template_exam:
			title = "组卷模考";
			break;
		case Special_capacity:
			title = "专项智能练习";
			break;
		case Quick_capacity:
			title = "快速智能练习";
			break;
		case Rush_exam:
			title = "错题集";
			break;
		case Report_capacity:
			title = "能力评估报告";
			break;
		}
		return title;
	}

}
