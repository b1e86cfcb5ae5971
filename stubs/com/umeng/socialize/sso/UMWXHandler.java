// Stand-in for the Umeng social SDK: the WeChat (and WeChat moments) platform with its share title.
package com.umeng.socialize.sso;

public class UMWXHandler {
    private String mTitle;

    public void setWXTitle(String title) {
        mTitle = title;
    }

    public void setCircleTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }
}
