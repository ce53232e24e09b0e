/*
 * Process-wide singleton over the system Wi-Fi and connectivity services that reports the current
 * SSID, whether the joined network has no security, and whether the active connection is Wi-Fi.
 * isCurrentNetworkOpen depends on getSsid having stored the latest connection info in a field
 * first.
 */
package com.zalvobex.jolimark_invoice.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiHelper {

    private WifiManager wifiManager;
    private int networkId;
    private WifiInfo connectionInfo;

    private static WifiHelper instance;

    private WifiHelper(Context context) {

        // The application context is used so the singleton does not keep the activity that first
        // asked for it.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // The field connectionInfo stays null until getSsid runs.
        networkId = wifiManager.getConnectionInfo().getNetworkId();
    }

    public synchronized static WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper(context);
        }

        return instance;
    }

    public String getSsid() {

        connectionInfo = wifiManager.getConnectionInfo();
        String ssid = "";
        if (connectionInfo != null) {
            ssid = connectionInfo.getSSID();
        }

        // Surrounding quotes are stripped, so "\"Office\"" becomes Office; with no connection info
        // the result is an empty string.
        return ssid != null ? ssid.replace("\"", "") : ssid;
    }

    /**
     * Returns 2 for WPA-PSK, 3 for WPA-EAP or 802.1X, 1 when a first WEP key is set, and 0 when
     * none of these apply, which isCurrentNetworkOpen treats as open.
     */
    static int securityType(WifiConfiguration config) {
        if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
            return 2;
        } else if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
                || config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
            return 3;
        } else {
            return config.wepKeys[0] != null ? 1 : 0;
        }
    }

    /**
     * WIFI是否是开放没密码的
     */
    public boolean isCurrentNetworkOpen() {

        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        // null while Wi-Fi is off: no known network to call open
        if (networks == null) return false;
        for (WifiConfiguration config : networks) {

            String targetSsid = config.SSID.replace("\"", "");
            // Calling getSsid here also refreshes connectionInfo, which the next check reads; with
            // no configured networks the loop never runs and the result is false.
            if (!getSsid().replace("\"", "").equals(targetSsid)) {
                continue;
            }
            if (connectionInfo.getNetworkId() == config.networkId) {

                int type = WifiHelper.securityType(config);
                if (type == 0) {
                    return true;
                }

                // The matching network was found but is secured, so the search stops.
                break;
            }
        }

        return false;
    }

    public boolean isWifiConnected(Context context) {

        return getNetworkType(context) == 1;
    }

    public  int getNetworkType(Context context) {
        int netType = 0;
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // 0 means no active network or one not connected or connecting, 1 means Wi-Fi, and 2 any
        // other type.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            return netType;
        }
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            netType = 1;
        } else {
            netType = 2;
        }
        return netType;
    }
}
