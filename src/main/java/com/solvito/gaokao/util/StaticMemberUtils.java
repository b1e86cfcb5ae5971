/*
 * Holds process-wide static references to the two display activities, a list of PaperXiaoTiInfo, a
 * paper map and a list of SlidingMenuEaxmListInfo. One component stores a value with a setter and
 * another reads it back with the matching getter. A getter called before its setter returns null.
 */
package com.solvito.gaokao.util;

import com.solvito.gaokao.activity.DisplayAnalysisActivity;
import com.solvito.gaokao.activity.DisplayPapersActivity;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.info.SlidingMenuEaxmListInfo;

import java.util.List;
import java.util.Map;

public class StaticMemberUtils {

	private static DisplayAnalysisActivity displayAnalysisActivity;

	private static DisplayPapersActivity displayPapersActivity;

	/**
	 * The setter stores the caller's reference, so later changes to that list are seen by every
	 * getter caller.
	 */
	private static List<PaperXiaoTiInfo> paperXiaoTiInfoList;

	/**
	 * Values are untyped, so readers must cast each one to the type the writer stored.
	 */
	private static Map<String, Object> paperMap;

	private static List<SlidingMenuEaxmListInfo> listInfo;

	public static DisplayAnalysisActivity getDisplayAnalysisActivity() {
		return displayAnalysisActivity;
	}

	public static void setDisplayAnalysisActivity(
			DisplayAnalysisActivity displayAnalysisActivity) {
		StaticMemberUtils.displayAnalysisActivity = displayAnalysisActivity;
	}

	public static DisplayPapersActivity getDisplayPapersActivity() {
		return displayPapersActivity;
	}

	public static void setDisplayPapersActivity(
			DisplayPapersActivity displayPapersActivity) {
		StaticMemberUtils.displayPapersActivity = displayPapersActivity;
	}

	public static List<PaperXiaoTiInfo> getPaperXiaoTiInfoList() {
		return paperXiaoTiInfoList;
	}

	/**
	 * Each setter replaces the stored reference outright, and passing null clears it.
	 */
	public static void setPaperXiaoTiInfoList(
			List<PaperXiaoTiInfo> paperXiaoTiInfoList) {
		StaticMemberUtils.paperXiaoTiInfoList = paperXiaoTiInfoList;
	}

	public static Map<String, Object> getPaperMap() {
		return paperMap;
	}

	public static void setPaperMap(Map<String, Object> paperMap) {
		StaticMemberUtils.paperMap = paperMap;
	}

	/**
	 * This pair is the only access to the listInfo field.
	 */
	public static void setSlidingMenuExamList (List<SlidingMenuEaxmListInfo> listInfoCache) {
		listInfo = listInfoCache;
	}

	public static List<SlidingMenuEaxmListInfo> getSlidingMenuExamList () {
		return listInfo;
	}
}
