package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import android.content.Context;

import com.zalvobex.jolimark_invoice.bean.DevInfo;

public class PrinterNameStoreImpl extends PrinterInfoStoreImpl implements PrinterNameContract.PrinterNameStore {

    @Override
    public void saveDevice(Context context, String code) {
        // Takes the name, sn and ip already in storage and adds the new code. Store those keys
        // before calling this.
        String name = storage.getString("name");
        String sn = storage.getString("sn");
        String ip = storage.getString("ip");
        getCache(context).saveOrUpdate(new DevInfo(name, sn, ip, code));
    }
}
