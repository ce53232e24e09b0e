/*
 * Manages one BLE link to a printer: classic discovery that reports devices named "P-…", a GATT
 * connection with up to three automatic retries, and a read after each request write. GATT
 * callbacks arrive off the main thread and are passed through a main-looper handler, so every
 * BleListener call runs on the main thread. A link is ready only when connected and servicesReady
 * are both true, which happens after GattWriter has found the printer's characteristics. Outgoing
 * commands go through a BleWriteThread bound to the current gatt, and close discards it so the
 * next send builds a new one. A broadcast receiver, registered for the singleton's lifetime,
 * tracks adapter and ACL events, turns the adapter back on and reconnects.
 */
package com.zalvobex.jolimark_invoice.server.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;

public class BluetoothController {
    private Context context;
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter adapter;
    private BluetoothGatt gatt;
    private String tag = "blue";
    private BleWriteThread writeThread;

    /**
     * Discovery window in milliseconds; startSearch stops discovery once these 10 000 ms have
     * passed.
     */
    private int timeout = 10 * 1000;
    /**
     * Set by startSearch and cleared only by its timeout task, so another startSearch within the
     * window does nothing even if discovery already ended.
     */
    private boolean searching = false;
    private boolean connected;
    /**
     * Remembered printer address. connect sets it, release clears it, and the retries and the
     * STATE_ON reconnect reuse it.
     */
    private String address;
    /**
     * True while a retry sequence runs, so send does not start another one. It is cleared on a
     * successful connection or when the failure message is handled.
     */
    private boolean retrying = false;
    private boolean receiverRegistered = false;
    private ScanListener scanListener;
    private BleListener bleListener;
    /**
     * Moves GATT results onto the main thread. what 0 means connect failed, 1 disconnected, 2
     * services ready, and 3 a read result, with the command in arg1 and the characteristic UUID in
     * the data bundle.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what ==0) {
                retrying = false;
                if (bleListener != null) {
                    bleListener.onConnectFailed();
                }
            } else if(msg.what ==1) {
                if (bleListener != null) {
                    bleListener.onDisconnected();
                }
            } else if(msg.what ==2){
                if (bleListener != null) {
                    bleListener.onConnected();
                }
                // The printer's status is read as soon as the link is ready.
                readValue();
            }else if(msg.what ==3){
                if (bleListener != null) {
                    byte[] ret = (byte[]) msg.obj;
                    BleCommand data = null;
                    int cmd = msg.arg1;
                    String characteristicUuid = msg.getData().getString("uuid");
                    // The parser is chosen by the UUID of the characteristic read. 2a83 gives
                    // status. 2a81 gives the SSID for command 50 and network settings otherwise.
                    // Anything else gives the password.
                    if (characteristicUuid.contains("2a83")) {
                        data = BleCommand.parseStatus(ret);
                    } else if (characteristicUuid.contains("2a81")) {
                        if (cmd == 50) {
                            data = BleCommand.parseSsid(ret);
                        } else {
                            data = BleCommand.parseNetwork(ret);
                        }
                    } else {
                        data = BleCommand.parsePwd(ret);
                    }
                    bleListener.onData(cmd, data);
                }
            }
        }
    };
    /**
     * Number of retries started in the current sequence; reset to 0 on connection or after the
     * third retry fails.
     */
    int retryCount = 0;
    /**
     * Set only after characteristic discovery succeeds. close clears it, so isReady stays false
     * until services are found again.
     */
    private boolean servicesReady = false;
    /**
     * The one instance per process; release drops it.
     */
    private static BluetoothController instance;

    /**
     * Code of the last write to the request characteristic. Each successful read forwards it and
     * then resets it to 0.
     */
    private int lastCommand = 0;

