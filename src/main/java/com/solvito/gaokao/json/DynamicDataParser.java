/*
 * Reads the DynamicNoteDataResult reply for a list of questions and fills two maps supplied by the
 * caller instead of returning a result. For each question it records the favorite state by real
 * question id, then stores statistics, the user's answer and note-image remarks in analysisExamMap
 * under a fixed prefix plus the question id. An existing entry with the same key is overwritten,
 * and entries from earlier items remain if a later item throws.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.PapersAnalysisStatisticInfo;
import com.solvito.gaokao.info.PapersAnalysisUserAnswerInfo;
import com.solvito.gaokao.info.PapersAnalysisUserRemark;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicDataParser {

	private String TAG = DynamicDataParser.class.getSimpleName();
	private String error;

	public String getError() {
		return error;
	}

	/**
	 * Both maps are written in place; a null map makes the first put throw, which the catch below
	 * absorbs.
	 */
	public void parser(String returnData,
			HashMap<String, Object> analysisExamMap,
			HashMap<Integer, Integer> QuestionCollectMap) {
		if (TextUtils.isEmpty(returnData)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			// optJSONObject returns null when the key is missing, so the status check then throws
			// a NullPointerException that the catch of Exception absorbs.
			jsonObject = jsonObject.optJSONObject("DynamicNoteDataResult");
			if ("1".equals(jsonObject.optString("S"))) {
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				PapersAnalysisUserRemark papersAnalysisUserRemark;
				PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo;
				PapersAnalysisStatisticInfo papersAnalysisStatisticInfo;
				for (int i = 0, end = jsonArray.length(); i < end; i++) {
					JSONObject questionObject = jsonArray.getJSONObject(i);
					Integer RealQuestionId = questionObject
							.getInt("RealQuestionId");
					Integer IsFavor = questionObject.getInt("IsFavor");
					QuestionCollectMap.put(RealQuestionId, IsFavor);

					papersAnalysisStatisticInfo = new PapersAnalysisStatisticInfo();
					// A JSON null reads as "null", so a question without statistics still gets an
					// entry holding only the fields set after this block.
					if (!questionObject.getString("QuestionStatisticsEntity")
							.equals("null")) {
						JSONObject statisticsObject = questionObject
								.getJSONObject("QuestionStatisticsEntity");
						papersAnalysisStatisticInfo
								.setErrorItem(statisticsObject
										.optString("ErrorItem"));
						papersAnalysisStatisticInfo
								.setQuestionId(statisticsObject
										.optInt("QuestionId"));
						papersAnalysisStatisticInfo
								.setQuestionStatisticId(statisticsObject
										.optInt("QuestionStatisticId"));
						papersAnalysisStatisticInfo
								.setRightCount(statisticsObject
										.optInt("RightCount"));
						papersAnalysisStatisticInfo
								.setTotalCount(statisticsObject
										.optInt("TotalCount"));
						papersAnalysisStatisticInfo
								.setWrongCount(statisticsObject
										.optInt("WrongCount"));
					}
					papersAnalysisStatisticInfo.setAnswerCount(questionObject
							.optInt("AnswerCount"));
					papersAnalysisStatisticInfo
							.setAnswerErrorCount(questionObject
									.optInt("AnswerErrorCount"));
					// Replaces any QuestionId read from QuestionStatisticsEntity, so the key uses
					// the question's own id, for example "analysis__Statistics123" for 123.
					papersAnalysisStatisticInfo.setQuestionId(questionObject
							.optInt("QuestionId"));
					analysisExamMap.put("analysis__Statistics"
							+ papersAnalysisStatisticInfo.getQuestionId(),
							papersAnalysisStatisticInfo);

					if (!questionObject.getString("UserAnswerEntity").equals(
							"null")) {
						JSONObject userAnswerObject = questionObject
								.getJSONObject("UserAnswerEntity");
						papersAnalysisUserAnswerInfo = new PapersAnalysisUserAnswerInfo();
						papersAnalysisUserAnswerInfo
								.setAnswerDuration(userAnswerObject
										.optInt("AnswerDuration"));
						papersAnalysisUserAnswerInfo
								.setIsState(userAnswerObject
										.optInt("IsState"));
						papersAnalysisUserAnswerInfo
								.setQuestionId(userAnswerObject
										.optInt("QuestionId"));
						papersAnalysisUserAnswerInfo
								.setQuestionScore(userAnswerObject
										.optInt("QuestionScore"));
						papersAnalysisUserAnswerInfo
								.setUserAnswer(userAnswerObject
										.optString("UserAnswer"));
						analysisExamMap
								.put("analysis__UserAnswer"
										+ papersAnalysisUserAnswerInfo
												.getQuestionId(),
										papersAnalysisUserAnswerInfo);
					}

					// Required; a missing array throws and stops this question and all later ones.
					JSONArray noteImgArray = questionObject
							.getJSONArray("UserQuestionNoteImgEntities");
					if (noteImgArray.length() == 0) {
						// do nothing
					} else {
						papersAnalysisUserRemark = new PapersAnalysisUserRemark();
						papersAnalysisUserRemark.setQuestionId(questionObject
								.optInt("QuestionId"));
						String strIds = "";
						String strUrls = "";
						for (int index = 0; index < noteImgArray.length(); index++) {
							// Remark and RemarkId are overwritten for each image, so the remark
							// ends with the last image's values.
							papersAnalysisUserRemark.setRemark(noteImgArray
									.getJSONObject(index).getString("Remark"));
							// "Remark":"null",
							if ("null".equals(noteImgArray.getJSONObject(index)
									.getString("Remark"))) {
								papersAnalysisUserRemark.setRemark("");
							}
							papersAnalysisUserRemark.setReMarkId(noteImgArray
									.getJSONObject(index).getInt("RemarkId"));
							strIds += noteImgArray.getJSONObject(index).getInt(
									"ImgId")
									+ ",";
							String imgPath = noteImgArray.getJSONObject(index)
									.getString("ImgPath");
							if (imgPath.startsWith("http://")) {
								strUrls += imgPath + ",";
							}
						}
						// The trailing comma is removed only when the string is longer than five
						// characters; "12,34," becomes "12,34", while a single "12," keeps its
						// comma.
						if (strIds.length() > 5) {
							strIds = strIds.substring(0, strIds.length() - 1);
						}
						if (strUrls.length() > 5) {
							strUrls = strUrls
									.substring(0, strUrls.length() - 1);
						}
						papersAnalysisUserRemark.setListIds(strIds);
						papersAnalysisUserRemark.setListUrls(strUrls);
						analysisExamMap.put("analysis__ReMark"
								+ papersAnalysisUserRemark.getQuestionId(),
								papersAnalysisUserRemark);
					}
                }
			} else {
				error = jsonObject.optString("Msg");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
