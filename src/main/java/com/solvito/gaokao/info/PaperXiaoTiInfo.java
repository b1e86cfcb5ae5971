/*
 * Bean for one page of a paper: question fields, counts, the source paper's ids and name, and
 * three boolean page-kind flags, all plain fields behind setters and getters with no logic. It
 * declares no equals, hashCode or toString, so keys built from toString follow object identity and
 * a copied or re-parsed page will not find the original's entries. Pages of every kind share this
 * one type, so code that reads a page checks the flags before treating it as a question.
 */
package com.solvito.gaokao.info;

import java.util.List;

/**
 * One page of a paper: a small question, or a section description page (isDeDescription) or
 * the answer-card page (isAnswerCart). Its toString() (Object's) keys the question's options,
 * exam sites and answer in the paper map, so lookups must use the same object.
 */
public class PaperXiaoTiInfo {
    /**
     * Both counts are unchecked ints, so nothing keeps answerErrorCount at or below answerCount.
     */
    private int answerCount;
    private int answerErrorCount;
    /**
     * Java's default of 0 applies until set, so a reader cannot tell an unset passage id from an
     * id of 0.
     */
    private int contextQuestionId;
    /**
     * Difficulty and the two scores are held as text, so any arithmetic on them needs parsing
     * first.
     */
    private String difficultyFactor;
    private String errorScore;
    private String formatContent;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show here.
     */
    private List<String> formatImages;
    /**
     * These flags are ints compared as numbers, unlike the three boolean page-kind flags below.
     */
    private int isFavor;
    private int isRandom;
    private int isRemark;
    /**
     * orderNumber and realOrderNumber are set separately and nothing here keeps them equal; a page
     * might carry orderNumber 3 and realOrderNumber 17.
     */
    private int orderNumber;
    private int paperId;
    private int questionId;
    private String questionScore;
    private int questionTypeId;
    private int realOrderNumber;
    /**
     * The real paper id, name and question id are held apart from paperId and questionId, and
     * nothing here ties the two sets together.
     */
    private int realPaperId;
    private String realPaperName;
    private int realQuestionId;
    /**
     * Title and description are held on the page itself as well as on PaperDaTiInfo, and nothing
     * here keeps the two copies in step.
     */
    private String questionTitle;
    private String questionDescription;
    /**
     * All three flags default to false; nothing here prevents more than one from being true at
     * once.
     */
    private boolean isDeDescription;
    private boolean isAnswerCart;
    private boolean erroAnalysis;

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

    public int getContextQuestionId() {
        return contextQuestionId;
    }

    public void setContextQuestionId(int contextQuestionId) {
        this.contextQuestionId = contextQuestionId;
    }

    public void setDifficultyFactor(String difficultyFactor) {
        this.difficultyFactor = difficultyFactor;
    }

    public void setErrorScore(String errorScore) {
        this.errorScore = errorScore;
    }

    public String getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(String formatContent) {
        this.formatContent = formatContent;
    }

    public List<String> getFormatImages() {
        return formatImages;
    }

    public void setFormatImages(List<String> formatImages) {
        this.formatImages = formatImages;
    }

    public int getIsFavor() {
        return isFavor;
    }

    public void setIsFavor(int isFavor) {
        this.isFavor = isFavor;
    }

    public void setIsRandom(int isRandom) {
        this.isRandom = isRandom;
    }

    public void setIsRemark(int isRemark) {
        this.isRemark = isRemark;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(int orderNumber) {
        this.orderNumber = orderNumber;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public void setQuestionScore(String questionScore) {
        this.questionScore = questionScore;
    }

    public int getQuestionTypeId() {
        return questionTypeId;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public void setRealOrderNumber(int realOrderNumber) {
        this.realOrderNumber = realOrderNumber;
    }

    public void setRealPaperId(int realPaperId) {
        this.realPaperId = realPaperId;
    }

    public String getRealPaperName() {
        return realPaperName;
    }

    public void setRealPaperName(String realPaperName) {
        this.realPaperName = realPaperName;
    }

    public int getRealQuestionId() {
        return realQuestionId;
    }

    public void setRealQuestionId(int realQuestionId) {
        this.realQuestionId = realQuestionId;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    /**
     * The doubled prefix is the boolean getter rule applied to a field already named
     * isDeDescription, so bean tools still see a property called isDeDescription.
     */
    public boolean isIsDeDescription() {
        return isDeDescription;
    }

    public void setIsDeDescription(boolean isDeDescription) {
        this.isDeDescription = isDeDescription;
    }

    /**
     * Same doubled prefix, so the bean property is isAnswerCart.
     */
    public boolean isIsAnswerCart() {
        return isAnswerCart;
    }

    public void setIsAnswerCart(boolean isAnswerCart) {
        this.isAnswerCart = isAnswerCart;
    }

    /**
     * The bean property name is erroAnalysis, spelled as the field is.
     */
    public boolean isErroAnalysis() {
        return erroAnalysis;
    }

    public void setErroAnalysis(boolean erroAnalysis) {
        this.erroAnalysis = erroAnalysis;
    }
}
