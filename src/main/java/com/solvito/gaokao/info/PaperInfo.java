/*
 * Header bean of one paper: ids, name, scoring figures and attempt counts, each a private field
 * with a setter and getters for a few. It overrides nothing from Object, so a map keyed by its
 * toString tells papers apart by object identity, not by paperId, and a re-read copy of the same
 * paper finds no entries.
 */
package com.solvito.gaokao.info;

/**
 * One paper: its header as read from PaperEntity. Its toString() (Object's) is the map key of
 * the paper's list of big questions.
 */
public class PaperInfo {
    private int paperId;
    private int subjectId;
    private String paperName;
    private int score;
    private int examDuration;
    private int areaId;
    private int isRecommend;
    /**
     * Difficulty is text, unlike the numeric fields beside it, so any numeric use must parse it
     * first.
     */
    private String difficultyFactor;
    private int examUserCount;
    /**
     * An int holds no fraction, so an average such as 72.5 can only be stored after whoever sets
     * it rounds or truncates it.
     */
    private int average;
    private int isGenerate;
    private int questionsCount;
    /**
     * finishCount and unFinishCount are set independently; neither is derived from the other or
     * from examUserCount.
     */
    private int finishCount;
    private int unFinishCount;

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setExamDuration(int examDuration) {
        this.examDuration = examDuration;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public void setIsRecommend(int isRecommend) {
        this.isRecommend = isRecommend;
    }

    public void setDifficultyFactor(String difficultyFactor) {
        this.difficultyFactor = difficultyFactor;
    }

    public void setExamUserCount(int examUserCount) {
        this.examUserCount = examUserCount;
    }

    public void setAverage(int average) {
        this.average = average;
    }

    public void setIsGenerate(int isGenerate) {
        this.isGenerate = isGenerate;
    }

    public int getQuestionsCount() {
        return questionsCount;
    }

    public void setQuestionsCount(int questionsCount) {
        this.questionsCount = questionsCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public void setUnFinishCount(int unFinishCount) {
        this.unFinishCount = unFinishCount;
    }
}
