/*
 * Declares the printer name screen's two confirmations and a store that extends the printer info
 * store with saving a device under a code.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class PrinterNameContract {

    public interface PrinterNameView extends PresenterContracts.ViewContract {
        void showNameUpdated();

        void showSaveSuccess();
    }

    interface PrinterNameStore extends PrinterInfoContract.PrinterInfoStore {
        void saveDevice(Context context, String code);
    }
}
