/*
 * Loads a printer's basic info with tag 2 and toggles its remote flag with tag 1, then routes each
 * reply to the view. A loaded reply first writes name, bound e-mail and, when present, the admin
 * flag into the store. The view's getters read them back from there. The admin flag comes from
 * comparing the printer's admin mobile with the logged mobile.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.PrinterBasicInfo;

import java.util.HashMap;

public class PrinterInfoPresenter extends BasePresenter<PrinterInfoContract.PrinterInfoView,
        PrinterInfoContract.PrinterInfoStore> {

    public PrinterInfoPresenter(Context context) {
        super(context);
    }

    @Override
    public void onResponse(int tag, int status, String data) {
        if (getView() == null) {
            return;
        }
        // Only status 1 is handled, but a refused remote switch (tag 1) is reverted. Tag 1
        // shows result 0, and any other tag parses data as PrinterBasicInfo JSON.
        if (status != 1) {
            if (tag == 1) getView().showResult(1);
            return;
        }
        if (tag == 1) {
            getView().showResult(0);
            return;
        }
        PrinterBasicInfo printerBasicInfo = YMApp.gson.fromJson(data, PrinterBasicInfo.class);
        model.setName(printerBasicInfo.PrinterName);
        String email = printerBasicInfo.BindEmail;
        // The store keeps the e-mail as received. Only the copy shown in the view gets the fixed
        // domain suffix.
        model.setBindEmail(email);
        if (!TextUtils.isEmpty(email)) {
            email = email + "@mail.example";
        }
        String mobile = printerBasicInfo.AdminMobile;
        int remote = printerBasicInfo.IsRemote;
        int isAdmin = 0;

        // With no admin mobile, isAdmin stays 0 and the stored admin flag is left as it was.
        // Otherwise 1 is stored only on an exact match with a non-empty logged mobile, and 0 in
        // every other case.
        if (!TextUtils.isEmpty(mobile)) {
            String mobileLog = getMobileLog();
            if (!TextUtils.isEmpty(mobileLog)&&mobileLog.equals(mobile)) {
                isAdmin = 1;
            }
            model.setIsAdmin(isAdmin);
        }
        getView().showPrinterInfo(printerBasicInfo.PrinterName, email, mobile, remote, isAdmin);
    }

    @Override
    public void onStatusMessage(int tag, String msg) {
        if (getView() == null) {
            return;
        }
        // Only tag 1 reaches the view, as showResult(1).
        if (1 == tag) {
            getView().showResult(1);
        }
    }

    @Override
    public void attachView(PrinterInfoContract.PrinterInfoView printerInfoView) {
        super.attachView(printerInfoView);
        model = new PrinterInfoStoreImpl();
    }

    public void loadBasicInfo() {
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("PrinterCode", getSn());
        // Tag 2 sends the reply down the parsing path in onResponse.
        getRequest("/prt/device/getPrinterBasicInfo", params, 2, true);
    }

    public void updateRemote() {
        String token = getAccessToken();
        // Without an access token no request is sent and the view gets no result.
        if (TextUtils.isEmpty(token)) {
            return;
        }
        HashMap<String, Object> postParams = new HashMap<String, Object>(1);
        // Only the printer code is posted. No remote value is sent.
        postParams.put("PrinterCode", getSn());
        postRequest("/prt/device/updatePrinterIsRemote", postParams, 1);
    }

    public String getMobileLog() {
        return model.getMobileLog();
    }

    public String getName() {
        return model.getName();
    }

    public String getBindEmail() {
        return model.getBindEmail();
    }
}
