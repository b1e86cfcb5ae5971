/*
 * Bean of a past paper's id, name, difficulty text and two attempt counts, with getters and
 * setters and no logic.
 */
package com.solvito.gaokao.info;

/**
 * One past paper in the list, with how often the user finished it and whether an attempt is
 * still open.
 */
public class PastExamInfo {
    private int paperId;
    private String paperName;
    /**
     * Difficulty is held as text, so numeric comparisons need parsing first.
     */
    private String difficultyFactor;
    /**
     * finishCount and unFinishCount are set independently; a pair such as 2 finished and 1
     * unfinished is taken as given, with no check tying them together.
     */
    private int finishCount;
    private int unFinishCount;

    public int getPaperId() {
        return paperId;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public String getDifficultyFactor() {
        return difficultyFactor;
    }

    public void setDifficultyFactor(String difficultyFactor) {
        this.difficultyFactor = difficultyFactor;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public int getUnFinishCount() {
        return unFinishCount;
    }

    public void setUnFinishCount(int unFinishCount) {
        this.unFinishCount = unFinishCount;
    }
}
