/*
 * Keeps one process-wide list of open activities so they can be closed together. Screens register
 * with putActivity and drop out with remove. finishAll empties the list and finishes every screen
 * that is not already finishing.
 */
package com.solvito.gaokao.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The open screens of a signed-in session. finishAll() closes them all (sign-out, password reset).
 */
public class ActivityLogoutUtils {

    private static ActivityLogoutUtils mActivityLogoutUtils;

    private List<Activity> mActivityList = new ArrayList<Activity>();

    /**
     * Protected so that ActivitySubmitPapersUtils can create its own separate instance with its
     * own list.
     */
    protected ActivityLogoutUtils() {
    }

    public static synchronized ActivityLogoutUtils getInstance() {
        if (mActivityLogoutUtils == null) {
            mActivityLogoutUtils = new ActivityLogoutUtils();
        }
        return mActivityLogoutUtils;
    }

    public void putActivity(Activity activity) {
        if (!mActivityList.contains(activity)) {
            mActivityList.add(activity);
        }
    }

    public void remove(Activity activity) {
        mActivityList.remove(activity);
    }

    public void finishAll() {
        // The list is copied and cleared first, so a remove call made while an activity finishes
        // cannot change the list being walked.
        List<Activity> activities = new ArrayList<Activity>(mActivityList);
        mActivityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
