/*
 * Declares the callbacks of the bound-user screen and a store that adds nothing to the printer
 * info store it extends.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class BindUserContract {
    public interface BindUserView extends PresenterContracts.ViewContract {
        void showUserList();

        void showBindResult(int tag);
    }

    interface BindUserStore extends PrinterInfoContract.PrinterInfoStore {
    }
}
