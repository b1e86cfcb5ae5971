/*
 * A second, independent activity list with the same register-and-finish behaviour, kept apart from
 * the sign-out list.
 */
package com.solvito.gaokao.util;

/**
 * The screens opened on the way to handing in a paper. finishAll() closes them once the paper
 * is handed in.
 */
public class ActivitySubmitPapersUtils extends ActivityLogoutUtils {

    private static ActivitySubmitPapersUtils mActivitySubmitPapersUtils;

    /**
     * Hides the parent's getInstance, so each class gives its own singleton.
     */
    public static synchronized ActivitySubmitPapersUtils getInstance() {
        if (mActivitySubmitPapersUtils == null) {
            mActivitySubmitPapersUtils = new ActivitySubmitPapersUtils();
        }
        return mActivitySubmitPapersUtils;
    }
}
