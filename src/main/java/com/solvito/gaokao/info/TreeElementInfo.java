package com.solvito.gaokao.info;

import java.util.List;

/**
 * An exam-site node of the special-exercise and standard-report trees. level is the depth (0 to
 * 2), siteLevel the server's site level, and position the node's index. The parsers use the
 * default toString() as a map key, so it is not overridden.
 */
public class TreeElementInfo {
    private int examFrequency;
    private int examParentId;
    private int examSiteId;
    private String examSiteName;
    private int realCount;
    private int subjectId;
    private int totalQuestions;
    private int startCount;
    private int userRightCount;
    private int userTotalQuestions;
    private int level;
    private int siteLevel;
    private int position;
    private boolean expanded;
    private boolean hasChild;
    private boolean lastSibling;
    private TreeElementInfo parent;
    private List<TreeElementInfo> childList;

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

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSiteLevel() {
        return siteLevel;
    }

    public void setSiteLevel(int siteLevel) {
        this.siteLevel = siteLevel;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isLastSibling() {
        return lastSibling;
    }

    public void setLastSibling(boolean lastSibling) {
        this.lastSibling = lastSibling;
    }

    public TreeElementInfo getParent() {
        return parent;
    }

    public void setParent(TreeElementInfo parent) {
        this.parent = parent;
    }

    public List<TreeElementInfo> getChildList() {
        return childList;
    }

    public void setChildList(List<TreeElementInfo> childList) {
        this.childList = childList;
    }
}
