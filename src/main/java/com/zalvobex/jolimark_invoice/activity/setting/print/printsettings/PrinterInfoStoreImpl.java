/*
 * Reads and writes printer info fields in the inherited storage under fixed keys: name, bindemail,
 * mobilelog and isadmin. Each getter returns whatever is stored under its key, and each setter
 * overwrites it.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

public class PrinterInfoStoreImpl extends BaseModel implements PrinterInfoContract.PrinterInfoStore {
    @Override
    public String getName() {
        return storage.getString("name");
    }

    @Override
    public String getBindEmail() {
        return storage.getString("bindemail");
    }

    @Override
    public void setName(String name) {
        storage.putString("name", name);
        // "mname" is also written only when getSn() equals getUserInfo().getSn(). getSn() must
        // not be null, because equals is called on it.
        if (getSn().equals(getUserInfo().getSn())) {
            storage.putString("mname", name);
        }
    }

    @Override
    public String getMobileLog() {
        return storage.getString("mobilelog");
    }

    @Override
    public void setBindEmail(String email) {
        storage.putString("bindemail", email);
    }

    @Override
    public void setIsAdmin(int isAdmin) {
        // Stored as an int. PrinterInfoPresenter writes 0 or 1.
        storage.putInt("isadmin", isAdmin);
    }
}
