// Stand-in for the Umeng social SDK: what a shake shares.
package com.umeng.socialize.sensor.beans;

public enum ShakeMsgType {
    PLATFORM_SCRSHOT
}
