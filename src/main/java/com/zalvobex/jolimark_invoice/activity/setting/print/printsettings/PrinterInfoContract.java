/*
 * Declares the printer info view, which shows name, e-mail, mobile, remote flag, admin flag and a
 * result code. Also declares the store for name, bound e-mail, logged mobile and admin flag, which
 * the bound-user and printer-name stores extend.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class PrinterInfoContract {
    public interface PrinterInfoView extends PresenterContracts.ViewContract {
        void showPrinterInfo(String name, String email, String mobile, int isRemote, int isAdmin);

        void showResult(int type);
    }

    interface PrinterInfoStore extends PresenterContracts.ModelContract {
        String getName();

        String getBindEmail();

        void setName(String name);

        String getMobileLog();

        void setBindEmail(String email);

        void setIsAdmin(int isAdmin);
    }
}
