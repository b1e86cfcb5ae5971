/*
 * Process-wide state: static fields for the chosen exam location that any screen reads or writes,
 * and one image loader set up when the process starts.
 */
package com.solvito.gaokao;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The application. Holds the exam (location) the user chose, set after sign-in or on the
 * exam selection screen, and the image loader every view displays its pictures with.
 */
public class ExamApplication extends Application {

    public static int mLocationId;
    public static int mAreaId;
    public static String mLocationName;
    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // The shared loader is set up here with the default configuration, before any activity
        // exists, so every later displayImage call finds it ready.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
    }
}
