package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;

import java.util.HashMap;

public class PrinterNamePresenter extends BasePresenter<PrinterNameContract.PrinterNameView,
        PrinterNameContract.PrinterNameStore> {
    /**
     * Set by submitBindCode and read later, when a 9104 reply arrives, as the token and the device
     * alias.
     */
    private String checkedCode;

    public PrinterNamePresenter(Context context) {
        super(context);
    }

    @Override
    public void onResponse(int type, int requestCode, String msg) {
        // Reacts only to status 1 for tag 1 (rename) or tag 2 (e-mail). Every other combination is
        // dropped.
        if (requestCode != 1 || (type != 1 && type != 2)) {
            return;
        }
        if (getView() == null) {
            return;
        }
        getView().showNameUpdated();
    }

    @Override
    public void attachView(PrinterNameContract.PrinterNameView PrinterNameView) {
        super.attachView(PrinterNameView);
        // The store is created on attach, so methods that use the model work only after
        // attachView.
        model = new PrinterNameStoreImpl();
    }

    @Override
    protected void handleTcpData(TcpDataInfo info) {
        super.handleTcpData(info);
        if (getView() == null) {
            return;
        }

        // Replies with a nonzero status stop here and leave the view unchanged.
        if (info.status != 0) {
            return;
        }
        if (9106 == info.cmd || 9104 == info.cmd) {
            // Both 9106 and 9104 end in showSaveSuccess. Only 9104 first sends the token command
            // and then caches the device under checkedCode.
            if (9104 == info.cmd) {
                sendTcpData(PrintCommandBuilder.buildTokenCommand(checkedCode));
                model.saveDevice(getContext(), checkedCode);
            }
            getView().showSaveSuccess();
        }
    }

    public void downloadFile(String devName) {
        // Only stores the name locally. Nothing is sent over TCP or HTTP.
        model.setName(devName);
    }

    public void updatePrinterName(String deviceName) {
        HashMap<String, Object> postParams = new HashMap<>(2);
        postParams.put("PrinterCode", getSn());
        postParams.put("PrinterName", deviceName);
        postRequest("/prt/user/updatePrinterName", postParams, 1);
    }

    public void updateUserPrinterName(String json) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("Account", json);
        params.put("PrinterCode", getSn());
        postRequest("/prt/user/updatePrinterName", params, 2);
    }

    public String getName() {
        return model.getName();
    }

    public void setBindEmail(String json) {
        model.setBindEmail(json);
    }

    public void sendBindRequest(String mobile) {
        String sn = getSnFromCache();
        connectTcpDirect(PrintCommandBuilder.buildSetNameCommand(sn, mobile));
    }

    public boolean submitBindCode(String netData) {
        checkedCode = AppUtils.extractCode(netData);
        // An empty or null extracted code sends nothing and returns false. The full netData is
        // sent, not only the code.
        if (!TextUtils.isEmpty(checkedCode)) {
            String sn = getSnFromCache();
            connectTcpDirect(PrintCommandBuilder.buildBindCommand(sn, netData));
            return true;
        } else {
            return false;
        }
    }
}
