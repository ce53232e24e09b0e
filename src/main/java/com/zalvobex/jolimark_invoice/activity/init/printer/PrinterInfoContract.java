/*
 * Declares the saved-printer screen's view, which has no members, and its model, which checks the
 * cache for a code and copies the current printer into storage.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class PrinterInfoContract {
	public interface PrinterInfoView extends PresenterContracts.ViewContract {

	}

	interface PrinterInfoModel extends PresenterContracts.ModelContract {
		boolean hasSavedPrinter(Context context, String code);

		void selectDefaultPrinter();
	}
}
