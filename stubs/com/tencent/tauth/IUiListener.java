// Stand-in for the Tencent QQ open SDK: told how a sign-in or user-info request ended.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
