package com.solvito.gaokao.info;

import java.util.List;

/**
 * A node of the exercise tree in the fast report: the answered, right and total counts and the
 * time spent on one exercise type. level is the depth (0 to 2) and position the node's index.
 */
public class TreeElementReportExamInfo {
    private int answerCount;
    private int answerDuration;
    private String exerciseName;
    private int totalCount;
    private int rightQuestions;
    private int level;
    private int siteLevel;
    private int position;
    private boolean expanded;
    private boolean hasChild;
    private boolean lastSibling;
    private TreeElementReportExamInfo parent;
    private List<TreeElementReportExamInfo> childList;

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setAnswerDuration(int answerDuration) {
        this.answerDuration = answerDuration;
    }

    public String getExerciseName() {
        return exerciseName;
    }

    public void setExerciseName(String exerciseName) {
        this.exerciseName = exerciseName;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getRightQuestions() {
        return rightQuestions;
    }

    public void setRightQuestions(int rightQuestions) {
        this.rightQuestions = rightQuestions;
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

    public TreeElementReportExamInfo getParent() {
        return parent;
    }

    public void setParent(TreeElementReportExamInfo parent) {
        this.parent = parent;
    }

    public List<TreeElementReportExamInfo> getChildList() {
        return childList;
    }

    public void setChildList(List<TreeElementReportExamInfo> childList) {
        this.childList = childList;
    }
}
