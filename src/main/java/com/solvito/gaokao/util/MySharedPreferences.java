/*
 * Wraps one private SharedPreferences file for string, boolean and int values. Each
 * getMySharedPreferences call makes a new wrapper, but every wrapper opens the same named file
 * through the application context, so a value written through one is read by all the others. Every
 * setter writes and commits at once.
 */
package com.solvito.gaokao.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file: settings, flags and cached server replies.
 */
public class MySharedPreferences {

    private static final String PREFERENCES_NAME = "exam_preferences";

    private SharedPreferences mSharedPreferences;

    private MySharedPreferences(Context context) {
        mSharedPreferences = context.getApplicationContext().getSharedPreferences(
                PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static MySharedPreferences getMySharedPreferences(Context context) {
        return new MySharedPreferences(context);
    }

    public String getValue(String key, String defValue) {
        return mSharedPreferences.getString(key, defValue);
    }

    public void setValue(String key, String value) {
        // commit() writes to disk synchronously, on the calling thread, before it returns.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    public boolean getbooleanValue(String key, boolean defValue) {
        return mSharedPreferences.getBoolean(key, defValue);
    }

    public void setbooleanValue(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    public int getIntVaule(String key, int defValue) {
        // Reading a key stored as another type throws ClassCastException, so each key must keep
        // one type across the setters.
        return mSharedPreferences.getInt(key, defValue);
    }

    public void setIntValue(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }
}
