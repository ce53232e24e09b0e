/*
 * Forwards each call to PrinterInfoModelImpl: it checks for a saved printer, reads the current sn
 * and auth from user info, and copies the current printer into default storage.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;

public class SavePrinterPresenter extends BasePresenter<PrinterInfoContract.PrinterInfoView, PrinterInfoContract.PrinterInfoModel> {

	public SavePrinterPresenter(Context context) {
		super(context);
	}

	@Override
	public void attachView(PrinterInfoContract.PrinterInfoView mvpView) {
		super.attachView(mvpView);
		// The model exists only after attachView, and every method below calls it.
		model = new PrinterInfoModelImpl();
	}

	/**
	 * Only checks the local cache for sn; no request is sent.
	 */
	public boolean hasSavedPrinter(String sn) {
		return model.hasSavedPrinter(getContext(), sn);
	}


	public String getCurrentSn() {
		return model.getUserInfo().getSn();
	}

	public int getCurrentAuth() {
		return model.getUserInfo().getAuth();
	}

	public void selectDefaultPrinter() {
		model.selectDefaultPrinter();
	}
}
