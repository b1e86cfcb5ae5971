/*
 * Bean of private fields with paired getters and setters and no logic; the before and current star
 * counts are kept separately, and nothing here computes their difference.
 */
package com.solvito.gaokao.info;

/**
 * One ability whose star count changed with the last paper. isLastSliding is false only on the
 * last row of the list.
 */
public class CapabilityReportCompareInfo {
    private String capabilityName;
    /**
     * Both counts are plain ints with no range check, so a value such as 2 before and 3 now is
     * taken exactly as set.
     */
    private int beforeStarCount;
    private int currentStarCount;
    private boolean isLastSliding;

    public String getCapabilityName() {
        return capabilityName;
    }

    public void setCapabilityName(String capabilityName) {
        this.capabilityName = capabilityName;
    }

    public int getBeforeStarCount() {
        return beforeStarCount;
    }

    public void setBeforeStarCount(int beforeStarCount) {
        this.beforeStarCount = beforeStarCount;
    }

    public int getCurrentStarCount() {
        return currentStarCount;
    }

    public void setCurrentStarCount(int currentStarCount) {
        this.currentStarCount = currentStarCount;
    }

    /**
     * The doubled prefix is the boolean getter rule applied to a field already named
     * isLastSliding, so bean tools still see a property called isLastSliding.
     */
    public boolean isIsLastSliding() {
        return isLastSliding;
    }

    public void setIsLastSliding(boolean isLastSliding) {
        this.isLastSliding = isLastSliding;
    }
}
