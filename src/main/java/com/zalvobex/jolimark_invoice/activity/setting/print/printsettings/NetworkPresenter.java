/*
 * Reads and writes a printer's network settings by two routes. One is the BLE client built in the
 * constructor, whose replies arrive in onData. The other is a direct TCP connection to the cached
 * serial, whose replies arrive in handleTcpData. BLE replies and connection states reach this
 * presenter only after connectAndCheck has registered it as the listener. Both routes push results
 * to the view and drop them once the view has detached.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.server.ble.BleCommand;
import com.zalvobex.jolimark_invoice.server.ble.CommandFactory;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.server.ble.BleListener;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;

public class NetworkPresenter extends BasePresenter<NetworkContract.NetworkView,
        NetworkContract.NetworkStore> implements BleListener {

    /**
     * Queries and settings from queryNetworkInfo and sendNetworkSettings go through this client, not
     * connectTcpDirect.
     */
    private ServerManager bleManager;

    public NetworkPresenter(Context context) {
        super(context);
        // One BLE client per presenter, built from the same context.
        bleManager = new ServerManager(context);
    }

    public void queryNetworkInfo(int commandSet) {
        // commandSet 1 selects the 0x34 query. Any other value sends the 0x36 query.
        if (commandSet == 1) {
            bleManager.send(CommandFactory.wifiNetworkQuery());
        } else {
            bleManager.send(CommandFactory.wiredNetworkQuery());
        }
    }

    /**
     * 处理返回的命令结果
     */
    @Override
    public void onData(int type, BleCommand bleCommand) {
        if (getView() == null) {
            return;
        }
        if (bleCommand == null) {
            return;
        }
        // Type 0 passes value1, value2 and value3 to the view, in that order, as network status,
        // work status and config mode.
        if (type == 0) {
            getView().showNetworkStatus(bleCommand.value1, bleCommand.value2, bleCommand.value3);
        } else if (type == 52 || type == 54) {
            if (bleCommand.ip == null) {
                return;
            }
            getView().showNetworkInfo(bleCommand.mode, bleCommand.ip, bleCommand.mask, bleCommand.dns, bleCommand.wg);
        }
    }

    /**
     * Goes over TCP, not BLE. The argument order (ip, gateway, dns, mask, mode) differs from that
     * of the BLE builders, so check it when switching routes.
     */
    public void saveNetworkConfig(String ip, String gateway, String dns, String mask, int ipMode) {
        String sn = getSnFromCache();
        connectTcpDirect(PrintCommandBuilder.buildNetworkConfig(sn, ip, gateway, dns, mask, ipMode));
    }

    public void sendNetworkSettings(int commandSet, String ip, String gateway, String dns, String mask, int ipMode) {
        if (commandSet == 1) {
            // Uses the same commandSet split as queryNetworkInfo. The builders take (mode, ip,
            // mask, gateway, dns).
            bleManager.send(CommandFactory.wifiNetworkSettings(ipMode, ip, mask, gateway, dns));
        } else {
            bleManager.send(CommandFactory.wiredNetworkSettings(ipMode, ip, mask, gateway, dns));
        }
    }

    @Override
    protected void handleTcpData(TcpDataInfo info) {
        super.handleTcpData(info);
        if (getView() == null) {
            return;
        }
        // Only replies with status 0 are acted on.
        if (info.status != 0) {
            return;
        }
        // 9103 notifies the view that the save succeeded and then closes the TCP connection.
        if (9103 == info.cmd) {
            getView().onNetworkSaved();
            closeTcpConnection();
        } else if (9112 == info.cmd) {
            // A missing data block, or any failure while reading it, is caught and only logged,
            // and the view is not updated.
            try {
                TcpDataInfo.TcpDetailInfo data = info.data;
                getView().showNetworkInfo(data.ipmode, data.ip, data.mask, data.dns, data.gw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void attachView(NetworkContract.NetworkView view) {
        super.attachView(view);
        model = new NetworkStoreImpl(getContext());
    }

    /**
     * Uses the cached serial, like saveNetworkConfig, and its reply is handled in handleTcpData.
     */
    public void loadNetworkInfo() {
        String sn = getSnFromCache();
        connectTcpDirect(PrintCommandBuilder.buildResetCommand(sn));
    }

    public boolean connectAndCheck() {
        // The listener is set before connecting, so the connection callbacks reach this
        // presenter.
        bleManager.setBleListener(this);
        return bleManager.connect();
    }

    /**
     * The state codes are 0 connected, 1 disconnected and 2 connect failed. States that arrive
     * after the view detaches are dropped.
     */
    @Override
    public void onConnected() {
        if (getView() == null) {
            return;
        }
        getView().showConnectState(0);
    }

    @Override
    public void onDisconnected() {
        if (getView() == null) {
            return;
        }
        getView().showConnectState(1);
    }

    @Override
    public void onConnectFailed() {
        if (getView() == null) {
            return;
        }
        getView().showConnectState(2);
    }
}
