/*
 * Bean of the user's answered and right counts, the matching averages and ranks, a ratio and a
 * date, each with a getter and setter and no logic.
 */
package com.solvito.gaokao.info;

/**
 * The user's figures in the standard report, with the averages and ranks they are compared
 * against.
 */
public class StandardReportInfo {
    /**
     * Ranks are plain ints; nothing here says whether 1 is best or how ties are handled.
     */
    private int answerQuestionRank;
    private int answerRightQuestionRank;
    private int answerQuestions;
    /**
     * Averages are ints, so a value such as 12.5 can only be held after whoever sets it rounds it.
     */
    private int avgAnswerQuestions;
    /**
     * The date is text and never parsed, so its format is whatever was set.
     */
    private String createDate;
    private int rightQuestions;
    private int avgRightrQuestions;
    /**
     * The ratio is text, not a number, so a value such as "75%" or "0.75" is stored exactly as
     * given and must be parsed before any comparison.
     */
    private String rightRatio;

    public int getAnswerQuestionRank() {
        return answerQuestionRank;
    }

    public void setAnswerQuestionRank(int answerQuestionRank) {
        this.answerQuestionRank = answerQuestionRank;
    }

    public int getAnswerRightQuestionRank() {
        return answerRightQuestionRank;
    }

    public void setAnswerRightQuestionRank(int answerRightQuestionRank) {
        this.answerRightQuestionRank = answerRightQuestionRank;
    }

    public int getAnswerQuestions() {
        return answerQuestions;
    }

    public void setAnswerQuestions(int answerQuestions) {
        this.answerQuestions = answerQuestions;
    }

    public int getAvgAnswerQuestions() {
        return avgAnswerQuestions;
    }

    public void setAvgAnswerQuestions(int avgAnswerQuestions) {
        this.avgAnswerQuestions = avgAnswerQuestions;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public int getRightQuestions() {
        return rightQuestions;
    }

    public void setRightQuestions(int rightQuestions) {
        this.rightQuestions = rightQuestions;
    }

    public int getAvgRightrQuestions() {
        return avgRightrQuestions;
    }

    public void setAvgRightrQuestions(int avgRightrQuestions) {
        this.avgRightrQuestions = avgRightrQuestions;
    }

    public String getRightRatio() {
        return rightRatio;
    }

    public void setRightRatio(String rightRatio) {
        this.rightRatio = rightRatio;
    }
}
