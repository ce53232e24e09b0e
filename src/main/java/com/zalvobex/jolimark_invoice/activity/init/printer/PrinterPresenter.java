/*
 * Talks to a printer over Bluetooth Low Energy through its own ServerManager, which the
 * constructor creates. connect registers this presenter as the BleListener, so connection events
 * become showConnectState codes and incoming packets reach onData, which routes them to the view
 * by id. The query methods send commands built by CommandFactory, and their replies come back
 * later through onData. setDelay and changeMode forward to the PrinterModel that attachView
 * creates.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.server.ble.BleCommand;
import com.zalvobex.jolimark_invoice.server.ble.CommandFactory;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.server.ble.BleListener;

public class PrinterPresenter extends BasePresenter<PrinterContract.PrinterView,PrinterContract.PrinterPresenterApi> implements BleListener {

    /**
     * Owned by this presenter: it is created in the constructor and cleared in detach.
     */
    private ServerManager bleManager;

    public PrinterPresenter(Context context) {
        super(context);
        bleManager =new ServerManager(context);
    }


    @Override
    public void detach() {
        super.detach();
        // After detach, requestNetworkInfo, sendCommand, connect, requestWifiName and the getters
        // throw NullPointerException.
        bleManager = null;

    }

    /**
     * 0 sends the 0x34 network query; any other value sends the 0x36 one. Both replies carry the
     * printer's IP.
     */
    public void requestNetworkInfo(int which)
    {
        if(which == 0)
        {
            bleManager.send(CommandFactory.wifiNetworkQuery());
        }
        else
        {
            bleManager.send(CommandFactory.wiredNetworkQuery());
        }
    }

    @Override
    public void onData(int id, BleCommand packet) {
        // Packets that arrive once the view is gone are dropped.
        if (getView() == null)
            return;
        if (packet != null) {
            // id 0 carries network status, work status and config mode. Ids 52 and 54 carry the IP
            // and 50 carries the Wi-Fi name. Other ids are ignored.
            if (id == 0) {
                getView().showPrinterStatus(packet.value1, packet.value2, packet.value3);
                return;
            }
            if (id == 52 || id == 54) {
                getView().showIp(packet.ip);
            } else if (id == 50) {
                getView().showWifiName(packet.ssid);
            }
        }
    }

    public void setDelay(long delay) {
        model.setDelay(delay);
    }

    @Override
    public void attachView(PrinterContract.PrinterView view) {
        super.attachView(view);
        model = new PrinterModel(getContext());
    }

    public boolean sendCommand(int cmdId,int... param)
    {
        // Returns whatever ServerManager.send reports for the built command.
        if(bleManager.send(CommandFactory.command(cmdId, param)))
        {
            return  true;
        }
        return false;
    }

    public String getPrinterName()
    {
        // Falls back to an empty string, so callers never receive null.
        if(bleManager.getDeviceName() != null)
        {
            return bleManager.getDeviceName();
        }
        return "";
    }

    public void changeMode(int mode)
    {
        model.setMode(mode);
    }

    public String getPrinterIp()
    {
        // Falls back to an empty string when ServerManager has no IP.
        if(bleManager.getIp() != null)
        {
            return bleManager.getIp();
        }
        return "";
    }

    public boolean connect()
    {
        // The listener is registered before connecting, so the outcome of the connect reaches
        // onConnected or onConnectFailed.
        bleManager.setBleListener(this);
        return bleManager.connect();
    }

    public void requestWifiName()
    {
        // Sends CommandFactory.statusQuery. onData shows the Wi-Fi name from id 50 packets and the
        // printer status from id 0 packets.
        bleManager.send(CommandFactory.statusQuery());
    }

    @Override
    public void onConnected()
    {
        if(getView() != null) {
            getView().showConnectState(0);
        }
    }

    @Override
    public void onDisconnected()
    {
        if(getView() != null) {
            getView().showConnectState(1);
        }
    }

    @Override
    public void onConnectFailed()
    {
        if(getView() != null) {
            getView().showConnectState(2);
        }
    }
}
