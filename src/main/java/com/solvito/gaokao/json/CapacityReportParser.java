/*
 * Turns the JSON reply of a fast report request into a HashMap keyed by fixed strings: an
 * answer-card list, a CapacityReportInfo summary, a list of capability entries whose star count
 * changed, and a three-level tree of exercise statistics. The single parser method reads these
 * sections in that order from GetFastReportGkResult and puts each into the map as soon as it is
 * built. The error field keeps the message from the last call whose status was not "1" and is not
 * cleared by a later successful call.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.CapabilityReportCompareInfo;
import com.solvito.gaokao.info.CapacityReportInfo;
import com.solvito.gaokao.info.PaperAnswerCartInfo;
import com.solvito.gaokao.info.TreeElementReportExamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CapacityReportParser {

	private String TAG = CapacityReportParser.class.getSimpleName();
	/**
	 * Set only in the non-"1" branch from Msg; optString gives an empty string when Msg is absent.
	 */
	private String error;

	public String getError() {
		return error;
	}

	/**
	 * Returns null on empty input, on a reply without GetFastReportGkResult or when S is not "1";
	 * in the last case getError holds Msg. The map
	 * is created before the arrays are read, so a JSONException part way through returns the
	 * partly filled map.
	 */
	public HashMap<String, Object> parser(String returnData) {
		HashMap<String, Object> map = null;
		if (TextUtils.isEmpty(returnData)) {
			return map;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			jsonObject = jsonObject.getJSONObject("GetFastReportGkResult");
			if ("1".equals(jsonObject.optString("S"))) {
				map = new HashMap<String, Object>();

				// AnswerCardList is required: if it is missing, getJSONArray throws and the
				// returned map holds no keys at all.
				JSONArray jsonAnswerCardArray = jsonObject
						.getJSONArray("AnswerCardList");
				List<PaperAnswerCartInfo> PaperAnswerCartInfoList = new ArrayList<PaperAnswerCartInfo>();
				for (int i = 0; i < jsonAnswerCardArray.length(); i++) {
					JSONObject jsonObectAnswerCard = jsonAnswerCardArray
							.getJSONObject(i);
					PaperAnswerCartInfo paperAnswerCartInfo = new PaperAnswerCartInfo();
					// QuestionState, QuestionNumber and QuestionId are required ints; getInt also
					// accepts a numeric string but throws otherwise, which ends the whole parse.
					paperAnswerCartInfo.isAnswered = jsonObectAnswerCard
							.getInt("QuestionState");
					paperAnswerCartInfo.postionInItem = jsonObectAnswerCard
							.getInt("QuestionNumber");
					paperAnswerCartInfo.qustionId = jsonObectAnswerCard
							.getInt("QuestionId");
					// Only type 50 sets isSubjective; any other type keeps the field's default.
					if (jsonObectAnswerCard.getInt("QuestionType") == 50) {
						paperAnswerCartInfo.isSubjective = 1;
					}
					PaperAnswerCartInfoList.add(paperAnswerCartInfo);
				}
				// Put before the summary is built, so an exception in a later section still leaves
				// this list in the returned map.
				map.put("PaperAnswerCartInfoList", PaperAnswerCartInfoList);

				CapacityReportInfo capacityReportInfo = new CapacityReportInfo();
				// The summary fields use optInt and optString, so missing keys give 0 or an empty
				// string instead of an exception.
				capacityReportInfo.setAnswerQuestions(jsonObject
						.optInt("AnswerQuestions"));
				capacityReportInfo.setCreateDate(jsonObject
						.optString("CreateDate"));
				capacityReportInfo.setPaperName(jsonObject
						.optString("PaperName"));
				capacityReportInfo.setRightAnswerQuestion(jsonObject
						.optInt("RightAnswerQuestion"));
				capacityReportInfo.setTotalQuestions(jsonObject
						.optInt("TotalQuestions"));
				map.put("CapacityReportInfo", capacityReportInfo);

				// 天赋报告&跑分升降
				List<CapabilityReportCompareInfo> capabilityReportCompareList = new ArrayList<CapabilityReportCompareInfo>();
				// getString throws when the key is missing, but a JSON null value reads as the
				// text "null", so a null list skips parsing and an empty list is still put below.
				if (!jsonObject.getString("CapabilityReportList").equals(
						"null")) {
					JSONArray jsonArrayCompareReport = jsonObject
							.getJSONArray("CapabilityReportList");
					for (int iCompare = 0, iCompareEnd = jsonArrayCompareReport
							.length(); iCompare < iCompareEnd; iCompare++) {
						CapabilityReportCompareInfo capabilityReportCompareInfo = null;
						JSONObject compareJsonObject = jsonArrayCompareReport
								.getJSONObject(iCompare);
						capabilityReportCompareInfo = new CapabilityReportCompareInfo();
						capabilityReportCompareInfo
								.setBeforeStarCount(compareJsonObject
										.getInt("BeforeStarCount"));
						capabilityReportCompareInfo
								.setCurrentStarCount(compareJsonObject
										.getInt("CurrentStarCount"));
						capabilityReportCompareInfo
								.setCapabilityName(compareJsonObject
										.getString("CapabilityName"));
						// Only capabilities whose star count changed are kept; for example Before
						// 2 and Current 3 is added, while Before 3 and Current 3 is dropped.
						if (capabilityReportCompareInfo.getBeforeStarCount() == capabilityReportCompareInfo
								.getCurrentStarCount()) {
							// do nothing
						} else {
							capabilityReportCompareList
									.add(capabilityReportCompareInfo);
						}
						// Each entry is marked true here and the block after the loop sets the
						// last kept entry back to false, so three kept entries read true, true,
						// false.
						capabilityReportCompareInfo.setIsLastSliding(true);
					}
					if (capabilityReportCompareList.size() > 0) {
						capabilityReportCompareList.get(
								capabilityReportCompareList.size() - 1)
								.setIsLastSliding(false);
					}
				}
				// Put even when the list is empty or CapabilityReportList was null.
				map.put("capabilityReportList", capabilityReportCompareList);

				// 专项练习统计Info(三层)
				// 第一层内容
				JSONArray jsonArrayReportExamContentFirst = jsonObject
						.getJSONArray("ExerciseReportList");
				List<TreeElementReportExamInfo> ReportExamTreeInfoListFirst = new ArrayList<TreeElementReportExamInfo>();
				// Reused across iterations; after the nested loop it still refers to this
				// iteration's node, which the child check at the end of the iteration relies on.
				TreeElementReportExamInfo reportExamTreeElementFirstInfo = null;
				for (int iFirst = 0, iFirstEnd = jsonArrayReportExamContentFirst
						.length(); iFirst < iFirstEnd; iFirst++) {
					reportExamTreeElementFirstInfo = new TreeElementReportExamInfo();
					JSONObject examReportFirstJsonObject = jsonArrayReportExamContentFirst
							.getJSONObject(iFirst);

					reportExamTreeElementFirstInfo
							.setAnswerCount(examReportFirstJsonObject
									.getInt("AnswerCount"));
					reportExamTreeElementFirstInfo
							.setAnswerDuration(examReportFirstJsonObject
									.getInt("AnswerDuration"));
					reportExamTreeElementFirstInfo
							.setExerciseName(examReportFirstJsonObject
									.getString("ExerciseName"));
					reportExamTreeElementFirstInfo
							.setTotalCount(examReportFirstJsonObject
									.getInt("TotalCount"));
					reportExamTreeElementFirstInfo
							.setRightQuestions(examReportFirstJsonObject
									.getInt("RightQuestions"));
					// Level counts from 0 and SiteLevel from 1 for the same depth, giving 0/1, 1/2
					// and 2/3 for the three levels; Position is the index within the parent's
					// array.
					reportExamTreeElementFirstInfo.setLevel(0);
					reportExamTreeElementFirstInfo.setSiteLevel(1);
					reportExamTreeElementFirstInfo.setPosition(iFirst);
					reportExamTreeElementFirstInfo.setExpanded(false);
					ReportExamTreeInfoListFirst
							.add(reportExamTreeElementFirstInfo);

					// 第二层内容
					JSONArray jsonArrayReportExamContentSecond = examReportFirstJsonObject
							.getJSONArray("ExerciseReportList");
					List<TreeElementReportExamInfo> ReportExamTreeListSecond = new ArrayList<TreeElementReportExamInfo>();
					// Inside the third-level loop this still holds the current second-level node,
					// so each leaf gets that node as its parent.
					TreeElementReportExamInfo reportExamTreeElementSecondInfo = null;
					for (int iSecond = 0, iSecondEnd = jsonArrayReportExamContentSecond
							.length(); iSecond < iSecondEnd; iSecond++) {
						reportExamTreeElementSecondInfo = new TreeElementReportExamInfo();
						JSONObject examReportSecondJsonObject = jsonArrayReportExamContentSecond
								.getJSONObject(iSecond);

						reportExamTreeElementSecondInfo
								.setAnswerCount(examReportSecondJsonObject
										.getInt("AnswerCount"));
						reportExamTreeElementSecondInfo
								.setAnswerDuration(examReportSecondJsonObject
										.getInt("AnswerDuration"));
						reportExamTreeElementSecondInfo
								.setExerciseName(examReportSecondJsonObject
										.getString("ExerciseName"));
						reportExamTreeElementSecondInfo
								.setTotalCount(examReportSecondJsonObject
										.getInt("TotalCount"));
						reportExamTreeElementSecondInfo
								.setRightQuestions(examReportSecondJsonObject
										.getInt("RightQuestions"));
						reportExamTreeElementSecondInfo.setLevel(1);
						reportExamTreeElementSecondInfo.setSiteLevel(2);
						reportExamTreeElementSecondInfo.setExpanded(false);
						reportExamTreeElementSecondInfo.setPosition(iSecond);
						ReportExamTreeListSecond
								.add(reportExamTreeElementSecondInfo);

						// 第三层内容
						JSONArray jsonArrayReportExamContentThree = examReportSecondJsonObject
								.getJSONArray("ExerciseReportList");
						List<TreeElementReportExamInfo> ReportExamTreeListThree = new ArrayList<TreeElementReportExamInfo>();
						TreeElementReportExamInfo reportExamTreeElementThreeInfo = null;
						for (int iThree = 0, iThreeEnd = jsonArrayReportExamContentThree
								.length(); iThree < iThreeEnd; iThree++) {
							reportExamTreeElementThreeInfo = new TreeElementReportExamInfo();
							JSONObject examReportThreeJsonObject = jsonArrayReportExamContentThree
									.getJSONObject(iThree);
							// At this depth AnswerCount, AnswerDuration and ExerciseName are
							// optional, giving 0 or an empty string, while TotalCount and
							// RightQuestions stay required, unlike the upper levels where all five
							// use get calls.
							reportExamTreeElementThreeInfo
									.setAnswerCount(examReportThreeJsonObject
											.optInt("AnswerCount"));
							reportExamTreeElementThreeInfo
									.setAnswerDuration(examReportThreeJsonObject
											.optInt("AnswerDuration"));
							reportExamTreeElementThreeInfo
									.setExerciseName(examReportThreeJsonObject
											.optString("ExerciseName"));
							reportExamTreeElementThreeInfo
									.setTotalCount(examReportThreeJsonObject
											.getInt("TotalCount"));
							reportExamTreeElementThreeInfo
									.setRightQuestions(examReportThreeJsonObject
											.getInt("RightQuestions"));
							reportExamTreeElementThreeInfo.setLevel(2);
							reportExamTreeElementThreeInfo.setSiteLevel(3);
							reportExamTreeElementThreeInfo.setExpanded(false);
							reportExamTreeElementThreeInfo.setHasChild(false);
							// Leaves are marked as having no children and as last sibling whatever
							// their position.
							reportExamTreeElementThreeInfo.setLastSibling(true);
							reportExamTreeElementThreeInfo.setPosition(iThree);
							reportExamTreeElementThreeInfo
									.setParent(reportExamTreeElementSecondInfo);
							ReportExamTreeListThree
									.add(reportExamTreeElementThreeInfo);
						}
						// A node with children gets the list, hasChild true and lastSibling false;
						// a node without children gets lastSibling true, so this flag follows
						// whether children exist, not the node's place among its siblings.
						if (ReportExamTreeListThree.size() > 0) {
							reportExamTreeElementSecondInfo
									.setChildList(ReportExamTreeListThree);
							reportExamTreeElementSecondInfo.setHasChild(true);
							reportExamTreeElementSecondInfo
									.setLastSibling(false);
						} else {
							reportExamTreeElementSecondInfo.setHasChild(false);
							reportExamTreeElementSecondInfo.setLastSibling(true);
						}
					}
					if (ReportExamTreeListSecond.size() > 0) {
						reportExamTreeElementFirstInfo
								.setChildList(ReportExamTreeListSecond);
						reportExamTreeElementFirstInfo.setHasChild(true);
						reportExamTreeElementFirstInfo.setLastSibling(false);
					} else {
						reportExamTreeElementFirstInfo.setHasChild(false);
						reportExamTreeElementFirstInfo.setLastSibling(true);
					}
				}
				// Put last, so this key is present only when the whole tree parsed without an
				// exception.
				map.put("ReportExamTreeInfoListFirst",
						ReportExamTreeInfoListFirst);
			} else {
				error = jsonObject.optString("Msg");
				return map;
			}
		} catch (JSONException e) {
			// The exception is only printed; map is then null if the failure came before the
			// status check passed, otherwise it holds the sections put so far.
			e.printStackTrace();
		}
		return map;
	}
}
