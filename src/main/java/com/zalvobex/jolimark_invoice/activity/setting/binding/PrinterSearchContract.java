package com.zalvobex.jolimark_invoice.activity.setting.binding;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class PrinterSearchContract {

    public interface PrinterSearchView extends PresenterContracts.ViewContract {
        /**
         * Called with -1 when the scan stops without a match, 0 when the printer is connected, 1
         * when the connection fails, and 2 when Bluetooth is off.
         */
        void showSearchState(int state);
        void showAdminMobile(String adminMobile);
    }

    interface PrinterSearchStore extends PresenterContracts.ModelContract {
        String getMobileLog();

    }
}
