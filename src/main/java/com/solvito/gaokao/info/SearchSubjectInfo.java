/*
 * Bean of one search hit: type id, title, content, paper name and order number, with getters and
 * setters and no logic.
 */
package com.solvito.gaokao.info;

/**
 * One question found by the search.
 */
public class SearchSubjectInfo {
    /**
     * A bare int code; nothing here limits its values.
     */
    private int questionTypeId;
    private String questionTitle;
    /**
     * The content is held exactly as given, markup included if any; nothing here strips or
     * shortens it.
     */
    private String questionContent;
    private String paperName;
    /**
     * Java's default of 0 applies until set, so an unset number reads as 0.
     */
    private int orderNumber;

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionContent() {
        return questionContent;
    }

    public void setQuestionContent(String questionContent) {
        this.questionContent = questionContent;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }
}
