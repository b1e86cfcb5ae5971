/*
 * Process-wide mutable settings held in static fields, which the screens read and write directly.
 * They return to these defaults whenever the process starts.
 */
package com.solvito.gaokao.util;

/**
 * Settings shared by all screens while the app runs. Night mode, the first-login flag and the
 * font size are loaded from MySharedPreferences by the screens; bIsPay is set by the purchase
 * check on the main screen and stays false until that check says the user has paid.
 */
public class ConfigExam {

    public static boolean bNightMode = false;

    public static boolean LoginFirst = true;

    public static boolean bIsPay = false;

    /** Font size step of the question screens: 0, 1 or 2. */
    public static int TypeMemberSize = 0;

    /** Text size for TypeMemberSize, see Utils.getTypeFaceSize. */
    public static int TypefaceSize = 16;
}
