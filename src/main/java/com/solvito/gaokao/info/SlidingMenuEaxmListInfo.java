/*
 * Bean of one subject's display name, id and type code, with getters and setters and no logic.
 */
package com.solvito.gaokao.info;

/**
 * One subject in the left menu.
 */
public class SlidingMenuEaxmListInfo {
    private String examName;
    private int subjectID;
    /**
     * A bare int code; nothing here limits its values.
     */
    private int subjectType;

    public String getExamName() {
        return examName;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }

    public int getSubjectType() {
        return subjectType;
    }

    public void setSubjectType(int subjectType) {
        this.subjectType = subjectType;
    }
}
