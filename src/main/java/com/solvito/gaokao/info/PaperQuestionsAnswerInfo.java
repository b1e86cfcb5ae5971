/*
 * Bean of an answer's text, option keys, images and video references, with no logic; both lists
 * are held by reference as set and stay null until their setters run.
 */
package com.solvito.gaokao.info;

import java.util.List;

/**
 * The right answer of a question: option keys, explanation, its images and its video.
 */
public class PaperQuestionsAnswerInfo {
    private String formatContent;
    private String videoSrc;
    private String vId;
    /**
     * Holds option keys as strings in the order given; nothing here sorts them or removes
     * duplicates.
     */
    private List<String> answerArray;
    private List<String> formatImages;

    public String getFormatContent() {
        return formatContent;
    }

    public void setFormatContent(String formatContent) {
        this.formatContent = formatContent;
    }

    public void setVideoSrc(String videoSrc) {
        this.videoSrc = videoSrc;
    }

    /**
     * With the accessor named getVId, bean introspection sees the property as VId rather than vId,
     * because the first two letters after get are upper case.
     */
    public String getVId() {
        return vId;
    }

    public void setVId(String vId) {
        this.vId = vId;
    }

    public List<String> getAnswerArray() {
        return answerArray;
    }

    public void setAnswerArray(List<String> answerArray) {
        this.answerArray = answerArray;
    }

    public List<String> getFormatImages() {
        return formatImages;
    }

    public void setFormatImages(List<String> formatImages) {
        this.formatImages = formatImages;
    }
}
