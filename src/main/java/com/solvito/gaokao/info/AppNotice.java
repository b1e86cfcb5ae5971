/*
 * Notice whose identity is its ID alone: equals and hashCode both look only at ID, so equal
 * notices may differ in every other field.
 */
package com.solvito.gaokao.info;

import java.io.Serializable;

/**
 * A notice from the server. It travels between the notice screens as a Serializable extra, so two
 * notices are equal when their IDs are, which lets the list drop the copy that comes back.
 */
public class AppNotice implements Serializable {
    private static final long serialVersionUID = 1L;

    public int ID;
    public int IsRead;
    public String MsgName;
    public String CreateTime;
    public int SubjectId;
    public int SubjectParentId;
    public String WapUrl;
    public String Message;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AppNotice)) {
            return false;
        }
        // Null and other types fail the instanceof test, and the remaining fields are ignored, so
        // a notice with ID 7 equals any other with ID 7.
        return ID == ((AppNotice) o).ID;
    }

    @Override
    public int hashCode() {
        // Returns ID itself, so equal notices always share a hash code, as equals requires.
        return ID;
    }
}
