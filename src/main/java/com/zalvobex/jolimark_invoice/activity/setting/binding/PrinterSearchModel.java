package com.zalvobex.jolimark_invoice.activity.setting.binding;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

/**
 * 搜索打印机逻辑
 *
 */
public class PrinterSearchModel extends BaseModel implements PrinterSearchContract.PrinterSearchStore {

    @Override
    public String getMobileLog() {
        // The logged-in user's mobile number, kept under "mobilelog" at login.
        return storage.getString("mobilelog");
    }

}
