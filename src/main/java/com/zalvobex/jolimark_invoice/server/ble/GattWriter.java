/*
 * Keeps the three characteristics of the printer's GATT service in static fields shared by every
 * caller, and performs single reads and writes on them. discoverCharacteristics must run after
 * service discovery on each new connection; until then the fields are null. Each characteristic is
 * picked by a substring of its UUID: 2a83 is the request, 2a81 the data and 2a82 the response
 * channel. Reads are chosen by command code, and every write is sent without a response.
 */
package com.zalvobex.jolimark_invoice.server.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import java.util.List;
import java.util.UUID;

public class GattWriter {
    private static String TAG = "g";
    /**
     * Static, so they describe the most recently discovered connection; clearCharacteristics
     * resets all three at the start of each discovery.
     */
    private static BluetoothGattCharacteristic dataChar, responseChar, requestChar;
    protected static String serviceUuid = "00001888-0000-1000-8000-00805f9b34fb";
    protected static String secondUuid = "d44bc439-abfd-45a2-b575-925416129600";

    private static void clearCharacteristics() {
        dataChar = null;
        responseChar = null;
        requestChar = null;
    }

    /**
     * Code 0 reads the request characteristic. Codes 50, 52 and 54 read data (only one GATT read
     * may be outstanding, so 50 no longer reads response right behind it). Any other code reads
     * nothing and returns false.
     */
    public static boolean readCharacteristic(int cmd, BluetoothGatt gatt) {
        if (gatt == null) {
            Log.e(TAG, "invalid arguments");
            return false;
        }
        BluetoothGattCharacteristic characteristic = null;
        switch (cmd) {
            case 0:
                characteristic = requestChar;
                break;
            case 50:
            case 52:
            case 54:
                characteristic = dataChar;
                break;
            default:
                return false;
        }
        // The result says only whether the read started; the value arrives later in
        // onCharacteristicRead.
        return gatt.readCharacteristic(characteristic);
    }

    /**
     * 发现特征
     *
     * @param gatt 已连接的 GATT 客户端
     * @return 找到所需服务时返回 true
     */
    public static boolean discoverCharacteristics(BluetoothGatt gatt) {
        // Cleared first, so a failed discovery leaves no characteristics from an earlier
        // connection behind.
        clearCharacteristics();
        if (gatt == null) {
            Log.e(TAG, "invalid arguments");
            return false;
        }
        //getService:返回 UUID 已知的第一个服务 null 如果没有这样的服务可用
        BluetoothGattService qppService = gatt.getService(UUID.fromString(serviceUuid));
        if (qppService == null) {
            Log.e(TAG, "Qpp service not found");
            return false;
        }

        //getCharacteristics：返回此服务提供的特征的列表
        List<BluetoothGattCharacteristic> gattCharacteristics = qppService.getCharacteristics();
        // The match is a substring test: the 16-bit UUID 0x2A83 expands to
        // 00002a83-0000-1000-8000-00805f9b34fb, which contains "2a83". If several characteristics
        // match the same substring, the last one listed wins.
        for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
            if (gattCharacteristic.getUuid().toString().contains("2a83")) {
                requestChar = gattCharacteristic;
            }
            if (gattCharacteristic.getUuid().toString().contains("2a81")) {
                dataChar = gattCharacteristic;
            }
            if (gattCharacteristic.getUuid().toString().contains("2a82")) {
                responseChar = gattCharacteristic;
            }
        }
        // True whenever the service exists, even if some of the three characteristics were not
        // found and stay null.
        return true;
    }

    private static boolean writeCharacteristic(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] qppData) {
        if (gatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        // The value is stored on the shared characteristic object before the write is requested;
        // the boolean says only that the write was started.
        characteristic.setValue(qppData);
        characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
        return gatt.writeCharacteristic(characteristic);
    }

    public static boolean writeData(BluetoothGatt gatt, byte[] qppData) {
        if (gatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized !");
            return false;
        }
        if (qppData != null) {
            return writeCharacteristic(gatt, dataChar, qppData);
        } else {
            Log.e(TAG, "qppData = null !");
            return false;
        }
    }

    public static boolean writeResponse(BluetoothGatt gatt, byte[] qppData) {
        if (gatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized !");
            return false;
        }
        if (qppData != null) {
            return writeCharacteristic(gatt, responseChar, qppData);
        } else {
            Log.e(TAG, "qppData = null !");
            return false;
        }
    }

    /**
     * Writes here are the ones BluetoothController follows with a read, because
     * onCharacteristicWrite checks for the 2a83 UUID.
     */
    public static boolean writeRequest(BluetoothGatt gatt, byte[] qppData) {
        if (gatt == null) {
            Log.e(TAG, "BluetoothAdapter not initialized !");
            return false;
        }
        if (qppData != null) {
            return writeCharacteristic(gatt, requestChar, qppData);
        } else {
            Log.e(TAG, "qppData = null !");
            return false;
        }
    }

}
