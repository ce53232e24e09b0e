package com.tencent.mm.plugin.exdevice.jni;

/**
 * Stand-in for the Java-to-native bridge of WeChat's AirKiss library (not served by any registry).
 * Plain: startAirKissWithInter keeps the SSID and password being provisioned until stopAirKiss;
 * nothing is broadcast.
 */
public class Java2CExDevice {
    private static String ssid;
    private static String password;

    public static synchronized void startAirKissWithInter(String ssid, String password, byte[] key,
                                                          long timeoutMillis, int interval, int retry) {
        Java2CExDevice.ssid = ssid;
        Java2CExDevice.password = password;
    }

    public static synchronized void stopAirKiss() {
        ssid = null;
        password = null;
    }
}
