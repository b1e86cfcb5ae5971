/*
 * Bean of three paging ints with getters and setters and no derived values.
 */
package com.solvito.gaokao.info;

/**
 * Paging of a list reply: the page loaded, the page size and the total number of items.
 */
public class PageModelInfo {
    /**
     * Stored as given; nothing here fixes whether pages count from 0 or 1, or computes a page
     * count from totalSum and pageSize.
     */
    private int currentPageIndex;
    private int pageSize;
    private int totalSum;

    public int getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getTotalSum() {
        return totalSum;
    }

    public void setTotalSum(int totalSum) {
        this.totalSum = totalSum;
    }
}
