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
     * Set by changePassword and read later, when a 9104 reply arrives, as the token and the device
     * code.
     */
    private String newCode;

    public PrinterNamePresenter(Context context) {
        super(context);
    }

    @Override
    public void onResponse(int tag, int status, String data) {
        // Reacts only to status 1 for tag 1 (rename) or tag 2 (e-mail). Every other combination is
        // dropped.
        if (status != 1 || (tag != 1 && tag != 2)) {
            return;
        }
        if (getView() == null) {
            return;
        }
        getView().showNameUpdated();
    }

    @Override
    public void attachView(PrinterNameContract.PrinterNameView view) {
        super.attachView(view);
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
            // and then caches the device under newCode.
            if (9104 == info.cmd) {
                sendTcpData(PrintCommandBuilder.buildTokenCommand(newCode));
                model.saveDevice(getContext(), newCode);
            }
            getView().showSaveSuccess();
        }
    }

    public void saveName(String devName) {
        // Only stores the name locally. Nothing is sent over TCP or HTTP.
        model.setName(devName);
    }

    public void updatePrinterName(String deviceName) {
        HashMap<String, Object> postParams = new HashMap<>(2);
        postParams.put("PrinterCode", getSn());
        postParams.put("PrinterName", deviceName);
        postRequest("/prt/user/updatePrinterName", postParams, 1);
    }

    public void updateBindEmail(String email) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("Account", email);
        params.put("PrinterCode", getSn());
        postRequest("/prt/user/updatePrinterName", params, 2);
    }

    public String getName() {
        return model.getName();
    }

    public void setBindEmail(String email) {
        model.setBindEmail(email);
    }

    public void sendPrinterName(String name) {
        String sn = getSnFromCache();
        connectTcpDirect(PrintCommandBuilder.buildSetNameCommand(sn, name));
    }

    public boolean changePassword(String password) {
        newCode = AppUtils.extractCode(password);
        // An empty or null extracted code sends nothing and returns false. The full password is
        // sent, not only the code.
        if (!TextUtils.isEmpty(newCode)) {
            String sn = getSnFromCache();
            connectTcpDirect(PrintCommandBuilder.buildSetPasswordCommand(sn, password));
            return true;
        } else {
            return false;
        }
    }
}
