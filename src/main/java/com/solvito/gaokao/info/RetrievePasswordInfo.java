/*
 * Two-string bean with getters and setters and no logic; both values stay null until set.
 */
package com.solvito.gaokao.info;

/**
 * The account and its security question, as the find-password reply gives them.
 */
public class RetrievePasswordInfo {
    private String userName;
    /**
     * The question text is held as given, with no answer stored alongside it.
     */
    private String question;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }
}
