/*
 * Declares the contracts for the main printer screen. The view shows login, printer status, ink,
 * init, permission, invoice card and WeChat token results. The model searches for a printer over
 * UDP, stores the chosen printer and login details, and updates the device cache.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.bean.SBInfo;

public class SearchContract {

    public interface SearchView extends PresenterContracts.ViewContract {
        void showLoggedOut();

        void showStatus(int status, int cartridge);

        void showPrinterFound();

        void showInk(int value);

        void showInitSuccess();

        void showNoAuth();

        void showLocalStatus(int status);

        void showInvoiceCards(String cardItems);

        void showWxTokenSaved();
    }

    interface SearchPresenterApi extends PresenterContracts.ModelContract {
        /**
         * Stores the WeChat access token and ticket.
         */
        void saveWxToken(String accessToken, String ticket);

        /**
         * Searches for devices over UDP and reports each one found to the callback.
         */
        void searchDevice(String sn, SearchCallback callback);

        void stopSearch();

        DevInfo getDevInfo(Context context, String sn);

        void saveSelectedPrinter(SBInfo info);

        String getMobileLog();

        String getName();

        void saveDevice(Context context, String sn, String name, String ip);
    }

    /**
     * SearchModel calls onDeviceFound once for each UDP detail reply, and SearchPresenter keeps
     * only the reply whose sn matches the stored sn.
     */
    interface SearchCallback {
        void onDeviceFound(SBInfo info);
    }
}
