// Stand-in for the Baidu push SDK: how startWork identifies the app.
package com.baidu.android.pushservice;

public class PushConstants {
    public static final int LOGIN_TYPE_API_KEY = 0;
}
