package com.solvito.gaokao.activity;

/**
 * 试卷报告. Its callers pass the same extras as to CapacityReportActivity (ExamType, ExamSiteId,
 * PaperID, SubjectID, ParseMark, UserExamPaperId, DisplayTitle, IsExercise), so it is that report
 * under its own name; the answer card tells the two apart with instanceof.
 */
public class PapersReportActivity extends CapacityReportActivity {
}
