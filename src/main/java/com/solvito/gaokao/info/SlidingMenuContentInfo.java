/*
 * Bean of one tile's name, type code and subject id, with getters and setters and no logic.
 */
package com.solvito.gaokao.info;

/**
 * One function tile of the home grid for a subject.
 */
public class SlidingMenuContentInfo {
    private String name;
    /**
     * A bare int code; nothing here limits its values.
     */
    private int type;
    private int subjectID;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSubjectID() {
        return subjectID;
    }

    public void setSubjectID(int subjectID) {
        this.subjectID = subjectID;
    }
}
