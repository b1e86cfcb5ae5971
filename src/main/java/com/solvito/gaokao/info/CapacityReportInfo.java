/*
 * Bean of three counts, a paper name and a date string, with getters and setters and no logic.
 */
package com.solvito.gaokao.info;

/**
 * The summary of a fast report: how many questions a paper had, how many were answered and how
 * many of those were right.
 */
public class CapacityReportInfo {
    /**
     * The counts are unchecked ints, so keeping right within answered within total (for example 12
     * right of 15 answered of 20) is up to whoever sets them.
     */
    private int answerQuestions;
    /**
     * The date is held as text and never parsed, so its format is whatever the setter was given.
     */
    private String createDate;
    private String paperName;
    private int rightAnswerQuestion;
    private int totalQuestions;

    public int getAnswerQuestions() {
        return answerQuestions;
    }

    public void setAnswerQuestions(int answerQuestions) {
        this.answerQuestions = answerQuestions;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public int getRightAnswerQuestion() {
        return rightAnswerQuestion;
    }

    public void setRightAnswerQuestion(int rightAnswerQuestion) {
        this.rightAnswerQuestion = rightAnswerQuestion;
    }

    public int getTotalQuestions() {
        return totalQuestions;
    }

    public void setTotalQuestions(int totalQuestions) {
        this.totalQuestions = totalQuestions;
    }
}
