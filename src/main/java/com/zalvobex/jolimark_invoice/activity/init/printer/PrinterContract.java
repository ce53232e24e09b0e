/*
 * Declares the contracts for the printer settings screen reached over Bluetooth. The view shows
 * the IP, Wi-Fi name, status values and connection state, and the model accepts a delay and a
 * mode.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class PrinterContract {

    public interface PrinterView extends PresenterContracts.ViewContract {
        void showIp(String ip);

        void showWifiName(String name);

        void showPrinterStatus(int networkStatus, int workStatus, int configMode);

        /**
         * PrinterPresenter passes 0 when connected, 1 when disconnected and 2 when the
         * connection failed.
         */
        void showConnectState(int connectState);
    }

    interface PrinterPresenterApi extends PresenterContracts.ModelContract {

        void setDelay(long delay);

        void setMode(int mode);
    }
}
