package com.solvito.gaokao.info;

import java.util.List;

/**
 * An exam-site node of the error, note and favourite trees. SiteLevel (1 to 3) picks the icon;
 * level is the depth the adapters indent and collapse by, and position is the node's row in the
 * shown list. The child list is an ArrayList, as the adapters cast it.
 */
public class NoteTreeElementInfo {
    public int SiteLevel;
    public int SubjectId;
    public int ExamSiteId;
    public String ExamSiteName;
    public int UserTotalQuestions;
    public int ErrorCount;

    private int level;
    private int position;
    private boolean expanded;
    private boolean hasChild;
    private List<NoteTreeElementInfo> childList;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public List<NoteTreeElementInfo> getChildList() {
        return childList;
    }

    public void setChildList(List<NoteTreeElementInfo> childList) {
        this.childList = childList;
    }
}
