package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.server.ble.BleCommand;
import com.zalvobex.jolimark_invoice.server.ble.CommandFactory;
import com.zalvobex.jolimark_invoice.server.ble.ServerManager;
import com.zalvobex.jolimark_invoice.server.ble.BleListener;

/**
 * Presenter for printer status and maintenance commands. It registers itself as the ServerManager
 * listener only in connect(), so no callbacks arrive before that.
 */
public class PrinterPresenter extends BasePresenter<PrinterContract.PrinterView,PrinterContract.PrinterPresenterApi> implements BleListener {

    private ServerManager tcpConnection2;

    public PrinterPresenter(Context context) {
        super(context);
        tcpConnection2 =new ServerManager(context);
    }


    @Override
    public void detach() {
        super.detach();
        // After detach, sendCommand, connect, cancelJob and the getters throw
        // NullPointerException.
        tcpConnection2 = null;

    }

    /**
     * 0 sends the primary command; any other value sends the secondary one.
     */
    public void sendCommand(int j)
    {
        if(j == 0)
        {
            tcpConnection2.send(CommandFactory.reset());
        }
        else
        {
            tcpConnection2.send(CommandFactory.restart());
        }
    }

    @Override
    public void onData(int id, BleCommand packet) {
        // Packets that arrive after the view is gone are dropped.
        if (getView() == null)
            return;
        if (packet != null) {
            // id 0 carries status, cartridge and ink. Ids 52 and 54 carry a version and 50 carries
            // a name. Other ids are ignored.
            if (id == 0) {
                getView().showPrinterStatus(packet.value1, packet.value2, packet.value3);
                return;
            }
            if (id == 52 || id == 54) {
                getView().showVersion(packet.ip);
            } else if (id == 50) {
                getView().showName(packet.ssid);
            }
        }
    }

    public void setDelay(long delay) {
        model.setDelay(delay);
    }

    @Override
    public void attachView(PrinterContract.PrinterView view) {
        super.attachView(view);
        // model exists only after attachView, so setDelay or changeMode called before attaching
        // fails on null.
        model = new PrinterModel(getContext());
    }

    /**
     * The result is only whether send reported success for the built command.
     */
    public boolean isSupported(int cmdId,int... param)
    {
        if(tcpConnection2.send(CommandFactory.command(cmdId, param)))
        {
            return  true;
        }
        return false;
    }

    public String getPrinterName()
    {
        // Returns "" instead of null when no name is known.
        if(tcpConnection2.getDeviceName() != null)
        {
            return tcpConnection2.getDeviceName();
        }
        return "";
    }

    public void changeMode(int mode)
    {
        model.setMode(mode);
    }

    public String getPrinterIp()
    {
        // Returns "" instead of null when no IP is known.
        if(tcpConnection2.getIp() != null)
        {
            return tcpConnection2.getIp();
        }
        return "";
    }

    public boolean connect()
    {
        // The listener is set before connecting so this presenter gets the callbacks for this
        // connection.
        tcpConnection2.setBleListener(this);
        return tcpConnection2.connect();
    }

    public void cancelJob()
    {
        tcpConnection2.send(CommandFactory.statusQuery());
    }

    @Override
    public void onConnected()
    {
        if(getView() != null) {
            getView().onStepChanged(0);
        }
    }

    @Override
    public void onDisconnected()
    {
        if(getView() != null) {
            getView().onStepChanged(1);
        }
    }

    @Override
    public void onConnectFailed()
    {
        if(getView() != null) {
            getView().onStepChanged(2);
        }
    }
}
