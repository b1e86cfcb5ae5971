/*
 * Keeps process-wide session state in one lazily created instance: the signed-in account, the
 * chosen subject's id, type and title, and what the player hands back. Every caller goes through
 * getInstance(), so a value set on one screen is what the next screen reads. Nothing is persisted,
 * so the state lasts only as long as the process. Until setAccountInfo is called, the user id
 * reads 0 and the name reads an empty string.
 */
package com.solvito.gaokao.util;

import com.solvito.gaokao.info.AccountInfo;

/**
 * The signed-in account and the subject the user is working on, plus what the video player
 * leaves for the analysis screen when it closes.
 */
public class InfoManager {

    private static InfoManager mInfoManager;

    private AccountInfo mAccoutInfo;
    private int mSubjectID;
    private int mSubjectType;
    private String mDisplayTitle;
    private boolean mPlayyerCallback;
    private int mPlayState;
    private int mPlayCurrentTime;

    private InfoManager() {
    }

    /**
     * Synchronized so that two threads calling it first cannot each create an instance.
     */
    public static synchronized InfoManager getInstance() {
        if (mInfoManager == null) {
            mInfoManager = new InfoManager();
        }
        return mInfoManager;
    }

    public void setAccountInfo(AccountInfo accountInfo) {
        mAccoutInfo = accountInfo;
    }

    public int getUserID() {
        return mAccoutInfo == null ? 0 : mAccoutInfo.userId;
    }

    public String getUserName() {
        return mAccoutInfo == null ? "" : mAccoutInfo.userName;
    }

    public int getSubjectID() {
        return mSubjectID;
    }

    public void setSubjectID(int subjectID) {
        mSubjectID = subjectID;
    }

    public int getSubjectType() {
        return mSubjectType;
    }

    public void setSubjectType(int subjectType) {
        mSubjectType = subjectType;
    }

    public String getDisplayTitle() {
        return mDisplayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        mDisplayTitle = displayTitle;
    }

    /**
     * AnalysisTest shows this true after the player closes and false again once the analysis
     * screen has resumed.
     */
    public boolean isPlayyerCallback() {
        return mPlayyerCallback;
    }

    public void setPlayyerCallback(boolean playyerCallback) {
        mPlayyerCallback = playyerCallback;
    }

    public void setPlayState(int playState) {
        mPlayState = playState;
    }

    public void setPlayCurrentTime(int playCurrentTime) {
        mPlayCurrentTime = playCurrentTime;
    }
}
