/*
 * Backs the printer-info model with BaseModel. hasSavedPrinter looks the given code up in the
 * cache through findByMac. selectDefaultPrinter copies the current user info's ip, name, bind
 * email, admin flag, mac, sn and auth into storage under fixed keys.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.bean.SBInfo;

public class PrinterInfoModelImpl extends BaseModel implements PrinterInfoContract.PrinterInfoModel {
	@Override
	public boolean hasSavedPrinter(Context context, String code) {
		return getCache(context).findByMac(code) != null;
	}

	@Override
	public void selectDefaultPrinter() {
		SBInfo info = getUserInfo();
		storage.putString("ip", info.getIp());
		storage.putString("name", info.getName());
		storage.putString("bindemail", info.getBindEmail());
		storage.putInt("isadmin", info.getIsAdmin());
		storage.putString("mac", info.getMac());
		storage.putString("sn", info.getSn());
		storage.putInt("auth", info.getAuth());
	}
}
