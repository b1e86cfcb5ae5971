/*
 * Parses GetReportGkResult into a StandardReportInfo summary and the same three-level
 * TreeElementInfo tree that SpacialExamInfoParser builds. The summary's counts are copied as they
 * are, and a right-answer percentage string is derived from them; the summary goes into the map
 * under "StandardReportInfo" before the tree is read. The tree is built depth-first, with each
 * node's nested SiteQuestionUserList supplying its children. It is stored as "SpecialFirstList"
 * plus per-node child lists keyed by each first- and second-level node's toString() result.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.StandardReportInfo;
import com.solvito.gaokao.info.TreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandardReportParser {
	private String TAG = StandardReportParser.class.getSimpleName();

	private String error;
	
	public String getError() {
		return error;
	}
	
	/**
	 * Returns null for empty input, a failure status, or a JSONException before the map exists. S
	 * and Msg are read with getString, so a missing S, or a missing Msg on failure, takes the
	 * exception path, returns null and leaves error unchanged.
	 */
	public HashMap<String, Object> parser(String returnData){
		HashMap<String, Object> hashMap = null;
		if (TextUtils.isEmpty(returnData)) {
			return hashMap;
		}
		try {
			JSONObject jsonObject = new JSONObject(returnData);
			jsonObject = jsonObject.optJSONObject("GetReportGkResult");
			if(!"1".equals(jsonObject.getString("S"))){
				error = jsonObject.getString("Msg");
				return hashMap;
			}
			hashMap = new HashMap<String, Object>();
			
			StandardReportInfo standardReportInfo = new StandardReportInfo();
			standardReportInfo.setAnswerQuestionRank(jsonObject.getInt("AnswerQuestionRank"));
			standardReportInfo.setAnswerRightQuestionRank(jsonObject.getInt("AnswerRightQuestionRank"));
			standardReportInfo.setAnswerQuestions(jsonObject.getInt("AnswerQuestions"));
			standardReportInfo.setAvgAnswerQuestions(jsonObject.getInt("AvgAnswerQuestions"));
			standardReportInfo.setCreateDate(jsonObject.getString("CreateDate"));
			standardReportInfo.setRightQuestions(jsonObject.getInt("RightQuestions"));
			standardReportInfo.setAvgRightrQuestions(jsonObject.getInt("AvgRightrQuestions"));
			// no answered questions yet means a 0% ratio
			String strRightRatio = (standardReportInfo.getAnswerQuestions() == 0 ? 0
					: (int)(standardReportInfo.getRightQuestions() * 100L/standardReportInfo.getAnswerQuestions())) + "%";
			// The percentage is truncated, not rounded: 7 right out of 9 answered gives 700/9 =
			// 77, stored as "77%". Multiplying by 100L keeps the product in long, so it cannot
			// overflow int before the division.
			standardReportInfo.setRightRatio(strRightRatio);
			
			// Stored before the tree is parsed, so a JSONException in the tree still returns a map
			// with the summary but without "SpecialFirstList".
			hashMap.put("StandardReportInfo", standardReportInfo);
			JSONArray jsonFirstItemArray = jsonObject.getJSONArray("SiteQuestionUserList");
			TreeElementInfo specialFirstInfo;
			List<TreeElementInfo> SpecialFirstList = new ArrayList<TreeElementInfo>();
			// Every node field uses getInt or getString, so one missing field anywhere aborts the
			// remaining tree.
			for(int iFirst=0,lenFirst=jsonFirstItemArray.length(); iFirst<lenFirst; iFirst++){
				JSONObject jsonobjFirst = jsonFirstItemArray.getJSONObject(iFirst);
				specialFirstInfo = new TreeElementInfo();
				specialFirstInfo.setExamFrequency(jsonobjFirst.getInt("ExamFrequency"));
				specialFirstInfo.setExamParentId(jsonobjFirst.getInt("ExamParentId"));
				specialFirstInfo.setExamSiteId(jsonobjFirst.getInt("ExamSiteId"));
				specialFirstInfo.setExamSiteName(jsonobjFirst.getString("ExamSiteName"));
				specialFirstInfo.setRealCount(jsonobjFirst.getInt("RealCount"));
				specialFirstInfo.setSiteLevel(jsonobjFirst.getInt("SiteLevel"));
				specialFirstInfo.setSubjectId(jsonobjFirst.getInt("SubjectId"));
				specialFirstInfo.setTotalQuestions(jsonobjFirst.getInt("TotalQuestions"));
				specialFirstInfo.setStartCount(jsonobjFirst.getInt("StarCount"));
				specialFirstInfo.setUserRightCount(jsonobjFirst.getInt("UserRightCount"));
				specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("UserTotalQuestions"));
				specialFirstInfo.setExpanded(false);
				// Level is the depth (0 to 2), and position is the index within the parent's
				// array.
				specialFirstInfo.setLevel(0);
				specialFirstInfo.setPosition(iFirst);
				JSONArray jsonSecondItemArray = jsonobjFirst.getJSONArray("SiteQuestionUserList");
				TreeElementInfo specialSecondInfo;
				List<TreeElementInfo> specialSecondList = new ArrayList<TreeElementInfo>();
				for(int iSecond=0,lenSecond=jsonSecondItemArray.length(); iSecond<lenSecond; iSecond++){
					JSONObject jsonobjSecond = jsonSecondItemArray.getJSONObject(iSecond);
					specialSecondInfo = new TreeElementInfo();
					specialSecondInfo.setExamFrequency(jsonobjSecond.getInt("ExamFrequency"));
					specialSecondInfo.setExamParentId(jsonobjSecond.getInt("ExamParentId"));
					specialSecondInfo.setExamSiteId(jsonobjSecond.getInt("ExamSiteId"));
					specialSecondInfo.setExamSiteName(jsonobjSecond.getString("ExamSiteName"));
					specialSecondInfo.setRealCount(jsonobjSecond.getInt("RealCount"));
					specialSecondInfo.setSiteLevel(jsonobjSecond.getInt("SiteLevel"));
					specialSecondInfo.setSubjectId(jsonobjSecond.getInt("SubjectId"));
					specialSecondInfo.setTotalQuestions(jsonobjSecond.getInt("TotalQuestions"));
					specialSecondInfo.setUserRightCount(jsonobjSecond.getInt("UserRightCount"));
					specialSecondInfo.setUserTotalQuestions(jsonobjSecond.getInt("UserTotalQuestions"));
					specialSecondInfo.setStartCount(jsonobjSecond.getInt("StarCount"));
					specialSecondInfo.setExpanded(false);
					specialSecondInfo.setLevel(1);
					specialSecondInfo.setPosition(iSecond);
					// Third-level nodes are built as leaves with the second-level node as parent;
					// their own nested arrays are not read, and the upper levels get no parent
					// here.
					JSONArray jsonThreeItemArray = jsonobjSecond.getJSONArray("SiteQuestionUserList");
					TreeElementInfo specialThreeInfo;
					List<TreeElementInfo> specialThreeList = new ArrayList<TreeElementInfo>();
					for(int iThree = 0,lenThree=jsonThreeItemArray.length(); iThree<lenThree; iThree++){
						JSONObject jsonobjThree = jsonThreeItemArray.getJSONObject(iThree);
						specialThreeInfo = new TreeElementInfo();
						specialThreeInfo.setExamFrequency(jsonobjThree.getInt("ExamFrequency"));
						specialThreeInfo.setExamParentId(jsonobjThree.getInt("ExamParentId"));
						specialThreeInfo.setExamSiteId(jsonobjThree.getInt("ExamSiteId"));
						specialThreeInfo.setExamSiteName(jsonobjThree.getString("ExamSiteName"));
						specialThreeInfo.setRealCount(jsonobjThree.getInt("RealCount"));
						specialThreeInfo.setSiteLevel(jsonobjThree.getInt("SiteLevel"));
						specialThreeInfo.setSubjectId(jsonobjThree.getInt("SubjectId"));
						specialThreeInfo.setTotalQuestions(jsonobjThree.getInt("TotalQuestions"));
						specialThreeInfo.setUserRightCount(jsonobjThree.getInt("UserRightCount"));
						specialThreeInfo.setUserTotalQuestions(jsonobjThree.getInt("UserTotalQuestions"));
						specialThreeInfo.setStartCount(jsonobjThree.getInt("StarCount"));
						specialThreeInfo.setExpanded(false);
						specialThreeInfo.setLevel(2);
						specialThreeInfo.setPosition(iThree);
						specialThreeInfo.setHasChild(false);
						specialThreeInfo.setLastSibling(true);
						specialThreeInfo.setParent(specialSecondInfo);
						specialThreeList.add(specialThreeInfo);
					}
					// hasChild and lastSibling depend on whether any children were parsed. A
					// second-level node with three children gets hasChild true, lastSibling false
					// and that list; a node with none gets the opposite and no list.
					if(specialThreeList.size() > 0){
						specialSecondInfo.setHasChild(true);
						specialSecondInfo.setLastSibling(false);
						specialSecondInfo.setChildList(specialThreeList);
					}else{
						specialSecondInfo.setHasChild(false);
						specialSecondInfo.setLastSibling(true);
					}
					specialSecondList.add(specialSecondInfo);
					// Even an empty child list is stored, so every second-level node has an entry;
					// equal toString() results overwrite one another.
					hashMap.put(specialSecondInfo.toString(), specialThreeList);
				}
				
				if(specialSecondList.size() > 0){
					specialFirstInfo.setHasChild(true);
					specialFirstInfo.setChildList(specialSecondList);
					specialFirstInfo.setLastSibling(false);
				}else{
					specialFirstInfo.setHasChild(false);
					specialFirstInfo.setLastSibling(true);
				}
				SpecialFirstList.add(specialFirstInfo);
				// First-level nodes get the same lookup entry, keyed the same way.
				hashMap.put(specialFirstInfo.toString(), specialSecondList);
			}
			// Put last, after every node has parsed.
			hashMap.put("SpecialFirstList", SpecialFirstList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return hashMap;
	}
}
