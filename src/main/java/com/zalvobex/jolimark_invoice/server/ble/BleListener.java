/*
 * Link and data callbacks that BluetoothController delivers on the main thread through its
 * handler.
 */
package com.zalvobex.jolimark_invoice.server.ble;

public interface BleListener {
    /**
     * 方法在蓝牙连接完成且服务发现完成后通知回调
     */
    void onConnected();

    /**
     * 连接断开时回调
     */
    void onDisconnected();

    /**
     * 蓝牙连接失败且重试不成功，或未找到所需服务时回调
     */
    void onConnectFailed();

    /**
     * command is the code written before the read, or 0 for a plain status read.
     */
    void onData(int command, BleCommand bleCommand);
}
