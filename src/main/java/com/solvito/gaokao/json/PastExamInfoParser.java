/*
 * Turns one page of the past-paper reply into PastExamInfo entries plus a PageModelInfo that
 * describes the paging. parser checks the status, reads every entry, then reads the PageModel
 * object, and only then builds the map. A caller therefore gets either both keys or null.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.PageModelInfo;
import com.solvito.gaokao.info.PastExamInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one page of past papers:
 * {"FastIntelligentPaperGkResult":{"S":"1","EntityList":[..],"PageModel":{..}}}.
 */
public class PastExamInfoParser {
    public final String TAG = PastExamInfoParser.class.getSimpleName();

    /**
     * Returns null for empty input, a failure status or unreadable text. Otherwise the map holds
     * the papers under "pastExamInfoList" and the paging under "pageModelInfo". The recommended
     * list and an area's full list (bAll) differ only in the URL, so both have this shape.
     */
    public HashMap<String, Object> parser(String returnData, boolean bAll) {
        HashMap<String, Object> hashMap = null;
        if (TextUtils.isEmpty(returnData)) {
            return hashMap;
        }
        try {
            JSONObject jsonObject = new JSONObject(returnData).getJSONObject("FastIntelligentPaperGkResult");
            if (!"1".equals(jsonObject.optString("S"))) {
                return hashMap;
            }
            JSONArray jsonArray = jsonObject.getJSONArray("EntityList");
            List<PastExamInfo> pastExamInfoList = new ArrayList<PastExamInfo>();
            for (int i = 0, len = jsonArray.length(); i < len; i++) {
                JSONObject jsonobj = jsonArray.getJSONObject(i);
                PastExamInfo pastExamInfo = new PastExamInfo();
                pastExamInfo.setPaperId(jsonobj.getInt("PaperId"));
                pastExamInfo.setPaperName(jsonobj.getString("PaperName"));
                // DifficultyFactor is kept as text and becomes an empty string when missing,
                // whereas PaperId and PaperName are required.
                pastExamInfo.setDifficultyFactor(jsonobj.optString("DifficultyFactor"));
                // Missing finish counts become 0 rather than failing the page.
                pastExamInfo.setFinishCount(jsonobj.optInt("FinishCount"));
                pastExamInfo.setUnFinishCount(jsonobj.optInt("UnFinishCount"));
                pastExamInfoList.add(pastExamInfo);
            }
            // PageModel and its three numbers are required. If any is missing, the catch runs and
            // the whole page, entries included, comes back null.
            JSONObject jsonPage = jsonObject.getJSONObject("PageModel");
            PageModelInfo pageModelInfo = new PageModelInfo();
            pageModelInfo.setCurrentPageIndex(jsonPage.getInt("CurrentPageIndex"));
            pageModelInfo.setPageSize(jsonPage.getInt("PageSize"));
            pageModelInfo.setTotalSum(jsonPage.getInt("TotalSum"));
            // The map is made last, so it is still null on every path that does not reach this
            // line.
            hashMap = new HashMap<String, Object>();
            hashMap.put("pastExamInfoList", pastExamInfoList);
            hashMap.put("pageModelInfo", pageModelInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }
}
