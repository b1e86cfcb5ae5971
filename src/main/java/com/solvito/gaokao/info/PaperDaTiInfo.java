/*
 * Bean of one section's header values, written through setters, with getters for its description
 * and title. It declares no equals, hashCode or toString, so Object's toString is built from the
 * identity hash code and an equal-valued copy usually gives a different key.
 */
package com.solvito.gaokao.info;

/**
 * One big question (a section) of a paper. Its toString() (Object's) is the map key of its
 * small questions.
 */
public class PaperDaTiInfo {
    /**
     * The int flags are stored as given and compared as numbers; nothing here restricts them to 0
     * and 1.
     */
    private int isGenerate;
    private int isRandom;
    private int paperId;
    private String paperName;
    /**
     * quantity is stored as given; nothing here checks it against an actual count of small
     * questions.
     */
    private int quantity;
    private int questionBasicId;
    private String questionDescription;
    /**
     * Title and description are the two values read back from this object, and both stay null
     * until set.
     */
    private String questionTitle;
    private int questionTypeId;
    private int subjectId;
    private String subjectName;

    public void setIsGenerate(int isGenerate) {
        this.isGenerate = isGenerate;
    }

    public void setIsRandom(int isRandom) {
        this.isRandom = isRandom;
    }

    public void setPaperId(int paperId) {
        this.paperId = paperId;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public void setQuestionBasicId(int questionBasicId) {
        this.questionBasicId = questionBasicId;
    }

    public String getQuestionDescription() {
        return questionDescription;
    }

    public void setQuestionDescription(String questionDescription) {
        this.questionDescription = questionDescription;
    }

    public String getQuestionTitle() {
        return questionTitle;
    }

    public void setQuestionTitle(String questionTitle) {
        this.questionTitle = questionTitle;
    }

    public void setQuestionTypeId(int questionTypeId) {
        this.questionTypeId = questionTypeId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }
}
