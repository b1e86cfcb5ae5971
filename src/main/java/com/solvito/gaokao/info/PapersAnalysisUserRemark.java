/*
 * Serializable note record whose two image lists start empty rather than null and are rebuilt from
 * comma-separated text by their setters; the getters hand out the live lists.
 */
package com.solvito.gaokao.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's note on one question: its text and the ids and urls of its images. It travels in a
 * Bundle to the note editor, so it is Serializable. The image lists are given as comma-separated
 * text ("1,2,3") and are never null.
 */
public class PapersAnalysisUserRemark implements Serializable {
    /**
     * Fixed at 1, so serialized forms keep matching as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int paperId;
    private int questionId;
    private int reMarkId;
    private int userExamPaperId;
    private String remark;
    private ArrayList<Integer> listIds = new ArrayList<Integer>();
    private ArrayList<String> listUrls = new ArrayList<String>();

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setReMarkId(int reMarkId) {
        this.reMarkId = reMarkId;
    }

    public void setUserExamPaperId(int userExamPaperId) {
        this.userExamPaperId = userExamPaperId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public ArrayList<Integer> getListIds() {
        return listIds;
    }

    /**
     * Replaces the list rather than appending, so a second call drops earlier ids; a null argument
     * throws NullPointerException at split.
     */
    public void setListIds(String strIds) {
        listIds = new ArrayList<Integer>();
        // For "4,,9" split gives "4", "" and "9", the empty piece is skipped and the list becomes
        // [4, 9]; an empty string gives an empty list.
        for (String id : strIds.split(",")) {
            if (id.length() > 0) {
                // parseInt throws NumberFormatException on a piece such as " 5" or "a", which
                // leaves the new list partly filled, since it was already swapped in.
                listIds.add(Integer.parseInt(id));
            }
        }
    }

    public ArrayList<String> getListUrls() {
        return listUrls;
    }

    /**
     * Same splitting as setListIds but the pieces stay strings, so no parsing can fail: "a,,b"
     * gives [a, b].
     */
    public void setListUrls(String strUrls) {
        listUrls = new ArrayList<String>();
        for (String url : strUrls.split(",")) {
            if (url.length() > 0) {
                listUrls.add(url);
            }
        }
    }
}
