// Stand-in for the Umeng social SDK: a platform sign-in handler fed by onActivityResult.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
