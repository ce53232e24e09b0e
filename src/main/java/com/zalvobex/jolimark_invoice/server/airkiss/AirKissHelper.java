/*
 * Runs AirKiss network setup through the native exdevice bridge and turns its messages into
 * AirKissCallback calls. start stores the callback, points the C2JavaExDevice singleton at this
 * object's Handler and starts the native run. stop halts that run and drops the callback, so
 * messages that come later reach no one.
 */
package com.zalvobex.jolimark_invoice.server.airkiss;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.tencent.mm.plugin.exdevice.jni.C2JavaExDevice;
import com.tencent.mm.plugin.exdevice.jni.Java2CExDevice;
import com.zalvobex.jolimark_invoice.util.AppUtils;

/**
 * @Des AirKiss配网帮助类
 */
public class AirKissHelper {
    private String ssid = null;
    private String password = null;
    private AirKissCallback callback = null;

    /**
     * Bound to the Looper of the thread that builds this helper, so callbacks run on that thread.
     * One message can make two calls: what=1 with arg1=0 gives only onResult(1), while what=3 with
     * arg1=2 gives onCode(3) twice.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what != 1) {
                AppUtils.log("StopAirKiss-----------------A=" + msg.what);
                if (callback != null) {
                    callback.onCode(msg.what);
                }
            } else {
                AppUtils.log("StopAirKiss-----------------B=" + msg.what);
            }
            // An arg1 of 0 delivers what as the result, boxed as an Integer; any other arg1
            // reports what as a code.
            switch (msg.arg1) {
                case 0:
                    if (callback != null) {
                        callback.onResult(msg.what);
                    }
                    Log.e("msg.what===A", msg.what + "=====123");
                    break;
                default:
                    if (callback != null) {
                        callback.onCode(msg.what);
                    }
                    break;
            }
            Log.e("msg.what===B", msg.what + "=====123");
            return true;
        }
    });

    public void stop() {
        Java2CExDevice.stopAirKiss();
        this.callback = null;
    }

    public void start(String ssid, String password, AirKissCallback callback) {
        this.ssid = ssid;
        this.password = password;
        this.callback = callback;
        try {
            // Set before starting, so messages from this run come to this helper's handler.
            C2JavaExDevice.getInstance().setHandler(handler);
            Java2CExDevice.startAirKissWithInter(this.ssid, this.password, new byte[0], 45000L, 0, 5);
        } catch (Exception e) {
            callback.onCode(-1);
            Log.e("AirkissException====", e.toString());
        }
    }
}
