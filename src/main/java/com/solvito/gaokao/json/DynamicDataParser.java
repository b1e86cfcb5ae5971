package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.PapersAnalysisStatisticInfo;
import com.solvito.gaokao.info.PapersAnalysisUserAnswerInfo;
import com.solvito.gaokao.info.PapersAnalysisUserRemark;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Merges dynamic note data into maps owned by the caller and returns nothing. Entries added before
 * an exception stay in the maps.
 */
public class DynamicDataParser {

	private String TAG = DynamicDataParser.class.getSimpleName();
	private String error;

	public String getError() {
		return error;
	}

	/**
	 * Any exception is caught and printed, including one from a missing result object, so the
	 * caller only sees fewer map entries.
	 */
	public void parser(String returnData,
			HashMap<String, Object> analysisExamMap,
			HashMap<Integer, Integer> QuestionCollectMap) {
		if (TextUtils.isEmpty(returnData)) {
			return;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			jsonObject = jsonObject.optJSONObject("DynamicNoteDataResult");
			if ("1".equals(jsonObject.optString("S"))) {
				JSONArray jsonArray = jsonObject.getJSONArray("List");
				PapersAnalysisUserRemark papersAnalysisUserRemark;
				PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo;
				PapersAnalysisStatisticInfo papersAnalysisStatisticInfo;
				for (int i = 0, end = jsonArray.length(); i < end; i++) {
					JSONObject jsonObjectList = jsonArray.getJSONObject(i);
					Integer RealQuestionId = jsonObjectList
							.getInt("RealQuestionId");
					Integer IsFavor = jsonObjectList.getInt("IsFavor");
					// A repeated RealQuestionId overwrites the earlier favour flag.
					QuestionCollectMap.put(RealQuestionId, IsFavor);

					papersAnalysisStatisticInfo = new PapersAnalysisStatisticInfo();
					// getString returns the text "null" for a JSON null; such entries keep a
					// statistics object with only the outer counts.
					if (!jsonObjectList.getString("QuestionStatisticsEntity")
							.equals("null")) {
						JSONObject jesonObjectStatis = jsonObjectList
								.getJSONObject("QuestionStatisticsEntity");
						papersAnalysisStatisticInfo
								.setErrorItem(jesonObjectStatis
										.optString("ErrorItem"));
						papersAnalysisStatisticInfo
								.setQuestionId(jesonObjectStatis
										.optInt("QuestionId"));
						papersAnalysisStatisticInfo
								.setQuestionStatisticId(jesonObjectStatis
										.optInt("QuestionStatisticId"));
						papersAnalysisStatisticInfo
								.setRightCount(jesonObjectStatis
										.optInt("RightCount"));
						papersAnalysisStatisticInfo
								.setTotalCount(jesonObjectStatis
										.optInt("TotalCount"));
						papersAnalysisStatisticInfo
								.setWrongCount(jesonObjectStatis
										.optInt("WrongCount"));
					}
					papersAnalysisStatisticInfo.setAnswerCount(jsonObjectList
							.optInt("AnswerCount"));
					papersAnalysisStatisticInfo
							.setAnswerErrorCount(jsonObjectList
									.optInt("AnswerErrorCount"));
					// Overwrites the QuestionId read from QuestionStatisticsEntity, so the outer
					// value decides the key. For example, QuestionId 123 gives
					// "analysis__Statistics123", and a missing one gives suffix 0.
					papersAnalysisStatisticInfo.setQuestionId(jsonObjectList
							.optInt("QuestionId"));
					analysisExamMap.put("analysis__Statistics"
							+ papersAnalysisStatisticInfo.getQuestionId(),
							papersAnalysisStatisticInfo);

					if (!jsonObjectList.getString("UserAnswerEntity").equals(
							"null")) {
						JSONObject jesonObjectUserAnswer = jsonObjectList
								.getJSONObject("UserAnswerEntity");
						papersAnalysisUserAnswerInfo = new PapersAnalysisUserAnswerInfo();
						papersAnalysisUserAnswerInfo
								.setAnswerDuration(jesonObjectUserAnswer
										.optInt("AnswerDuration"));
						papersAnalysisUserAnswerInfo
								.setIsState(jesonObjectUserAnswer
										.optInt("IsState"));
						papersAnalysisUserAnswerInfo
								.setQuestionId(jesonObjectUserAnswer
										.optInt("QuestionId"));
						papersAnalysisUserAnswerInfo
								.setQuestionScore(jesonObjectUserAnswer
										.optInt("QuestionScore"));
						papersAnalysisUserAnswerInfo
								.setUserAnswer(jesonObjectUserAnswer
										.optString("UserAnswer"));
						analysisExamMap
								.put("analysis__UserAnswer"
										+ papersAnalysisUserAnswerInfo
												.getQuestionId(),
										papersAnalysisUserAnswerInfo);
					}

					JSONArray jsonArray2 = jsonObjectList
							.getJSONArray("UserQuestionNoteImgEntities");
					if (jsonArray2.length() == 0) {
						// do nothing
					} else {
						papersAnalysisUserRemark = new PapersAnalysisUserRemark();
						papersAnalysisUserRemark.setQuestionId(jsonObjectList
								.optInt("QuestionId"));
						String strIds = "";
						String strUrls = "";
						for (int index = 0; index < jsonArray2.length(); index++) {
							// Remark and RemarkId are overwritten for each image, so the last
							// image's values are kept.
							papersAnalysisUserRemark.setRemark(jsonArray2
									.getJSONObject(index).getString("Remark"));
							// "Remark":"null",
							if ("null".equals(jsonArray2.getJSONObject(index)
									.getString("Remark"))) {
								papersAnalysisUserRemark.setRemark("");
							}
							papersAnalysisUserRemark.setReMarkId(jsonArray2
									.getJSONObject(index).getInt("RemarkId"));
							strIds += jsonArray2.getJSONObject(index).getInt(
									"ImgId")
									+ ",";
							String imgPath = jsonArray2.getJSONObject(index)
									.getString("ImgPath");
							if (imgPath.startsWith("http://")) {
								strUrls += imgPath + ",";
							}
						}
						// The trailing comma is dropped only when the string is longer than five
						// characters. For example, "101,202," becomes "101,202".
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
