/*
 * Wraps one AirKissHelper: sendConfig starts it with the SSID, password and callback, and release
 * stops it.
 */
package com.zalvobex.jolimark_invoice.activity.config;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.server.airkiss.AirKissCallback;
import com.zalvobex.jolimark_invoice.server.airkiss.AirKissHelper;

public class ConfigModelImpl extends BaseModel implements ConfigContract.ConfigModel {
    private AirKissHelper sender = null;

    /**
     * The helper is created here so sendConfig and release never find it null.
     */
    public ConfigModelImpl() {
        this.sender = new AirKissHelper();
    }

    @Override
    public void sendConfig(String ssid, String pwd, AirKissCallback callback) {
        sender.start(ssid, pwd, callback);
    }

    @Override
    public void release() {
        sender.stop();
    }
}
