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
     * Queries and settings from sendIpMode and sendNetworkSettings go through this client, not
     * connectTcpDirect.
     */
    private ServerManager tcpClient;

    public NetworkPresenter(Context context) {
        super(context);
        tcpClient = new ServerManager(context);
    }

    public void sendIpMode(int ipMode) {
        // ipMode 1 selects the mode-one query. Any other value sends the default query.
        if (ipMode == 1) {
            tcpClient.send(CommandFactory.reset());
        } else {
            tcpClient.send(CommandFactory.restart());
        }
    }

    /**
     * 处理返回的命令结果
     */
    @Override
    public void onData(int type, BleCommand bleCommand) {
        // Results that arrive after the view detaches, and null commands, are dropped.
        if (getView() == null) {
            return;
        }
        if (bleCommand == null) {
            return;
        }
        // Type 0 carries status. Types 52 and 54 carry addresses and are shown only when ip is
        // non-null.
        if (type == 0) {
            getView().showNetworkStatus(bleCommand.value1, bleCommand.value2, bleCommand.value3);
        } else if (type == 52 || type == 54) {
            if (bleCommand.ip == null) {
                return;
            }
            getView().showNetworkInfo(bleCommand.mode, bleCommand.ip, bleCommand.mask, bleCommand.dns, bleCommand.wg);
        }
    }

    public void saveNetworkConfig(String netIp, String netMask, String net, String gw, int ipMode) {
        String sn = getSnFromCache();
        connectTcpDirect(PrintCommandBuilder.buildNetworkConfig(sn, netIp, netMask, net, gw, ipMode));
    }

    public void sendNetworkSettings(int ipMode, String ip, String mask, String dns, String gateway, int isHitp) {
        if (ipMode == 1) {
            // Uses the same ipMode split as sendIpMode. The caller hands the gateway in as mask and
            // the mask as gateway, so this order gives the builders (mode, ip, mask, gateway, dns).
            tcpClient.send(CommandFactory.networkSettings(isHitp, ip, gateway, mask, dns));
        } else {
            tcpClient.send(CommandFactory.networkSettingsSave(isHitp, ip, gateway, mask, dns));
        }
    }

    @Override
    protected void handleTcpData(TcpDataInfo info) {
        super.handleTcpData(info);
        if (getView() == null) {
            return;
        }
        if (info.status != 0) {
            return;
        }
        // The view is notified before the connection is closed.
        if (9103 == info.cmd) {
            getView().onNetworkSaved();
            closeTcpConnection();
        } else if (9112 == info.cmd) {
            // If data is missing, the exception is only logged and the view is not updated.
            try {
                TcpDataInfo.TcpDetailInfo info1 = info.data;
                int ipMode = info1.ipmode;
                getView().showNetworkInfo(ipMode, info1.ip, info1.mask, info1.dns, info1.gw);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void attachView(NetworkContract.NetworkView NetworkView) {
        super.attachView(NetworkView);
        model = new NetworkStoreImpl(getContext());
    }

    public void loadNetworkInfo() {
        String sn = getSnFromCache();
        connectTcpDirect(PrintCommandBuilder.buildResetCommand(sn));
    }

    public boolean connectAndCheck() {
        // The listener is set before connecting, so the connection callbacks reach this
        // presenter.
        tcpClient.setBleListener(this);
        return tcpClient.connect();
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
