/*
 * Bean of per-question counts, split into everybody's figures (totalCount, rightCount, wrongCount)
 * and the user's own (answerCount, answerErrorCount), with getters and setters and no logic.
 */
package com.solvito.gaokao.info;

/**
 * How often a question was answered, by everybody and by the user.
 */
public class PapersAnalysisStatisticInfo {
    /**
     * Held as the raw text given; nothing here parses or splits it.
     */
    private String errorItem;
    private int questionId;
    private int questionStatisticId;
    /**
     * The counts are set independently, so rightCount plus wrongCount is never checked against
     * totalCount; nothing here computes a ratio, and a reader dividing rightCount by totalCount,
     * as in 30 of 40 for 75%, must handle a totalCount of 0 itself.
     */
    private int rightCount;
    private int totalCount;
    private int wrongCount;
    private int answerCount;
    private int answerErrorCount;

    public String getErrorItem() {
        return errorItem;
    }

    public void setErrorItem(String errorItem) {
        this.errorItem = errorItem;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionStatisticId(int questionStatisticId) {
        this.questionStatisticId = questionStatisticId;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public int getAnswerCount() {
        return answerCount;
    }

    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public int getAnswerErrorCount() {
        return answerErrorCount;
    }

    public void setAnswerErrorCount(int answerErrorCount) {
        this.answerErrorCount = answerErrorCount;
    }
}
