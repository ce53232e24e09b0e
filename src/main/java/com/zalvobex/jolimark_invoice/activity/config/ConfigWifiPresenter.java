/*
 * Links the Wi-Fi setup screen to a shared WifiHelper for SSID and network state, a ServerManager
 * that sends credentials as a Bluetooth command, and the AirKiss model. AirKiss callbacks and
 * Bluetooth listener events become integer states passed to the view, and each call is skipped
 * when no view is attached. The model exists only after attachView, and bleManager and wifiHelper
 * only until detach.
 */
package com.zalvobex.jolimark_invoice.activity.config;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.server.ble.BleCommand;
import com.zalvobex.jolimark_invoice.server.ble.CommandFactory;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.server.ble.BleListener;
import com.zalvobex.jolimark_invoice.server.airkiss.AirKissCallback;
import com.zalvobex.jolimark_invoice.util.WifiHelper;

public class ConfigWifiPresenter extends BasePresenter<ConfigContract.ConfigView,ConfigContract.ConfigModel> implements BleListener,AirKissCallback {
    private ServerManager bleManager;
    private WifiHelper wifiHelper;

    public ConfigWifiPresenter(Context context) {
        super(context);
        // Each presenter has its own ServerManager, while WifiHelper comes from getInstance.
        bleManager = new ServerManager(context);
        wifiHelper = WifiHelper.getInstance(context);
    }

    @Override
    public void detach() {
        // After detach, no method that uses bleManager or wifiHelper may be called.
        super.detach();
        bleManager = null;
        wifiHelper = null;
    }

    @Override
    public void onCode(int code) {
        if(getView()==null){
            return;
        }
        getView().onConfigDone(1);
    }

    @Override
    public void onResult(Object result) {
        if(getView()==null){
            return;
        }
            getView().onConfigDone(0);
    }

    @Override
    public void attachView(ConfigContract.ConfigView view) {
        super.attachView(view);
        // Each attach makes a new model, and so a new AirKissHelper.
        model = new ConfigModelImpl();
    }

    public void sendWifiConfig(String ssid, String pwd) {
        model.sendConfig(ssid,pwd,this);
    }

    public String getCurrentSsid() {
        return wifiHelper.getSsid();
    }

    public boolean sendBluetoothConfig(String ssid, String pwd) {
        // The listener is set on each send so replies reach onData and the Bluetooth
        // callbacks.
        bleManager.setBleListener(this);
        // The result of send is returned as is. The activity uses it to decide whether to show its
        // toast and schedule cancelSend.
        return bleManager.send(CommandFactory.wifiCredentials(ssid,pwd));
    }

    public boolean isWifiConnected() {
        return wifiHelper.isWifiConnected(getContext());
    }

    public void stopConfig() {
        model.release();
    }

    public boolean isOpenNetwork() {
        return wifiHelper.isCurrentNetworkOpen();
    }

    public void cancelSend() {
        // Runs 10 s after a Bluetooth send, which may be after the screen has closed.
        if (bleManager != null) {
            bleManager.cancel();
        }
    }

    @Override
    public void onData(int status, BleCommand command) {
        // Only status 0 with a non-null command is forwarded. Its value1 becomes the state, which
        // the activity treats as success when above 2.
        if(command!=null&&status ==0){
            if(getView()==null){
                return;
            }

            getView().onWifiConfigResult(command.value1);
        }
    }


    @Override
    public void onConnected() {
        if(getView()==null){
            return;
        }
        getView().onBluetoothResult(0);
    }

    @Override
    public void onDisconnected() {
        if(getView()==null){
            return;
        }
        getView().onBluetoothResult(1);
    }

    @Override
    public void onConnectFailed() {
        if(getView()==null){
            return;
        }
        getView().onBluetoothResult(2);
    }
}
