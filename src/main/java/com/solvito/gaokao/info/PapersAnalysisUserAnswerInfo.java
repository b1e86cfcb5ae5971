/*
 * Bean of one answer's duration, state, question id, score and answer text, with no logic.
 */
package com.solvito.gaokao.info;

/**
 * The user's answer to one question; isState 0 means wrong.
 */
public class PapersAnalysisUserAnswerInfo {
    /**
     * A plain int; its unit is not fixed here.
     */
    private int answerDuration;
    /**
     * An int compared as a number; Java's default of 0 applies until set, so an answer that never
     * gets a state reads as 0.
     */
    private int isState;
    private int questionId;
    /**
     * An int here, while PaperXiaoTiInfo keeps its questionScore as text.
     */
    private int questionScore;
    private String userAnswer;

    public void setAnswerDuration(int answerDuration) {
        this.answerDuration = answerDuration;
    }

    public int getIsState() {
        return isState;
    }

    public void setIsState(int isState) {
        this.isState = isState;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionScore(int questionScore) {
        this.questionScore = questionScore;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }
}
