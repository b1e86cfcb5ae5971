/*
 * Public-field record in which every value but SubjectId is a String, so scores and counts must be
 * parsed by whoever reads them as numbers.
 */
package com.solvito.gaokao.info;

/**
 * One of the user's practice papers in the exercise lists, with the values as the server sent
 * them.
 */
public class ExamPagerEntity {
    public String pagerId;
    public int SubjectId;
    public String pagerName;
    public String userExamPagerId;
    public String isState;
    public String userScore;
    public String idGenerate;
    public String lastQuestionNumber;
    public String tkUserAnswerEntityList;
    public String totalQuestionsCount;
    public String rightQuestionsCount;
    public String createDateStr;
    public String userQuestionCount;
}
