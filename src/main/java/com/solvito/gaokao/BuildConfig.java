package com.solvito.gaokao;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
