package com.solvito.gaokao.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The screens opened on the way to handing in a paper. finishAll() closes them once the paper
 * is handed in.
 */
public class ActivitySubmitPapersUtils {

    private static ActivitySubmitPapersUtils mActivitySubmitPapersUtils;

    private List<Activity> mActivityList = new ArrayList<Activity>();

    private ActivitySubmitPapersUtils() {
    }

    public static synchronized ActivitySubmitPapersUtils getInstance() {
        if (mActivitySubmitPapersUtils == null) {
            mActivitySubmitPapersUtils = new ActivitySubmitPapersUtils();
        }
        return mActivitySubmitPapersUtils;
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
        List<Activity> activities = new ArrayList<Activity>(mActivityList);
        mActivityList.clear();
        for (Activity activity : activities) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
