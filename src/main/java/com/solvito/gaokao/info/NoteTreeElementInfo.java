/*
 * Adds six public exam-site fields to TreeNodeInfo and passes itself as that base's type argument.
 */
package com.solvito.gaokao.info;

/**
 * An exam-site node of the error, note and favourite trees. SiteLevel (1 to 3) picks the icon;
 * the tree state (level, the depth the adapters indent and collapse by, and position, the node's
 * row in the shown list) is TreeNodeInfo's. The child list is an ArrayList, as the adapters cast
 * it.
 */
public class NoteTreeElementInfo extends TreeNodeInfo<NoteTreeElementInfo> {
    public int SiteLevel;
    public int SubjectId;
    public int ExamSiteId;
    public String ExamSiteName;
    /**
     * UserTotalQuestions and ErrorCount are independent ints; nothing here keeps one within the
     * other.
     */
    public int UserTotalQuestions;
    public int ErrorCount;
}
