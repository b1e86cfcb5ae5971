// Stand-in for the Tencent QQ open SDK: the error a failed request reports (none fails here).
package com.tencent.tauth;

public class UiError {
}
