/*
 * Declares the view, model and callback contracts for binding a printer. The presenter drives a
 * model that searches over UDP, stores the chosen printer's details and writes device records. The
 * view is told about the connection, binding and permission outcomes.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.bean.SBInfo;

public class DeviceBindContract {

    public interface DeviceBindView extends PresenterContracts.ViewContract {
        void showBleConnected();

        void showConnectionChoice();

        void showPrinterBound();

        void onDeviceListChanged();

        void onPrinterDeleted();

        void showNoAuth();
    }

    interface DeviceBindPresenterApi extends PresenterContracts.ModelContract {
        void searchDevice(DeviceBindCallback callback);

        void saveSelectedPrinter(SBInfo info);

        void saveDefaultPrinter(SBInfo info);

        void stopSearchAndCancelRequests(Object tag);

        void bindDevice(Context context, DevInfo info);

        DevInfo getDevInfo(Context context, String sn);

        void saveDevice(Context context, DevInfo info);
    }

    /**
     * DeviceBindModel calls onDeviceFound once for each UDP detail reply, building a fresh SBInfo
     * each time.
     */
    interface DeviceBindCallback {
        void onDeviceFound(SBInfo info);
    }
}
