/*
 * Callbacks for discovery: each device named "P-…" that is found, and the end of the search.
 */
package com.zalvobex.jolimark_invoice.server.ble;

import android.bluetooth.BluetoothDevice;

public interface ScanListener {
    //发现设备
    void onDeviceFound(BluetoothDevice device);
    //搜索结束
    void onSearchFinished();
}
