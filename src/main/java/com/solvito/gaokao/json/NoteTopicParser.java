/*
 * Turns a JSON reply into a tree of NoteTreeElementInfo nodes for the screens that show errors,
 * notes and favourites. The constructor fixes which result object and which child-list key to look
 * up, so one parser class serves every such screen. parser checks the status and hands the top
 * array to parseNodes, which calls itself for each node's children. A missing required field
 * anywhere in the tree aborts the whole parse.
 */
package com.solvito.gaokao.json;

import android.text.TextUtils;

import com.solvito.gaokao.info.NoteTreeElementInfo;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the exam-site tree of the error, note and favourite screens. Each screen names its own
 * result object and list key, e.g. {"GetNoteGkResult":{"S":"1","NoteEntityList":[NODE..]}}, and
 * every node carries its children under the same list key.
 */
public class NoteTopicParser {
    public final String TAG = NoteTopicParser.class.getSimpleName();

    private String resultKey;
    private String listKey;

    public NoteTopicParser(String resultKey, String listKey) {
        this.resultKey = resultKey;
        this.listKey = listKey;
    }

    /**
     * Returns null for empty input, a failure status or unreadable text. Otherwise the map holds
     * the top-level nodes under "SpecialFirstList", at level 0 with their index as position.
     */
    public HashMap<String, Object> parser(String returnData) {
        HashMap<String, Object> hashMap = null;
        if (TextUtils.isEmpty(returnData)) {
            return hashMap;
        }
        try {
            // getJSONObject throws if the result key is absent; the catch handles it and null is
            // returned.
            JSONObject jsonObject = new JSONObject(returnData).getJSONObject(resultKey);
            if (!"1".equals(jsonObject.optString("S"))) {
                return hashMap;
            }
            // Top nodes start at level 0 and each recursion adds one, so a node's level equals its
            // depth.
            ArrayList<NoteTreeElementInfo> specialFirstList = parseNodes(jsonObject.getJSONArray(listKey), 0);
            hashMap = new HashMap<String, Object>();
            hashMap.put("SpecialFirstList", specialFirstList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    private ArrayList<NoteTreeElementInfo> parseNodes(JSONArray jsonArray, int level) throws JSONException {
        ArrayList<NoteTreeElementInfo> list = new ArrayList<NoteTreeElementInfo>();
        for (int i = 0, len = jsonArray.length(); i < len; i++) {
            JSONObject jsonobj = jsonArray.getJSONObject(i);
            NoteTreeElementInfo info = new NoteTreeElementInfo();
            // getInt and getString throw on a missing or non-numeric field, so one bad node makes
            // the whole call return null. ErrorCount alone uses optInt and becomes 0 when it is
            // absent.
            info.SiteLevel = jsonobj.getInt("SiteLevel");
            info.SubjectId = jsonobj.getInt("SubjectId");
            info.ExamSiteId = jsonobj.getInt("ExamSiteId");
            info.ExamSiteName = jsonobj.getString("ExamSiteName");
            info.UserTotalQuestions = jsonobj.getInt("UserTotalQuestions");
            info.ErrorCount = jsonobj.optInt("ErrorCount");
            info.setLevel(level);
            // Position is the index within the sibling array, so it restarts at 0 in each child
            // list: the third root's first child gets level 1 and position 0.
            info.setPosition(i);
            info.setExpanded(false);
            // A leaf may leave out its child list or send it empty.
            JSONArray children = jsonobj.optJSONArray(listKey);
            if (children != null && children.length() > 0) {
                info.setHasChild(true);
                // Recursion goes as deep as the reply nests, using the same list key at every
                // depth.
                info.setChildList(parseNodes(children, level + 1));
            } else {
                info.setHasChild(false);
            }
            list.add(info);
        }
        return list;
    }
}
