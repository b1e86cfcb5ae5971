/*
 * Carries the shared state of one node in an expandable tree: its depth, its index, whether it is
 * expanded, whether it has children, whether it is the last sibling, and links to its parent and
 * children. The type parameter is the node's own subclass, so getParent and getChildList return
 * that subclass and callers need no casts. All fields are plain values set through the setters.
 * Nothing here keeps parent, childList and hasChild consistent, so whoever builds the tree must
 * set them together.
 */
package com.solvito.gaokao.info;

import java.util.List;

/**
 * The tree state of a node of the site trees and of the error, note and favourite trees: level
 * is the depth (0 to 2), siteLevel the server's site level (the latter trees read theirs from
 * NoteTreeElementInfo.SiteLevel), and position the node's index.
 */
public class TreeNodeInfo<T extends TreeNodeInfo<T>> {
    /**
     * Primitive fields stay 0 or false until a setter runs.
     */
    private int level;
    private int siteLevel;
    private int position;
    private boolean expanded;
    private boolean hasChild;
    private boolean lastSibling;
    private T parent;
    /**
     * Stays null until set, and NoteTopicParser never sets it on a leaf, so check hasChild or test
     * for null before reading it.
     */
    private List<T> childList;

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSiteLevel() {
        return siteLevel;
    }

    public void setSiteLevel(int siteLevel) {
        this.siteLevel = siteLevel;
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

    public boolean isLastSibling() {
        return lastSibling;
    }

    public void setLastSibling(boolean lastSibling) {
        this.lastSibling = lastSibling;
    }

    public T getParent() {
        return parent;
    }

    public void setParent(T parent) {
        this.parent = parent;
    }

    public List<T> getChildList() {
        return childList;
    }

    public void setChildList(List<T> childList) {
        this.childList = childList;
    }
}
