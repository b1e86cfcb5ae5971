/*
 * Exam-site bean that extends TreeNodeInfo with itself as the type argument, adding site ids,
 * name, frequency and several question counts. It overrides nothing from Object, so equals is
 * identity and toString uses the identity hash, and two nodes parsed with the same examSiteId stay
 * distinct as keys.
 */
package com.solvito.gaokao.info;

/**
 * An exam-site node of the special-exercise and standard-report trees. level is the depth (0 to
 * 2), siteLevel the server's site level, and position the node's index. The parsers use the
 * default toString() as a map key, so it is not overridden.
 */
public class TreeElementInfo extends TreeNodeInfo<TreeElementInfo> {
    private int examFrequency;
    /**
     * The parent is referenced by id only; nothing here resolves it or checks that it exists.
     */
    private int examParentId;
    private int examSiteId;
    private String examSiteName;
    /**
     * realCount, totalQuestions and startCount are independent ints, each 0 until set, and none is
     * derived from another.
     */
    private int realCount;
    private int subjectId;
    private int totalQuestions;
    private int startCount;
    /**
     * Nothing keeps userRightCount within userTotalQuestions; a per-node rate such as 8 of 10 is
     * not computed here, so a reader must guard against 0 questions itself.
     */
    private int userRightCount;
    private int userTotalQuestions;

    public int getExamFrequency() {
        return examFrequency;
    }

    public void setExamFrequency(int examFrequency) {
        this.examFrequency = examFrequency;
    }

    public void setExamParentId(int examParentId) {
        this.examParentId = examParentId;
    }

    public int getExamSiteId() {
        return examSiteId;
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

    public void setRealCount(int realCount) {
        this.realCount = realCount;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }

    public int getStartCount() {
        return startCount;
    }

    public void setStartCount(int startCount) {
        this.startCount = startCount;
    }

    public int getUserRightCount() {
        return userRightCount;
    }

    public void setUserRightCount(int userRightCount) {
        this.userRightCount = userRightCount;
    }

    public int getUserTotalQuestions() {
        return userTotalQuestions;
    }

    public void setUserTotalQuestions(int userTotalQuestions) {
        this.userTotalQuestions = userTotalQuestions;
    }
}
