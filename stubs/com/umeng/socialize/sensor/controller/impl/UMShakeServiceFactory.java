// Stand-in for the Umeng social SDK: hands out a shake service.
package com.umeng.socialize.sensor.controller.impl;

import com.umeng.socialize.sensor.controller.UMShakeService;

public class UMShakeServiceFactory {

    public static UMShakeService getShakeService(String descriptor) {
        return new UMShakeService();
    }
}