    //设备连接、断开状态改变、数据收发通知的回调函数
    private BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Log.d(tag, "onCharacteristicChanged= " + characteristic);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(tag, "onCharacteristicRead= " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(tag, "read OK: " + lastCommand);
                byte[] ret = characteristic.getValue();
                // arg1 and arg2 both carry the command, and the handler reads arg1.
                Message message = Message.obtain(handler, 3, lastCommand, lastCommand, ret);
                // The UUID goes with the message: another read may finish before this is handled.
                message.getData().putString("uuid", characteristic.getUuid().toString());
                message.sendToTarget();
                lastCommand =0;
            } else {
                Log.d(tag, "read failed!!!!");
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.d(tag, "onCharacteristicWrite= " + status);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.d(tag, "Send OK");
                // Only writes to the request characteristic trigger a follow-up read; a command
                // with no read of its own is followed by a status read. value[0] is a signed byte,
                // so a code above 0x7F becomes negative and matches no case in readCharacteristic.
                if (characteristic.getUuid().toString().contains("2a83")) {
                    lastCommand = characteristic.getValue()[0];
                    // Example: after a write of 0x34, the data characteristic is read and reported
                    // as onData(52, network settings). After a write of 0x33, readCharacteristic
                    // returns false, so readValue reads the status, which arrives as onData(0,
                    // status).
                    if (!GattWriter.readCharacteristic(lastCommand, gatt)) {
                        readValue();
                    }
                }
            } else {
                Log.d(tag, "Send failed!!!!");
            }
        }

        @Override // 连接状态改变，也就是连接与断开
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.d(tag, "onConnectionStateChange= " + status + " -- " + newState);
            if (status == BluetoothGatt.GATT_SUCCESS) {
                if (newState == BluetoothProfile.STATE_CONNECTED) {  // 连接成功
                    //稍等片刻再开始发现服务
                    try {
                        // Sleeps for 600 ms on the GATT callback thread. If the sleep is
                        // interrupted, discovery is skipped and connected stays false.
                        Thread.sleep(600);
                        Log.i(tag, "discoverServices:" + BluetoothController.this.gatt.discoverServices());
                        // connected is set before services are found; isReady stays false until
                        // onServicesDiscovered sets servicesReady.
                        connected = true;
                        retryCount = 0;
                        retrying = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED) { // 连接断开
                    connected = false;
                    // A clean disconnect does not retry; the listener hears of it through message
                    // 1.
                    handler.sendEmptyMessage(1);
                }
            } else {
                // Any non-success status goes to retryConnect, whatever the new state is.
                retryConnect(address);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            Log.d(tag, "onServicesDiscovered= " + status);
            //遍历所有Service，找到自己要的UUID
            if (GattWriter.discoverCharacteristics(BluetoothController.this.gatt)) {
                servicesReady = true;
                // Message 2 reports onConnected and then starts the status read.
                handler.sendEmptyMessage(2);
            } else {
                servicesReady = false;
                handler.sendEmptyMessage(0);
            }
        }

    };

    /**
     * Registers the receiver at once, so adapter and ACL events are tracked until release.
     */
    private BluetoothController(Context context) {
        this.context = context;
        bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bluetoothManager.getAdapter();
        registerReceiver();
    }

    /**
     * The context from the first call is kept for the singleton's lifetime; contexts passed in
     * later calls are ignored.
     */
    public static synchronized BluetoothController getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothController(context);
        }
        return instance;
    }

    /**
     * Closes the current GATT before reconnecting. Failures 1 to 3 each start one more connect and
     * count it; the fourth failure finds retryCount at 3, resets it and sends message 0
     * (onConnectFailed). If connect refuses, for example with no address, message 0 is sent at
     * once and nothing is counted.
     */
    private void retryConnect(String address) {
        Log.e(tag, "retryConnect: " + address);
        close();
        if (retryCount < 3) {
            retrying = true;
            if(connect(address)){
                retryCount++;
                return;
            }
        } else {
            retryCount = 0;
        }
        handler.sendEmptyMessage(0);
    }

    private void registerReceiver(){
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(receiver, filter);
        receiverRegistered = true;
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // 从Intent中获取设备对象
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Bundle extras = intent.getExtras();
                short rssi = extras.getShort(BluetoothDevice.EXTRA_RSSI);
                Log.d(tag, "find device: " + device.getName() + " - " + device.getAddress() + " - " + rssi);
                device.getBondState();
                if(scanListener!=null){
                    // Only named devices whose name starts with "P-" reach the listener; all
                    // others are dropped.
                    if (TextUtils.isEmpty(device.getName())) {
                        return;
                    }
                    if (device.getName().startsWith("P-")) {
                        scanListener.onDeviceFound(device);
                    }
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                Log.d(tag, "cancel search");
                // The timeout task in startSearch also calls onSearchFinished, so one search can
                // report the end twice.
                if(scanListener!=null){
                    scanListener.onSearchFinished();
                }
            }else if(BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)){
                int blueState = intent.getExtras().getInt(BluetoothAdapter.EXTRA_STATE);
                Log.e(tag, "ACTION_STATE_CHANGED state= " + blueState);
                switch (blueState) {
                    case BluetoothAdapter.STATE_TURNING_ON:
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        break;
                    case BluetoothAdapter.STATE_ON:
                        Log.d(tag, "蓝牙开启：" + address);
                        // Reconnects to the remembered printer when the adapter comes back on,
                        // unless the link is already ready.
                        if(!TextUtils.isEmpty(address) && !isReady()){
                            retryConnect(address);
                        }
                        break;
                    case BluetoothAdapter.STATE_OFF:
                        connected = false;
                        // Switches the adapter straight back on, which leads to STATE_ON and the
                        // reconnect above.
                        enable();
                        break;
                }
            }else if(BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)){
                BluetoothDevice device =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.e(tag, "ACTION_ACL_CONNECTED dev= " + device.getName()+"-" + device.getAddress());
                // ACL events for other devices are ignored. These events update only connected,
                // never servicesReady.
                if (device.getAddress().equals(address)) {
                    connected = true;
                }
            }else if(BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)){
                BluetoothDevice device =  intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                Log.e(tag, "ACTION_ACL_DISCONNECTED dev= " + device.getName()+"-" + device.getAddress());
                if (device.getAddress().equals(address)) {
                    connected = false;
                }
            }
        }
    };

    public void setScanListener(ScanListener scanListener) {
        this.scanListener = scanListener;
    }

    public void setBleListener(BleListener bleListener) {
        this.bleListener = bleListener;
    }

    public void stopSearch(boolean isBle) {
        if (adapter == null) {
            return;
        }
        adapter.cancelDiscovery();
        Log.d(tag, "cancel search");
    }

    public boolean isBleSupported() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && adapter != null;
    }

    /**
     * Returns true once the command is queued, not once it is written. When the link isn't ready,
     * the command is dropped, a reconnect starts unless one is already running, and the result is
     * false.
     */
    public boolean send(BleCommand data) {
        if (isReady()) {
            // The thread keeps the gatt it was built with, so it is rebuilt after close nulls it
            // or after it has stopped.
            if (writeThread == null || writeThread.isStopped()) {
                writeThread = new BleWriteThread(gatt);
            }
            writeThread.enqueue(data);
            return true;
        } else {
            if (!retrying) {
                retryConnect(address);
            }
        }
        return false;
    }

    /**
     * Returns true once an attempt has started; the outcome arrives through BleListener. A
     * malformed address makes getRemoteDevice throw IllegalArgumentException.
     */
    public boolean connect(String addr) {
        if (adapter == null || TextUtils.isEmpty(addr)) {
            Log.e(tag, "connectDev error: mBluetoothAdapter= " + adapter + " and  address= " + addr);
            return false;
        }
        this.address = addr;
        BluetoothDevice device = adapter.getRemoteDevice(addr);   //要调用connectGatt方法就必须先获得该设备的BluetoothDevice对象
        Log.d(tag, "开始连接: " + addr);
        if (device == null) {
            Log.e(tag, "未找到指定设备，无法连接。");
            return false;
        }

        // autoConnect false asks for a direct connection now; the results come back through
        // gattCallback.
        gatt = device.connectGatt(context, false, gattCallback);  //调用BluetoothDevice对象的connectGatt方法进行GATT连接
        Log.d(tag, "正在创建一个新的连接" + gatt);
        return true;
    }

    public boolean isEnabled(){
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

    public void enable(){
        if (adapter != null) {
            adapter.enable();
        }
    }

    /**
     * Starts classic discovery and schedules its stop after timeout. Found devices and the end of
     * the search reach scanListener through the receiver.
     */
    public void startSearch() {
        if (adapter == null) {
            return;
        }
        if (searching) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopSearch(false);
                searching = false;
                if(scanListener !=null){
                    scanListener.onSearchFinished();
                }
            }
        }, timeout);
        searching = true;
        adapter.startDiscovery();
        Log.d(tag, "start search");
    }

    /**
     * Reads the request characteristic under command 0, so the reply is parsed as status and
     * delivered as onData(0, status). Returns false when the link isn't ready or the read could
     * not be started.
     */
    public boolean readValue() {
        if (isReady()) {
            lastCommand =0;
            return GattWriter.readCharacteristic(lastCommand, gatt);
        }
        return false;
    }

    public boolean isReady() {
        return connected && servicesReady;
    }

    public String getAddress() {
        return address;
    }

    /**
     * Returns an empty string when there is no GATT.
     */
    public String getDeviceName(){
        if (gatt != null) {
            return gatt.getDevice().getName();
        }
        return "";
    }

    /**
     * Asks the GATT to disconnect and tells the writer to stop, but keeps the GATT object; close
     * releases it. The result is false on every path.
     */
    public boolean disconnect() {
        if (adapter == null || gatt == null) {
            Log.e(tag, "BluetoothAdapter not initialized");
            return false;
        }
        gatt.disconnect();
        connected = false;
        if(writeThread !=null){
            writeThread.requestStop();
        }
        Log.d(tag, "mBluetoothGatt.disconnect-------------断开连接");
        return false;
    }

    /**
     * Drops the commands not yet written and ends the write thread; the next send starts a new one.
     */
    public void cancel() {
        if (writeThread != null) {
            writeThread.cancel();
            writeThread = null;
        }
    }

    /**
     * Order matters here. servicesReady drops first so isReady fails at once, and the writer is
     * discarded because it holds this gatt.
     */
    public boolean close() {
        servicesReady = false;
        disconnect();
        if (writeThread != null) {
            writeThread.requestStop();
            writeThread = null;
        }
        // The cache is refreshed while the GATT is still there; after close it is null.
        refreshCache();
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        return true;
    }

    /**
     * Unregisters the receiver, closes the link and clears address, adapter and instance. Calls
     * that need the adapter then return early, and the next getInstance builds a fresh controller.
     */
    public void release(){
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        servicesReady =false;
        connected = false;
        close();
        address = null;
        adapter = null;
        instance = null;
    }

    /**
     * Calls BluetoothGatt's non-public refresh method by reflection to drop the cached service
     * table, so the next discovery reads the services afresh. Returns false when there is no GATT
     * or the call throws.
     */
    public boolean refreshCache() {
        if (gatt != null) {
            try {
                Method refresh = gatt.getClass().getMethod("refresh");
                if (refresh != null) {
                    return (Boolean) refresh.invoke(gatt);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
