package com.zalvobex.jolimark_invoice.server.ble;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

/**
 * Thin wrapper over the process-wide BluetoothController. All instances share that one controller,
 * so listeners set through one instance replace those set through any other.
 */
public class ServerManager extends BaseModel {
    private BluetoothController controller;

    public ServerManager(Context context) {
        // The application context is used so that the singleton never keeps an Activity alive.
        controller = BluetoothController.getInstance(context.getApplicationContext());
    }

    public void setScanListener(ScanListener scanListener) {
        controller.setScanListener(scanListener);
    }

    public void setBleListener(BleListener bleListener) {
        controller.setBleListener(bleListener);
    }

    public void stopSearch(boolean isBle) {
        controller.stopSearch(isBle);
    }

    public boolean send(BleCommand cmd) {
        return controller.send(cmd);
    }

    public boolean connect(String address) {
        return controller.connect(address);
    }

    /**
     * Reads the printer's status when the link is up; otherwise reconnects to the remembered
     * printer, and the status is read once the link is ready. The status reaches the listener as
     * onData(0, status).
     */
    public boolean connect() {
        return isReady() ? readValue() : connect(getAddress());
    }

    public boolean isBleSupported() {
        return controller.isBleSupported();
    }

    public boolean isBluetoothEnabled() {
        return controller.isEnabled();
    }

    public void startSearch() {
        controller.startSearch();
    }

    public boolean readValue() {
        return controller.readValue();
    }

    public boolean isReady() {
        return controller.isReady();
    }

    public String getAddress() {
        return controller.getAddress();
    }

    public String getDeviceName(){
        return controller.getDeviceName();
    }

    public boolean disconnect() {
        return controller.disconnect();
    }

    /**
     * Drops the commands not yet written; the link stays up.
     */
    public void cancel() {
        controller.cancel();
    }

    public void close() {
        controller.close();
    }

    /**
     * Tears down the shared controller. The next ServerManager that is created builds a fresh one.
     */
    public void release() {
        controller.release();
    }
}
