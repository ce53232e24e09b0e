/*
 * Finds the printer over Bluetooth LE by matching scanned device names against the stored serial,
 * connects to it, and reports each outcome to the view as a search state. startSearch registers
 * this object as the connection listener and an anonymous scan listener, then starts the scan. A
 * match sets deviceFound and calls connect. A scan that ends without a match reports -1.
 * requestPrinterInfo separately fetches the printer's admin mobile over HTTP, and onResponse
 * passes it to the view. bleManager is made in the constructor and set to null in detach.
 */
package com.zalvobex.jolimark_invoice.activity.setting.binding;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.PrinterBasicInfo;
import com.zalvobex.jolimark_invoice.server.ble.BleCommand;
import com.zalvobex.jolimark_invoice.server.ble.ScanListener;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.server.ble.BleListener;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.HashMap;

public class PrinterSearchController extends BasePresenter<PrinterSearchContract.PrinterSearchView,PrinterSearchContract.PrinterSearchStore>
                                        implements BleListener {
    /**
     * Set once a scanned device matches; it tells onSearchFinished not to report a failed search.
     */
    private boolean deviceFound = false;
    /**
     * After detach this is null, so isBluetoothReady, isPrinterConnected, startSearch and
     * stopSearch must run before detach.
     */
    private ServerManager bleManager;

    public PrinterSearchController(Context context) {
        super(context);
        bleManager = new ServerManager(context);
    }

    @Override
    public void detach() {
        super.detach();
        bleManager = null;
    }

    @Override
    public boolean isTcpAutoConnect() {
        return false;
    }

    @Override
    public void onConnected() {
        if (getView()==null){
            return;
        }
        // State 0 means connected; the loading dialog shown when the match was found is closed
        // after the state is set.
        getView().showSearchState(0);
        getView().dismissLoading();
    }

    @Override
    public void onConnectFailed() {
        if (getView()==null){
            return;
        }
        // State 1 means the connect attempt on the matched device failed.
        getView().showSearchState(1);
        getView().dismissLoading();
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onData(int status, BleCommand command) {

    }

    /**
     * Reports state 2 and closes the loading dialog, in the same order as the other outcomes.
     */
    public void onBluetoothOff() {
        if (getView()==null){
            return;
        }
        getView().showSearchState(2);
        getView().dismissLoading();
    }

    @Override
    public void onLoadingCancelled() {
        super.onLoadingCancelled();
    }


    /**
     * 发起网络请求获取打印机信息
     */
    public void requestPrinterInfo() {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("PrinterCode", getSn());
        // Request code 1 is the one onResponse parses as PrinterBasicInfo.
        getRequest("/prt/device/getPrinterBasicInfo", params, 1, true);
    }

    /**
     * 检测蓝牙状态（存在和打开）
     */
    public boolean isBluetoothReady() {
        // The && short-circuits, so a device without BLE support returns false before the enabled
        // check runs.
        return bleManager.isBleSupported() && bleManager.isBluetoothEnabled();
    }

    /**
     * Whether the BLE link to the printer is up (connected, services found).
     */
    public boolean isPrinterConnected() {
        return bleManager.isReady();
    }

    @Override
    public void onResponse(int requestCode, int status, String jsonData) {
        if (getView()==null){
            return;
        }
        // Only responses with status 1 are used; request code 1 carries the printer info JSON.
        if (status != 1) {
            return;
        }
        if (requestCode == 1) {
            PrinterBasicInfo printerBasicInfo = YMApp.gson.fromJson(jsonData, PrinterBasicInfo.class);
            String mobile = printerBasicInfo.AdminMobile;
            if (getView()!=null){
                getView().showAdminMobile(mobile);
            }
        }
    }

    @Override
    public void attachView(PrinterSearchContract.PrinterSearchView view) {
        super.attachView(view);
        // getMobileLog reads through this model, so it works only after attachView.
        model = new PrinterSearchModel();
    }

    /**
     * 开始搜索蓝牙
     */
    public void startSearch() {
        // Reset on each search, so a match from an earlier scan does not hide a failed scan now.
        deviceFound = false;
        // 监听蓝牙状态回调
        bleManager.setBleListener(this);
        // A new anonymous listener is made on each search; it reads and sets deviceFound on this
        // controller.
        bleManager.setScanListener(new ScanListener() {

            @Override
            public void onDeviceFound(BluetoothDevice device) {
                String devName = device.getName();
                // The name minus its first two characters must equal getSn(); for example,
                // "ab12345" gives "12345". A name shorter than two characters makes substring
                // throw.
                String sn = devName.substring(2, devName.length());
                if (sn.equals(getSn())) {
                    AppUtils.logDebug("find ok: " + sn);
                    deviceFound = true;
                    // The result comes back through onConnected or onConnectFailed, because this
                    // object was added as a listener above.
                    getView().showLoading("正在连接设备...");
                    getView().showProgress();
                    // Connects by the device's Bluetooth address. The scan listener itself does no
                    // state reporting for a match.
                    bleManager.connect(device.getAddress());
                }
            }

            @Override
            public void onSearchFinished() {
                // When a match was found, the connection callbacks decide the final state, so
                // nothing is reported here.
                AppUtils.logDebug("find stop: " + deviceFound);
                if (deviceFound) {
                    return;
                }
                if (getView() == null) {
                    return;
                }
                getView().showSearchState(-1);
                getView().dismissLoading();
            }
        });
        bleManager.startSearch();
        // getView() is used here without a null check, so startSearch needs an attached view.
        getView().showLoading("正在搜索设备...");
        getView().showProgress();

    }

    public String getMobileLog() {
        return model.getMobileLog();
    }

    public void stopSearch() {
        bleManager.stopSearch(false);
    }
}
