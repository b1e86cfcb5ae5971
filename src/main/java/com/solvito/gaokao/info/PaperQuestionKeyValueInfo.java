/*
 * Bean of one option with getters and setters and no logic; the selection flag is the value a
 * screen changes after loading.
 */
package com.solvito.gaokao.info;

/**
 * One option of a choice question (Key "A", Value the option's HTML) and whether the user
 * has picked it.
 */
public class PaperQuestionKeyValueInfo {
    private String key;
    private String value;
    /**
     * Each option also carries its question's id and type, so an option can be matched back to its
     * question without a separate lookup.
     */
    private int questionID;
    private int questionType;
    /**
     * Defaults to false until setSlelected(true); the accessors keep this spelling, so renaming
     * the field means renaming both methods and any bean lookup by name.
     */
    private boolean slelected;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getQuestionID() {
        return questionID;
    }

    public void setQuestionID(int questionID) {
        this.questionID = questionID;
    }

    public int getQuestionType() {
        return questionType;
    }

    public void setQuestionType(int questionType) {
        this.questionType = questionType;
    }

    public boolean isSlelected() {
        return slelected;
    }

    public void setSlelected(boolean slelected) {
        this.slelected = slelected;
    }
}
