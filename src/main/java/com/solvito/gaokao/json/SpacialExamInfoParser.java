/*
 * Builds a three-level tree of TreeElementInfo nodes from GetSpecialIntelligenceTreeGKResult,
 * where each node's children come from its own nested SiteQuestionUserList array. Parsing is
 * depth-first: a node's children are fully read before its hasChild, lastSibling and childList are
 * set from whether it got any. The returned map holds the top-level list under "SpecialFirstList"
 * and, for each first- and second-level node, its child list keyed by that node's toString()
 * result, so a caller can look up children from a node instance.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.TreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 专项练习页数据解析
 * */
public class SpacialExamInfoParser {
	public final String TAG = SpacialExamInfoParser.class.getSimpleName();
	
	private String error;
	
	public String getError() {
		return error;
	}

	/**
	 * Returns null for empty input or a status other than "1". A JSONException after the map is
	 * created is only printed, so the caller can get a map with some per-node entries but no
	 * "SpecialFirstList" key.
	 */
	public HashMap<String, Object> parser(String returnData){
		HashMap<String, Object> hashMap = null;
		if (TextUtils.isEmpty(returnData)) {
			return hashMap;
		}else{
			try {
				JSONObject jsonObject = new JSONObject(returnData);
				// Replaces the root with the result wrapper; every later read, including the
				// status check, is against this inner object.
				jsonObject = jsonObject.optJSONObject("GetSpecialIntelligenceTreeGKResult");
				if(!"1".equals(jsonObject.optString("S"))){
					error = jsonObject.optString("Msg");
					return hashMap;
				}
				hashMap = new HashMap<String, Object>();
				
				JSONArray jsonFirstItemArray = jsonObject.getJSONArray("SiteQuestionUserList");//一级
				TreeElementInfo specialFirstInfo;
				List<TreeElementInfo> SpecialFirstList = new ArrayList<TreeElementInfo>();
				// Every node field is read with getInt or getString, so one missing or non-numeric
				// field in any node aborts the rest of the parse.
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
					specialFirstInfo.setUserRightCount(jsonobjFirst.getInt("UserRightCount"));
					specialFirstInfo.setUserTotalQuestions(jsonobjFirst.getInt("UserTotalQuestions"));
					specialFirstInfo.setStartCount(jsonobjFirst.getInt("StarCount"));
					specialFirstInfo.setExpanded(false);
					// Level is the depth in the tree (0, 1, 2) and position the index among
					// siblings in the parent's array, e.g. the third entry of a nested array gets
					// position 2.
					specialFirstInfo.setLevel(0);
					specialFirstInfo.setPosition(iFirst);
					JSONArray jsonSecondItemArray = jsonobjFirst.getJSONArray("SiteQuestionUserList");//二级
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
						JSONArray jsonThreeItemArray = jsonobjSecond.getJSONArray("SiteQuestionUserList");//三级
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
							// Third-level nodes are always built as leaves; any nested arrays they
							// carry are not read.
							specialThreeInfo.setHasChild(false);
							specialThreeInfo.setLastSibling(true);
							// Only third-level nodes get a parent reference here; first- and
							// second-level nodes get none.
							specialThreeInfo.setParent(specialSecondInfo);
							specialThreeInfo.setPosition(iThree);
							specialThreeList.add(specialThreeInfo);
						}
						// A node with children is marked not last sibling and given its child
						// list; a childless node is marked lastSibling and gets no child list set.
						if(specialThreeList.size() > 0){
							specialSecondInfo.setHasChild(true);
							specialSecondInfo.setLastSibling(false);
							specialSecondInfo.setChildList(specialThreeList);
						}else{
							specialSecondInfo.setHasChild(false);
							specialSecondInfo.setLastSibling(true);
						}
						specialSecondList.add(specialSecondInfo);
						// The child list is stored even when empty, so every second-level node has
						// a map entry; a node whose toString() matches an earlier key replaces
						// that entry.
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
				// Added only after all nodes parse, so its presence means the tree is complete.
				hashMap.put("SpecialFirstList", SpecialFirstList);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return hashMap;
	}
}
