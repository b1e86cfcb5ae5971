/*
 * Bean of a passage id, its content text and an image list, with getters and setters and no logic.
 */
package com.solvito.gaokao.info;

import java.util.List;

/**
 * A material (context) passage shared by several questions.
 */
public class ContextQuestionsInfo {
    private int contextId;
    private String formatContent;
    /**
     * The setter keeps the caller's list reference, so later changes to that list show here; the
     * field stays null until set.
     */
    private List<String> formatImages;

    public int getContextId() {
        return contextId;
    }

    public void setContextId(int contextId) {
        this.contextId = contextId;
    }

    public String getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(String formatContent) {
        this.formatContent = formatContent;
    }

    public List<String> getFormatImages() {
        return formatImages;
    }

    public void setFormatImages(List<String> formatImages) {
        this.formatImages = formatImages;
    }
}
