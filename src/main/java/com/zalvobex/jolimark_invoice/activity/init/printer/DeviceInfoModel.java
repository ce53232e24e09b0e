package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;

public class DeviceInfoModel extends BaseModel implements DeviceInfoContract.DeviceInfoPresenterApi {
    @Override
    public String getIp() {
        return storage.getString("ip");
    }

    @Override
    public String hashPassword(String input) {
        return AppUtils.hash(input);
    }

    @Override
    public void saveDevice(Context context, String password) {
        String name = storage.getString("name");
        String sn = storage.getString("sn");
        String ip = storage.getString("ip");

        // With no default printer yet (msn), the current name, ip, mac, sn, admin flag, email and
        // auth are copied into the "m"-prefixed keys, so this printer becomes the default.
        if (TextUtils.isEmpty(storage.getString("msn"))) {
            storage.putString("mip", ip);
            storage.putString("mname", name);
            storage.putString("mmac", storage.getString("mac"));
            storage.putString("msn", sn);
            storage.putInt("misadmin", storage.getInt("isadmin",0));
            storage.putString("memail", storage.getString("bindemail"));
            storage.putInt("mauth", storage.getInt("auth", 0));
        }
        // The cache entry is written in every case, including when sn is empty.
        getCache(context).saveOrUpdate(new DevInfo(name, sn, ip, password));
    }
}
