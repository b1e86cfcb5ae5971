/*
 * Holds one exercise type's figures for the fast-report tree, on top of the tree state it inherits
 * from TreeNodeInfo. The report fills it through the setters and reads it back through the
 * getters. The self-typed base makes the parent and children of this node the same type.
 */
package com.solvito.gaokao.info;

/**
 * A node of the exercise tree in the fast report: the answered, right and total counts and the
 * time spent on one exercise type. level is the depth (0 to 2) and position the node's index.
 */
public class TreeElementReportExamInfo extends TreeNodeInfo<TreeElementReportExamInfo> {
    /**
     * answerCount, totalCount and rightQuestions are independent plain values, and no setter
     * checks one against another.
     */
    private int answerCount;
    private int answerDuration;
    private String exerciseName;
    private int totalCount;
    private int rightQuestions;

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
}
