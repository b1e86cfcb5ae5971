// Stand-in for the Umeng social SDK: what one platform would share (text, link, image).
package com.umeng.socialize.media;

public class BaseShareContent {
    private String mShareContent;
    private String mTargetUrl;
    private UMImage mShareImage;

    public void setShareContent(String content) {
        mShareContent = content;
    }

    public void setTargetUrl(String url) {
        mTargetUrl = url;
    }

    public void setShareImage(UMImage image) {
        mShareImage = image;
    }
}
