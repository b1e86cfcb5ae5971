// Stand-in for the Baidu Frontia SDK: told how a sign-in ended.
package com.baidu.frontia.api;

import com.baidu.frontia.FrontiaUser;

public interface FrontiaAuthorizationListener {

    interface AuthorizationListener {
        void onSuccess(FrontiaUser result);

        void onFailure(int errCode, String errMsg);

        void onCancel();
    }
}
