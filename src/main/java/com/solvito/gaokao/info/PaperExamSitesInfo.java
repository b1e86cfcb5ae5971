/*
 * Bean of one exam site's ids, name and frequency, set through setters, with no logic.
 */
package com.solvito.gaokao.info;

/**
 * One exam site (knowledge point) a question belongs to.
 */
public class PaperExamSitesInfo {
    /**
     * A plain int with no range check, 0 until set.
     */
    private int examFrequency;
    private int examParentId;
    private int examSiteId;
    /**
     * The name is held exactly as given and is null until its setter runs.
     */
    private String examSiteName;

    public int getExamFrequency() {
        return examFrequency;
    }

    public void setExamFrequency(int examFrequency) {
        this.examFrequency = examFrequency;
    }

    public void setExamParentId(int examParentId) {
        this.examParentId = examParentId;
    }

    public void setExamSiteId(int examSiteId) {
        this.examSiteId = examSiteId;
    }

    public String getExamSiteName() {
        return examSiteName;
    }

    public void setExamSiteName(String examSiteName) {
        this.examSiteName = examSiteName;
    }
}
