/*
 * Paper and subject id pair whose equality rests on paperId alone, with equals and hashCode kept
 * consistent.
 */
package com.solvito.gaokao.info;

/**
 * A paper that can be kept offline: its id and its subject. Two are equal when their paper ids
 * are, since the database rows carry no subject (List.contains tells stored papers apart by id).
 */
public class PaperDownloadIdInfo {
    private int paperId;
    private int subjectId;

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

    @Override
    public boolean equals(Object o) {
        // Null and other types fail the instanceof test; subjectId is ignored, so paper 12 in
        // subject 3 equals paper 12 in subject 5.
        return o instanceof PaperDownloadIdInfo && ((PaperDownloadIdInfo) o).paperId == paperId;
    }

    @Override
    public int hashCode() {
        // Returns paperId, matching what equals compares.
        return paperId;
    }
}
