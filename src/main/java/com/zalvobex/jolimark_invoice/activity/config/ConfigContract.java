/*
 * Declares the two sides of the Wi-Fi setup screen. The model starts and stops an AirKiss send of
 * SSID and password, and the view receives integer result states for Wi-Fi, Bluetooth and the
 * AirKiss outcome.
 */
package com.zalvobex.jolimark_invoice.activity.config;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;
import com.zalvobex.jolimark_invoice.server.airkiss.AirKissCallback;

public class ConfigContract {
    interface ConfigModel extends PresenterContracts.ModelContract{
        void sendConfig(String ssid,String pwd,AirKissCallback callback);
        void release();
    }

    public interface ConfigView extends PresenterContracts.ViewContract{
        void onWifiConfigResult(int state);
        void onBluetoothResult(int state);

        void onConfigDone(int state);
    }
}
