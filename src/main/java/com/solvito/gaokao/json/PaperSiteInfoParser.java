/*
 * Turns a server JSON reply for an exam paper into one flat HashMap of parsed info objects with
 * string keys. parser unwraps the object under parserMark, checks the status field S and reads the
 * paper header. It then passes each plain question, and each question nested under a reading
 * passage, to parseXiaoTi. That method appends the question to one shared list and files its
 * statistics, user answer, remark, key-value pairs, exam sites and answer in the same map. Several
 * keys are built from an object's toString, so lookups need the same instances. The user's earlier
 * answers are added last, keyed by question id.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.ContextQuestionsInfo;
import com.solvito.gaokao.info.PaperDaTiInfo;
import com.solvito.gaokao.info.PaperExamSitesInfo;
import com.solvito.gaokao.info.PaperInfo;
import com.solvito.gaokao.info.PaperQuestionKeyValueInfo;
import com.solvito.gaokao.info.PaperQuestionsAnswerInfo;
import com.solvito.gaokao.info.PaperXiaoTiInfo;
import com.solvito.gaokao.info.PapersAnalysisStatisticInfo;
import com.solvito.gaokao.info.PapersAnalysisUserAnswerInfo;
import com.solvito.gaokao.info.PapersAnalysisUserRemark;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperSiteInfoParser {
	private String TAG = PaperSiteInfoParser.class.getSimpleName();
	/**
	 * Holds the server Msg from the last reply whose status was not "1"; parser never clears it,
	 * so after a success it can still hold an older message.
	 */
	private String error;

	public String getError() {
		return error;
	}

	/**
	 * Returns null for empty input, malformed JSON or any exception while parsing; otherwise
	 * returns the map, which after a non-"1" status holds only the empty QuestionCollectMap.
	 */
	public HashMap<String, Object> parser(String returnData, String parserMark) {

		JSONObject jsonObject = null;
		JSONArray JSONArraySite = null;
		JSONArray JSONArraySiteContext = null;
		JSONArray JSONArrayFormatImages = null;
		JSONArray JSONArrayContextEntityList = null;
		HashMap<String, Object> hashMap = null;
		ContextQuestionsInfo contextQuestionsInfo;

		if (TextUtils.isEmpty(returnData)) {
			return null;
		}

		try {
			hashMap = new HashMap<String, Object>();

			HashMap<Integer, Integer> QuestionCollectMap = new HashMap<Integer, Integer>();
			hashMap.put("QuestionCollectMap", QuestionCollectMap);
			jsonObject = new JSONObject(returnData);

			// optJSONObject gives null when parserMark is absent or not an object; the optString
			// call below then throws, and the catch returns null.
			jsonObject = jsonObject.optJSONObject(parserMark);

			// Only the text "1" counts as success; optString turns a numeric 1 into "1" as well,
			// while a missing S gives an empty string and falls to the error branch.
			if ("1".equals(jsonObject.optString("S"))) {

				PaperInfo paperInfo = new PaperInfo();
				// 解析试卷
				if (!jsonObject.getString("PaperEntity").equals("null")) {
					// getString above yields the text "null" when PaperEntity is JSON null, so
					// that case skips the header and a missing key throws instead. The
					// QuestionsCount read here is replaced later by the parsed count.
					JSONObject jSONObjectPaper = jsonObject
							.optJSONObject("PaperEntity");

					paperInfo.setPaperId(jSONObjectPaper.optInt("PaperId"));
					paperInfo.setPaperName(jSONObjectPaper
							.optString("PaperName"));
					paperInfo.setScore(jSONObjectPaper.optInt("Score"));
					paperInfo.setExamDuration(jSONObjectPaper
							.optInt("ExamDuration"));
					paperInfo.setAreaId(jSONObjectPaper.optInt("AreaId"));
					paperInfo.setIsRecommend(jSONObjectPaper
							.optInt("IsRecommend"));
					paperInfo.setDifficultyFactor(jSONObjectPaper
							.optString("DifficultyFactor"));
					paperInfo.setExamUserCount(jSONObjectPaper
							.optInt("ExamUserCount"));
					paperInfo.setAverage(jSONObjectPaper.optInt("Average"));
					paperInfo.setIsGenerate(jSONObjectPaper
							.optInt("IsGenerate"));
					paperInfo.setQuestionsCount(jSONObjectPaper
							.optInt("QuestionsCount"));
					paperInfo.setFinishCount(jSONObjectPaper
							.optInt("FinishCount"));
					paperInfo.setUnFinishCount(jSONObjectPaper
							.optInt("UnFinishCount"));
				}
				// The paper id is copied only after the header is read, so this single container
				// matches paperInfo.
				List<PaperDaTiInfo> paperDaTiInfoList = new ArrayList<PaperDaTiInfo>();
				PaperDaTiInfo paperDaTiInfo = new PaperDaTiInfo();
				paperDaTiInfo.setPaperId(paperInfo.getPaperId());

				// 所有小题归入同一个大题
				paperDaTiInfoList.add(paperDaTiInfo);

				// 解析小题

				JSONArraySite = jsonObject.getJSONArray("SiteQuestionsEntityList");
				
				
				
				// SiteQuestionsEntityList has no null check, unlike the passage list, so it must
				// be an array or the parse returns null. parseXiaoTi appends only at its end, so
				// the size of this list is the number of questions parsed so far.
				List<PaperXiaoTiInfo> paperXiaoTiInfoList = new ArrayList<PaperXiaoTiInfo>(); // 记录所有小题
				// Each call numbers its question after those already in paperXiaoTiInfoList.
				int iXiaoTi = 0, iXiaoTiEnd = JSONArraySite.length();

				for (; iXiaoTi < iXiaoTiEnd; iXiaoTi++) {
					parseXiaoTi( hashMap,  QuestionCollectMap,
							 paperDaTiInfo,  JSONArraySite,
							 paperXiaoTiInfoList,  iXiaoTi) ;
				}

				// 解析阅读理解题
				if (!jsonObject.getString("SiteContextQuestionsEntityList")
						.equals("null")) {
					
					// Passages are handled after all plain site questions, so their questions
					// always follow the plain ones in the shared list and in order numbers.
					JSONArraySiteContext = jsonObject
							.getJSONArray("SiteContextQuestionsEntityList");
					
					
					
					int iSiteContextFirst = 0, iSiteContextFirstEnd = JSONArraySiteContext
							.length();

					for (; iSiteContextFirst < iSiteContextFirstEnd; iSiteContextFirst++) {
						JSONObject jSONObjectContextQuestions = JSONArraySiteContext
								.getJSONObject(iSiteContextFirst);
						 contextQuestionsInfo =new ContextQuestionsInfo();
						 
						 
						contextQuestionsInfo.setContextId(jSONObjectContextQuestions.optInt("ContextId"));
						 
						contextQuestionsInfo.setFormatContent(jSONObjectContextQuestions.optString("FormatContent"));
						
						 // A passage's FormatImages must be an array, even if empty; a JSON null
						 // throws here, while parseXiaoTi accepts null for a question's images.
						 JSONArrayFormatImages = jSONObjectContextQuestions
								.getJSONArray("FormatImages");

					List<String> ImagesList = new ArrayList<String>();

						for (int iJSONArrayFormatImages = 0; iJSONArrayFormatImages < JSONArrayFormatImages
								.length(); iJSONArrayFormatImages++) {
							ImagesList.add(JSONArrayFormatImages.getString(iJSONArrayFormatImages));
						}
						contextQuestionsInfo.setFormatImages(ImagesList);
						
						// For example ContextId 12 gives the key "context_questions12"; a later
						// passage with the same ContextId replaces the earlier one.
						hashMap.put("context_questions"+contextQuestionsInfo.getContextId(),contextQuestionsInfo);
						
						 // QuestionsEntityList is required for every passage; an empty array adds
						 // no questions but keeps the passage entry stored above.
						 JSONArrayContextEntityList=jSONObjectContextQuestions.getJSONArray("QuestionsEntityList");

						 
							int iContextEntityList = 0, iContextEntityListEnd = JSONArrayContextEntityList
									.length();

							// The index restarts at 0 for each passage, but the order numbers go on
							// from the questions listed before it.
							for (; iContextEntityList < iContextEntityListEnd; iContextEntityList++) {
								parseXiaoTi( hashMap,  QuestionCollectMap,
										 paperDaTiInfo,  JSONArrayContextEntityList,
										 paperXiaoTiInfoList,  iContextEntityList) ;
							}
					}
					

				}

				// Overrides the server's QuestionsCount with the number actually parsed: for
				// example, 10 plain questions plus two passages of 3 questions each gives 16.
				paperInfo.setQuestionsCount(paperXiaoTiInfoList.size());

				// These keys come from toString of the owning objects, so a reader must call
				// toString on the same paperDaTiInfo or paperInfo to find the lists.
				hashMap.put(paperDaTiInfo.toString(), paperXiaoTiInfoList);

				hashMap.put("paperInfo", paperInfo);
				hashMap.put(paperInfo.toString(), paperDaTiInfoList);


				JSONObject jSONObjectPaperUserAnswer = jsonObject
						.optJSONObject("UserExamPaperEntity");

				// optJSONObject yields null when the entry is missing, JSON null or not an object,
				// and JSONObject.NULL.equals treats a Java null as equal, so all three cases skip
				// this block.
				if (!JSONObject.NULL.equals(jSONObjectPaperUserAnswer)) {//有用户之前的做题记录

					hashMap.put("LastQuestionNumber",jSONObjectPaperUserAnswer.optInt("LastQuestionNumber"));

					// LastQuestionNumber falls back to 0 when absent, but UserExamPaperId and
					// TkUserAnswerEntityList are required; if either is missing, the whole result
					// becomes null.
					hashMap.put("UserExamPaperId",jSONObjectPaperUserAnswer.getInt("UserExamPaperId"));

					JSONArray jsonArrayUserAnswer = jSONObjectPaperUserAnswer
							.getJSONArray("TkUserAnswerEntityList");

					int iUserAnser = 0, iUserAnswerEnd = jsonArrayUserAnswer
							.length();

					for (; iUserAnser < iUserAnswerEnd; iUserAnser++) {

						JSONObject jSONObjectAnswerList = jsonArrayUserAnswer
								.getJSONObject(iUserAnser);

						// Each saved answer is stored under its QuestionId as text, holding
						// whatever JSON value came back (string, number, array or
						// JSONObject.NULL). These keys share the map with the prefixed ones, and a
						// repeated id keeps the last answer.
						hashMap.put(
								jSONObjectAnswerList.getString("QuestionId"),
								jSONObjectAnswerList.get("UserAnswer"));

					}

				}

			} else {

				// The map still returned here holds only the empty QuestionCollectMap, so a null
				// check alone does not reveal a refused request.
				error = jsonObject.optString("Msg");

			}

			return hashMap;

		} catch (Exception e) {
			// Any parse or runtime error discards the partly filled map, so callers never receive
			// a half-parsed paper.
			hashMap = null;
			e.printStackTrace();
		}
		return hashMap;
	}

	/**
	 * Parses element iXiaoTi of the given array into one question and records its parts in
	 * hashMap. It throws JSONException when a required key is missing or has the wrong type, and
	 * parser turns that into a null result. Calls must come in display order, because the order
	 * number comes from the list size.
	 */
	private void parseXiaoTi(
			HashMap<String, Object> hashMap,
			HashMap<Integer, Integer> QuestionCollectMap,
			PaperDaTiInfo paperDaTiInfo, JSONArray JSONArraySite,
			List<PaperXiaoTiInfo> paperXiaoTiInfoList, int iXiaoTi)
			throws JSONException {
		JSONArray jSONArrayImages;

		List<String> formatImages;
			  JSONArray answerImagesArray;
		 JSONArray jSONArrayAnswer;
		PapersAnalysisStatisticInfo papersAnalysisStatisticInfo;
		PapersAnalysisUserAnswerInfo papersAnalysisUserAnswerInfo ;
		PapersAnalysisUserRemark papersAnalysisUserRemark ;
		PaperQuestionsAnswerInfo paperQuestionsAnswerInfo;
	
		
		JSONObject xiaoTiObject = JSONArraySite.getJSONObject(iXiaoTi);

		
		
		PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
		paperXiaoTiInfo.setAnswerCount(xiaoTiObject.optInt("AnswerCount"));
		paperXiaoTiInfo.setAnswerErrorCount(xiaoTiObject
				.optInt("AnswerErrorCount"));
		paperXiaoTiInfo.setContextQuestionId(xiaoTiObject
				.optInt("ContextQuestionId"));
		paperXiaoTiInfo.setDifficultyFactor(xiaoTiObject
				.optString("DifficultyFactor"));
		paperXiaoTiInfo.setErrorScore(xiaoTiObject.optString("ErrorScore"));
		paperXiaoTiInfo.setFormatContent(xiaoTiObject
				.optString("FormatContent"));

		formatImages = new ArrayList<String>();

		// A FormatImages value of JSON null gives an empty list, but the key itself must exist,
		// since getString throws on a missing key. The same holds for every null check below.
		if (!xiaoTiObject.getString("FormatImages").equals("null")) {
			jSONArrayImages = xiaoTiObject.getJSONArray("FormatImages");
			for (int iImages = 0; iImages < jSONArrayImages.length(); iImages++) {
				formatImages.add(jSONArrayImages.getString(iImages));
			}
		}
		paperXiaoTiInfo.setFormatImages(formatImages);

		paperXiaoTiInfo.setIsFavor(xiaoTiObject.optInt("IsFavor"));
		paperXiaoTiInfo.setIsRandom(xiaoTiObject.optInt("IsRandom"));
		paperXiaoTiInfo.setIsRemark(xiaoTiObject.optInt("IsRemark"));
		// Worked example: with 3 plain questions already listed, the first passage question gets
		// 4. This depends on the add at the end of this method; adding earlier would shift every
		// number by one.
		paperXiaoTiInfo.setOrderNumber(paperXiaoTiInfoList.size() + 1);
		paperXiaoTiInfo.setPaperId(xiaoTiObject.optInt("PaperId"));
		paperXiaoTiInfo.setQuestionId(xiaoTiObject.optInt("QuestionId"));
		paperXiaoTiInfo
				.setQuestionScore(xiaoTiObject.optString("QuestionScore"));
		paperXiaoTiInfo.setQuestionTypeId(xiaoTiObject
				.optInt("QuestionTypeId"));
		paperXiaoTiInfo.setRealOrderNumber(xiaoTiObject
				.optInt("RealOrderNumber"));
		paperXiaoTiInfo.setRealPaperId(xiaoTiObject.optInt("RealPaperId"));
		paperXiaoTiInfo
				.setRealPaperName(xiaoTiObject.optString("RealPaperName"));
		paperXiaoTiInfo.setRealQuestionId(xiaoTiObject
				.optInt("RealQuestionId"));
		paperXiaoTiInfo.setQuestionTitle(paperDaTiInfo.getQuestionTitle());
		// Keyed by RealQuestionId, not QuestionId, so two questions sharing a real id keep only
		// the later IsFavor value.
		QuestionCollectMap.put(paperXiaoTiInfo.getRealQuestionId(),
				paperXiaoTiInfo.getIsFavor());

		// 解析统计信息
		papersAnalysisStatisticInfo = new PapersAnalysisStatisticInfo();

		if (!xiaoTiObject.getString("QuestionStatisticsEntity").equals("null")) {
			JSONObject statisObject = xiaoTiObject
					.getJSONObject("QuestionStatisticsEntity");
			papersAnalysisStatisticInfo.setErrorItem(statisObject
					.optString("ErrorItem"));
			papersAnalysisStatisticInfo.setQuestionId(statisObject
					.optInt("QuestionId"));
			papersAnalysisStatisticInfo
					.setQuestionStatisticId(statisObject
							.optInt("QuestionStatisticId"));
			papersAnalysisStatisticInfo.setRightCount(statisObject
					.optInt("RightCount"));
			papersAnalysisStatisticInfo.setTotalCount(statisObject
					.optInt("TotalCount"));
			papersAnalysisStatisticInfo.setWrongCount(statisObject
					.optInt("WrongCount"));

		}
		// Statistics are stored even when the entity is JSON null. These three fields then come
		// from the question, and this QuestionId replaces the one read from the statistics entity,
		// so the key below always uses the question's id.
		papersAnalysisStatisticInfo.setAnswerCount(paperXiaoTiInfo
				.getAnswerCount());
		papersAnalysisStatisticInfo.setAnswerErrorCount(paperXiaoTiInfo
				.getAnswerErrorCount());
		papersAnalysisStatisticInfo.setQuestionId(paperXiaoTiInfo
				.getQuestionId());
		hashMap.put("analysis__Statistics"
				+ papersAnalysisStatisticInfo.getQuestionId(),
				papersAnalysisStatisticInfo);

		// 解析用户答案以及批注
		if (!xiaoTiObject.getString("UserAnswerEntity").equals("null")) {
			// The user answer is keyed by the QuestionId inside UserAnswerEntity, not by the
			// question's own id, and optInt gives 0 if that field is absent.
			JSONObject userAnswerObject = xiaoTiObject
					.getJSONObject("UserAnswerEntity");
			papersAnalysisUserAnswerInfo = new PapersAnalysisUserAnswerInfo();
			papersAnalysisUserAnswerInfo.setAnswerDuration(userAnswerObject
					.optInt("AnswerDuration"));
			papersAnalysisUserAnswerInfo.setIsState(userAnswerObject
					.optInt("IsState"));
			papersAnalysisUserAnswerInfo.setQuestionId(userAnswerObject
					.optInt("QuestionId"));
			papersAnalysisUserAnswerInfo.setQuestionScore(userAnswerObject
					.optInt("QuestionScore"));
			papersAnalysisUserAnswerInfo.setUserAnswer(userAnswerObject
					.optString("UserAnswer"));

			hashMap.put("analysis__UserAnswer"
					+ papersAnalysisUserAnswerInfo.getQuestionId(),
					papersAnalysisUserAnswerInfo);

		}
		if (!xiaoTiObject.getString("UserQuestionReMarkEntity").equals("null")) {
			JSONObject userReMarkObject = xiaoTiObject
					.getJSONObject("UserQuestionReMarkEntity");

			papersAnalysisUserRemark = new PapersAnalysisUserRemark();
			papersAnalysisUserRemark.setPaperId(userReMarkObject
					.optInt("PaperId"));
			papersAnalysisUserRemark.setQuestionId(userReMarkObject
					.optInt("QuestionId"));
			papersAnalysisUserRemark
					.setRemark(userReMarkObject.optString("Remark"));
			papersAnalysisUserRemark.setReMarkId(userReMarkObject
					.optInt("ReMarkId"));
			papersAnalysisUserRemark.setUserExamPaperId(userReMarkObject
					.optInt("UserExamPaperId"));

			// Like the user answer, the remark key uses the QuestionId from its own entity, so it
			// is 0 when that field is missing.
			hashMap.put("analysis__ReMark"
					+ papersAnalysisUserRemark.getQuestionId(),
					papersAnalysisUserRemark);
		}

		// 解析keyvalue
		List<PaperQuestionKeyValueInfo> PaperQuestionKeyValueInfoList ;
		JSONArray keyValueArray;
		JSONObject keyValueObject;
		PaperQuestionKeyValueInfo paperQuestionKeyValueInfo;

		PaperQuestionKeyValueInfoList = new ArrayList<PaperQuestionKeyValueInfo>();

		// Each pair copies the question's id and type id; the list is stored under its key even
		// when it is empty or the JSON value is null.
		if (!xiaoTiObject.getString("QuestionContentKeyValue").equals("null")) {

			keyValueArray = xiaoTiObject.getJSONArray("QuestionContentKeyValue");
			for (int iKeyValue = 0, iKeyValueEnd = keyValueArray.length(); iKeyValue < iKeyValueEnd; iKeyValue++) {

				keyValueObject = keyValueArray.getJSONObject(iKeyValue);

				paperQuestionKeyValueInfo = new PaperQuestionKeyValueInfo();
				paperQuestionKeyValueInfo.setKey(keyValueObject
						.optString("Key"));
				paperQuestionKeyValueInfo.setValue(keyValueObject
						.optString("Value"));
				paperQuestionKeyValueInfo
						.setQuestionID(paperXiaoTiInfo.getQuestionId());
				paperQuestionKeyValueInfo.setQuestionType(paperXiaoTiInfo
						.getQuestionTypeId());

				PaperQuestionKeyValueInfoList.add(paperQuestionKeyValueInfo);

			}

		}
		// These keys come from toString of the same paperXiaoTiInfo instance that is added to
		// paperXiaoTiInfoList, so lookups go through the objects in that list.
		hashMap.put("key_value" + paperXiaoTiInfo.toString(),
				PaperQuestionKeyValueInfoList);

		// 解析知识点
		List<PaperExamSitesInfo> PaperExamSitesInfoList;
		JSONArray examSitesArray;
		JSONObject examSitesObject;
		PaperExamSitesInfo paperExamSitesInfo;

		PaperExamSitesInfoList = new ArrayList<PaperExamSitesInfo>();

		// ExamSitesEntityList has no null check, and ExamSiteName is read with getString, so both
		// must be present or the whole paper fails to parse.
		examSitesArray = xiaoTiObject.getJSONArray("ExamSitesEntityList");

		for (int iExamSites = 0, iExamSitesEnd = examSitesArray
				.length(); iExamSites < iExamSitesEnd; iExamSites++) {

			examSitesObject = examSitesArray.getJSONObject(iExamSites);
			paperExamSitesInfo = new PaperExamSitesInfo();

			paperExamSitesInfo.setExamFrequency(examSitesObject
					.optInt("ExamFrequency"));
			paperExamSitesInfo.setExamParentId(examSitesObject
					.optInt("ExamParentId"));
			paperExamSitesInfo.setExamSiteId(examSitesObject
					.optInt("ExamSiteId"));
			paperExamSitesInfo.setExamSiteName(examSitesObject
					.getString("ExamSiteName"));
			
			PaperExamSitesInfoList.add(paperExamSitesInfo);
		}
		hashMap.put("exam_sites" + paperXiaoTiInfo.toString(),
				PaperExamSitesInfoList);

		// 解析答案
		paperQuestionsAnswerInfo = new PaperQuestionsAnswerInfo();
		// QuestionsAnswerEntity, its AnswerArray and its FormatImages are all required; a JSON
		// null or a missing key in any of them throws.
		JSONObject jSONObjectAnswer = xiaoTiObject
				.getJSONObject("QuestionsAnswerEntity");
		paperQuestionsAnswerInfo.setFormatContent(jSONObjectAnswer
				.optString("FormatContent"));
		paperQuestionsAnswerInfo.setVideoSrc(jSONObjectAnswer
				.optString("VideoSrc"));
		paperQuestionsAnswerInfo.setVId(jSONObjectAnswer.optString("VId"));

		List<String> AnswerArray = new ArrayList<String>();
		jSONArrayAnswer = jSONObjectAnswer.getJSONArray("AnswerArray");
		int iAnswer = 0, iAnswerEnd = jSONArrayAnswer.length();
		for (; iAnswer < iAnswerEnd; iAnswer++) {
			AnswerArray.add(jSONArrayAnswer.getString(iAnswer));
		}
		paperQuestionsAnswerInfo.setAnswerArray(AnswerArray);

		List<String> FormatImages = new ArrayList<String>();
		answerImagesArray = jSONObjectAnswer.getJSONArray("FormatImages");
		int iFormatImages = 0, iFormatImagesEnd = answerImagesArray.length();
		for (; iFormatImages < iFormatImagesEnd; iFormatImages++) {
			FormatImages.add(answerImagesArray.getString(iFormatImages));
		}
		paperQuestionsAnswerInfo.setFormatImages(FormatImages);

		hashMap.put("questions_answer" + paperXiaoTiInfo.toString(),
				paperQuestionsAnswerInfo);

		// If any step above throws, this question is never added; the exception reaches parser,
		// which drops the whole map.
		paperXiaoTiInfoList.add(paperXiaoTiInfo); // 记录所有小题
	}
}
