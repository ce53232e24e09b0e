package com.tencent.mm.plugin.exdevice.jni;

import android.os.Handler;

/**
 * Stand-in for the native side's callback bridge of WeChat's AirKiss library (not served by any
 * registry): it keeps the Handler that AirKiss results are posted to (see Java2CExDevice).
 */
public class C2JavaExDevice {
    private static final C2JavaExDevice INSTANCE = new C2JavaExDevice();
    private Handler handler;

    public static C2JavaExDevice getInstance() {
        return INSTANCE;
    }

    public synchronized void setHandler(Handler handler) {
        this.handler = handler;
    }

    synchronized Handler getHandler() {
        return handler;
    }
}
