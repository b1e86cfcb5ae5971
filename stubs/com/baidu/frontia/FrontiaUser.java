// Stand-in for the Baidu Frontia SDK: a signed-in social user.
package com.baidu.frontia;

public class FrontiaUser {
    private final String mId;
    private final String mName;
    private final String mAccessToken;
    private final long mExpiresIn;

    public FrontiaUser(String id, String name, String accessToken, long expiresIn) {
        mId = id;
        mName = name;
        mAccessToken = accessToken;
        mExpiresIn = expiresIn;
    }

    public String getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public long getExpiresIn() {
        return mExpiresIn;
    }
}
