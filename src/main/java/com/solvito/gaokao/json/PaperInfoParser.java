/*
 * Turns a JSON reply for one exam paper into a flat HashMap of parsed info objects, keyed by fixed
 * names or by the toString of parent objects. The paper holds big questions, each big question
 * holds sub-questions, and each sub-question carries key-value content, exam sites and an answer.
 * Callers get the paper under "paperInfo" and walk down by using each object's toString as the key
 * for its children's list. Context passages and the user's earlier answers are added at the top
 * level of the same map.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PaperInfoParser {
    private String TAG = PaperInfoParser.class.getSimpleName();
    /**
     * Set only when the reply's "S" flag is not "1"; a successful parse or an exception leaves it
     * unchanged.
     */
    private String error;

    /**
     * Gives the "Msg" text from the most recent reply whose status was not "1", or null if there
     * has been none.
     */
    public String getError() {
        return error;
    }

    public PaperInfoParser() {

    }

    /**
     * Returns null for empty input or when any JSON step throws. Returns an empty map with error
     * set when the status is not "1", and a filled map otherwise. parserMark names the top-level
     * member that wraps the status, paper and user-answer objects.
     */
    public HashMap<String, Object> parser(String returnData, String parserMark) {

        if (TextUtils.isEmpty(returnData)) {
            return null;
        }
        HashMap<String, Object> map = null;
        try {
            // The map is created before parsing, so a non-success reply still returns an empty,
            // non-null map.
            map = new HashMap<>();
            JSONObject jsonObject = new JSONObject(returnData);
            // If parserMark is absent this gives null, and the next line throws a
            // NullPointerException, which the catch below turns into a null result.
            jsonObject = jsonObject.optJSONObject(parserMark);
            // Only the exact string "1" counts as success; a numeric 1 also passes, because
            // optString turns it into "1".
            if ("1".equals(jsonObject.optString("S"))) {

                JSONObject jSONObjectPaper = jsonObject.optJSONObject("PaperEntity");
                //试卷信息
                PaperInfo paperInfo = new PaperInfo();

                // The opt getters used for most fields give 0 or an empty string for absent keys,
                // so missing fields are not an error. The get* calls used for the lists throw
                // instead and abort the whole parse.
                paperInfo.setPaperId(jSONObjectPaper.optInt("PaperId"));
                paperInfo.setSubjectId(jSONObjectPaper.optInt("SubjectId"));
                paperInfo.setPaperName(jSONObjectPaper.optString("PaperName"));
                paperInfo.setScore(jSONObjectPaper.optInt("Score"));
                paperInfo.setExamDuration(jSONObjectPaper.optInt("ExamDuration"));
                paperInfo.setAreaId(jSONObjectPaper.optInt("AreaId"));
                paperInfo.setIsRecommend(jSONObjectPaper.optInt("IsRecommend"));
                paperInfo.setDifficultyFactor(jSONObjectPaper.optString("DifficultyFactor"));
                paperInfo.setExamUserCount(jSONObjectPaper.optInt("ExamUserCount"));
                paperInfo.setAverage(jSONObjectPaper.optInt("Average"));
                paperInfo.setIsGenerate(jSONObjectPaper.optInt("IsGenerate"));
                paperInfo.setQuestionsCount(jSONObjectPaper.optInt("QuestionsCount"));
                paperInfo.setFinishCount(jSONObjectPaper.optInt("FinishCount"));
                paperInfo.setUnFinishCount(jSONObjectPaper.optInt("UnFinishCount"));


                //试卷大题信息
                JSONArray jsonArrayPaperDaTiInfo = jSONObjectPaper.getJSONArray("TKQuestionsBasicEntityList");
                // Big questions are kept in reply order. The list is stored under
                // paperInfo.toString() only after every nested list has been parsed.
                List<PaperDaTiInfo> paperDaTiInfoList = new ArrayList<>();
                for (int i = 0, iEnd = jsonArrayPaperDaTiInfo.length(); i < iEnd; i++) {
                    JSONObject jsonObjectPaperDaTiInfo = jsonArrayPaperDaTiInfo.getJSONObject(i);
                    PaperDaTiInfo paperDaTiInfo = new PaperDaTiInfo();
                    paperDaTiInfo.setIsGenerate(jsonObjectPaperDaTiInfo.optInt("IsGenerate"));
                    paperDaTiInfo.setIsRandom(jsonObjectPaperDaTiInfo.optInt("IsRandom"));
                    paperDaTiInfo.setPaperId(jsonObjectPaperDaTiInfo.optInt("PaperId"));
                    paperDaTiInfo.setPaperName(jsonObjectPaperDaTiInfo.optString("PaperName"));
                    paperDaTiInfo.setQuantity(jsonObjectPaperDaTiInfo.optInt("Quantity"));
                    paperDaTiInfo.setQuestionBasicId(jsonObjectPaperDaTiInfo.optInt("QuestionBasicId"));
                    paperDaTiInfo.setQuestionDescription(jsonObjectPaperDaTiInfo.optString("QuestionDescription"));
                    paperDaTiInfo.setQuestionTitle(jsonObjectPaperDaTiInfo.optString("QuestionTitle"));
                    paperDaTiInfo.setQuestionTypeId(jsonObjectPaperDaTiInfo.optInt("QuestionTypeId"));
                    paperDaTiInfo.setSubjectId(jsonObjectPaperDaTiInfo.optInt("SubjectId"));
                    paperDaTiInfo.setSubjectName(jsonObjectPaperDaTiInfo.optString("SubjectName"));

                    //小题信息
                    JSONArray jsonArrayPaperXiaoTi = jsonObjectPaperDaTiInfo.getJSONArray("QuestionsEntityList");
                    // The sub-questions of this big question collect here and are stored under
                    // paperDaTiInfo.toString() once the inner loop ends.
                    List<PaperXiaoTiInfo> paperXiaoTiInfoList = new ArrayList<>();

                    for (int j = 0, jEnd = jsonArrayPaperXiaoTi.length(); j < jEnd; j++) {
                        JSONObject jsonObjectXiaoTi = jsonArrayPaperXiaoTi.getJSONObject(j);
                        PaperXiaoTiInfo paperXiaoTiInfo = new PaperXiaoTiInfo();
                        paperXiaoTiInfo.setAnswerCount(jsonObjectXiaoTi.optInt("AnswerCount"));
                        paperXiaoTiInfo.setAnswerErrorCount(jsonObjectXiaoTi.optInt("AnswerErrorCount"));
                        paperXiaoTiInfo.setContextQuestionId(jsonObjectXiaoTi.optInt("ContextQuestionId"));
                        paperXiaoTiInfo.setDifficultyFactor(jsonObjectXiaoTi.optString("DifficultyFactor"));
                        paperXiaoTiInfo.setErrorScore(jsonObjectXiaoTi.optString("ErrorScore"));
                        paperXiaoTiInfo.setFormatContent(jsonObjectXiaoTi.optString("FormatContent"));

                        // getString turns a JSON null into the text "null", so this check skips
                        // images that are explicitly null. A missing key makes getString throw,
                        // and the catch then discards the entire map.
                        if (!jsonObjectXiaoTi.getString("FormatImages").equals("null")) {
                            List<String> formatImages = new ArrayList<>();
                            JSONArray jSONArrayImages = jsonObjectXiaoTi.getJSONArray("FormatImages");
                            for (int k = 0, kEnd = jSONArrayImages.length(); k < kEnd; k++) {
                                formatImages.add(jSONArrayImages.getString(k));
                            }
                            // When images are null the setter is never called, so formatImages
                            // keeps whatever default PaperXiaoTiInfo gives it.
                            paperXiaoTiInfo.setFormatImages(formatImages);
                        }

                        paperXiaoTiInfo.setIsFavor(jsonObjectXiaoTi.optInt("IsFavor"));
                        paperXiaoTiInfo.setIsRandom(jsonObjectXiaoTi.optInt("IsRandom"));
                        paperXiaoTiInfo.setIsRemark(jsonObjectXiaoTi.optInt("IsRemark"));
                        paperXiaoTiInfo.setOrderNumber(jsonObjectXiaoTi.optInt("OrderNumber"));
                        paperXiaoTiInfo.setPaperId(jsonObjectXiaoTi.optInt("PaperId"));
                        paperXiaoTiInfo.setQuestionId(jsonObjectXiaoTi.optInt("QuestionId"));
                        paperXiaoTiInfo.setQuestionScore(jsonObjectXiaoTi.optString("QuestionScore"));
                        paperXiaoTiInfo.setQuestionTypeId(jsonObjectXiaoTi.optInt("QuestionTypeId"));
                        paperXiaoTiInfo.setRealOrderNumber(jsonObjectXiaoTi.optInt("RealOrderNumber"));
                        paperXiaoTiInfo.setRealPaperId(jsonObjectXiaoTi.optInt("RealPaperId"));
                        paperXiaoTiInfo.setRealPaperName(jsonObjectXiaoTi.optString("RealPaperName"));
                        paperXiaoTiInfo.setRealQuestionId(jsonObjectXiaoTi.optInt("RealQuestionId"));
                        // Each sub-question takes the title of its enclosing big question rather
                        // than reading one from its own JSON.
                        paperXiaoTiInfo.setQuestionTitle(paperDaTiInfo.getQuestionTitle());


                        // An empty list is still stored when the key-value content is JSON null,
                        // so a lookup for any parsed sub-question finds a list, never a missing
                        // entry.
                        List<PaperQuestionKeyValueInfo> PaperQuestionKeyValueInfoList = new ArrayList<>();//键值对
                        if (!jsonObjectXiaoTi.getString("QuestionContentKeyValue").equals("null")) {
                            JSONArray jsonArrayKeyValue = jsonObjectXiaoTi.getJSONArray("QuestionContentKeyValue");
                            for (int k = 0, kEnd = jsonArrayKeyValue.length(); k < kEnd; k++) {
                                JSONObject jsonObjectKeyValue = jsonArrayKeyValue.getJSONObject(k);
                                PaperQuestionKeyValueInfo paperQuestionKeyValueInfo = new PaperQuestionKeyValueInfo();
                                paperQuestionKeyValueInfo.setKey(jsonObjectKeyValue.optString("Key"));
                                paperQuestionKeyValueInfo.setValue(jsonObjectKeyValue.optString("Value"));
                                // These two setters copy from paperXiaoTiInfo, so QuestionId and
                                // QuestionTypeId must already be set above, or the entries would
                                // get the defaults.
                                paperQuestionKeyValueInfo.setQuestionID(paperXiaoTiInfo.getQuestionId());
                                paperQuestionKeyValueInfo.setQuestionType(paperXiaoTiInfo.getQuestionTypeId());
                                PaperQuestionKeyValueInfoList.add(paperQuestionKeyValueInfo);
                            }
                        }

                        // The key joins a fixed prefix with the sub-question's toString. The same
                        // object's toString also keys its exam sites and its answer, so all three
                        // can be found from the one instance.
                        map.put("key_value" + paperXiaoTiInfo.toString(), PaperQuestionKeyValueInfoList);

                        List<PaperExamSitesInfo> PaperExamSitesInfoList = new ArrayList<>();
                        //考点信息
                        JSONArray jsonArrayExamSites = jsonObjectXiaoTi.getJSONArray("ExamSitesEntityList");
                        for (int k = 0, kEnd = jsonArrayExamSites.length(); k < kEnd; k++) {
                            JSONObject jsonObjectExamSites = jsonArrayExamSites.getJSONObject(k);
                            PaperExamSitesInfo paperExamSitesInfo = new PaperExamSitesInfo();
                            paperExamSitesInfo.setExamFrequency(jsonObjectExamSites.optInt("ExamFrequency"));
                            paperExamSitesInfo.setExamParentId(jsonObjectExamSites.optInt("ExamParentId"));
                            paperExamSitesInfo.setExamSiteId(jsonObjectExamSites.optInt("ExamSiteId"));
                            // ExamSiteName uses getString, unlike the other fields, so an exam
                            // site without a name aborts the whole parse.
                            paperExamSitesInfo.setExamSiteName(jsonObjectExamSites.getString("ExamSiteName"));
                            PaperExamSitesInfoList.add(paperExamSitesInfo);

                        }
                        // Unlike the key-value content, ExamSitesEntityList has no null check: a
                        // JSON null or a missing value makes getJSONArray throw.
                        map.put("exam_sites" + paperXiaoTiInfo.toString(), PaperExamSitesInfoList);


                        //题目解析
                        PaperQuestionsAnswerInfo paperQuestionsAnswerInfo = new PaperQuestionsAnswerInfo();
                        // Every sub-question must have an answer object with an AnswerArray, or
                        // getJSONObject or getJSONArray throws and the whole result becomes null.
                        JSONObject jSONObjectAnswer = jsonObjectXiaoTi.getJSONObject("QuestionsAnswerEntity");
                        paperQuestionsAnswerInfo.setFormatContent(jSONObjectAnswer.optString("FormatContent"));
                        paperQuestionsAnswerInfo.setVideoSrc(jSONObjectAnswer.optString("VideoSrc"));
                        paperQuestionsAnswerInfo.setVId(jSONObjectAnswer.optString("VId"));
                        List<String> AnswerArray = new ArrayList<>();
                        JSONArray jSONArrayAnswer = jSONObjectAnswer.getJSONArray("AnswerArray");
                        for (int k = 0, kEnd = jSONArrayAnswer.length(); k < kEnd; k++) {
                            AnswerArray.add(jSONArrayAnswer.getString(k));
                        }
                        paperQuestionsAnswerInfo.setAnswerArray(AnswerArray);
                        // Only the answer object goes into the map; the sub-question itself holds
                        // no reference to its answer, exam sites or key-value list.
                        map.put("questions_answer" + paperXiaoTiInfo.toString(), paperQuestionsAnswerInfo);


                        paperXiaoTiInfoList.add(paperXiaoTiInfo);
                    }
                    // This overwrites the entry if two big questions give the same toString.
                    map.put(paperDaTiInfo.toString(), paperXiaoTiInfoList);

                    paperDaTiInfoList.add(paperDaTiInfo);
                }

                map.put("paperInfo", paperInfo);

                // Reaching this line means every big question and sub-question parsed without an
                // exception.
                map.put(paperInfo.toString(), paperDaTiInfoList);

                // The test reads this key from the outer response object, but the array is read
                // from the paper object. The block is skipped only when the outer value is JSON
                // null; an absent key yields "" and the block still runs.
                if (!jsonObject.optString("TKContextQuestionsEntityList").equals("null")) {
                    JSONArray jsonArrayContextQuestions = jSONObjectPaper.optJSONArray("TKContextQuestionsEntityList");
                    // optJSONArray gives null when the paper has no such array, and the null check
                    // in the loop condition then ends the loop at once.
                    for (int i = 0; jsonArrayContextQuestions != null && i < jsonArrayContextQuestions.length(); i++) {
                        JSONObject jSONObjectContextQuestions = jsonArrayContextQuestions.getJSONObject(i);
                        ContextQuestionsInfo contextQuestionsInfo = new ContextQuestionsInfo();
                        contextQuestionsInfo.setContextId(jSONObjectContextQuestions.optInt("ContextId"));
                        contextQuestionsInfo.setFormatContent(jSONObjectContextQuestions.optString("FormatContent"));

                        // The same literal "null" test as for sub-question images; a missing
                        // FormatImages key throws and voids the result.
                        if (!jSONObjectContextQuestions.getString("FormatImages").equals("null")) {
                            JSONArray JSONArrayFormatImages = jSONObjectContextQuestions.getJSONArray("FormatImages");
                            List<String> ImagesList = new ArrayList<>();
                            for (int j = 0; j < JSONArrayFormatImages.length(); j++) {
                                ImagesList.add(JSONArrayFormatImages.getString(j));
                            }
                            contextQuestionsInfo.setFormatImages(ImagesList);
                        }

                        // Context passages are keyed by their numeric id, so ContextId 12 is
                        // stored under "context_questions12". A later passage with the same id
                        // replaces the earlier one.
                        map.put("context_questions" + contextQuestionsInfo.getContextId(), contextQuestionsInfo);
                    }
                }

                JSONObject jSONObjectPaperUserAnswer = jsonObject.optJSONObject("UserExamPaperEntity");

                // optJSONObject gives null when the key is missing or not an object, and
                // JSONObject.NULL.equals(null) is true in org.json, so the block runs only when a
                // real object is present.
                if (!JSONObject.NULL.equals(jSONObjectPaperUserAnswer)) {
                    //上次答题的最后一个号码
                    map.put("LastQuestionNumber", jSONObjectPaperUserAnswer.optInt("LastQuestionNumber"));
                    //用户试卷的id
                    map.put("UserExamPaperId", jSONObjectPaperUserAnswer.getInt("UserExamPaperId"));
                    //用户答题的记录
                    JSONArray jsonArrayUserAnswer = jSONObjectPaperUserAnswer.getJSONArray("TkUserAnswerEntityList");
                    // Each earlier answer is stored directly under its question id as a string.
                    // getString turns a numeric id 105 into the key "105". The value is whatever
                    // get returns, so its runtime type follows the JSON (String, Number, JSONArray
                    // and so on).
                    for (int i = 0, iEnd = jsonArrayUserAnswer.length(); i < iEnd; i++) {
                        JSONObject jSONObjectAnswerList = jsonArrayUserAnswer.getJSONObject(i);
                        map.put(jSONObjectAnswerList.getString("QuestionId"), jSONObjectAnswerList.get("UserAnswer"));
                    }
                }

            } else {
                // The map returned in this branch stays empty; callers tell failure from success
                // by the missing "paperInfo" key and can read the message through getError.
                error = jsonObject.optString("Msg");
            }

        } catch (Exception e) {
            // Partial results are thrown away: any exception at any depth makes the method return
            // null rather than a half-filled map.
            map = null;
            e.printStackTrace();
        }

        return map;
    }
}
