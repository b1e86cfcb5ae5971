// Stand-in for the Baidu Frontia SDK: the entry point that hands out the sign-in service. No network.
package com.baidu.frontia;

import android.content.Context;

import com.baidu.frontia.api.FrontiaAuthorization;

public class Frontia {
    private static FrontiaAuthorization sAuthorization;

    public static void init(Context context, String apiKey) {
        sAuthorization = new FrontiaAuthorization();
    }

    public static FrontiaAuthorization getAuthorization() {
        return sAuthorization;
    }
}
