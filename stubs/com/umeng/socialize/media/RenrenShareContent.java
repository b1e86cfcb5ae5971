// Stand-in for the Umeng social SDK: what would be shared to Renren.
package com.umeng.socialize.media;

public class RenrenShareContent extends BaseShareContent {
    private String mAppWebSite;

    public void setAppWebSite(String url) {
        mAppWebSite = url;
    }
}
