/*
 * Picks the largest of B, K, M or G that keeps the number under 1024 and formats it with
 * DecimalFormat.
 */
package com.solvito.gaokao.util;

import java.text.DecimalFormat;

/**
 * Sizes for display.
 */
public class FileUtils {

    /** A byte count as B, K, M or G with up to two decimals, e.g. 1.5M. */
    public static String getFileSize(long size) {
        // The #.## pattern drops trailing zeros, so 1536 gives 1.5K and 2048 gives 2K; negative
        // sizes fall into the B branch.
        DecimalFormat df = new DecimalFormat("#.##");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return df.format(size / 1024.0) + "K";
        } else if (size < 1024 * 1024 * 1024) {
            return df.format(size / (1024.0 * 1024)) + "M";
        } else {
            return df.format(size / (1024.0 * 1024 * 1024)) + "G";
        }
    }
}
