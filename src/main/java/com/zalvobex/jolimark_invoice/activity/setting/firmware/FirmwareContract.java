/*
 * Declares the firmware screen's contracts: the view shows the current and latest versions and the
 * update steps, and is told of a lost connection or a failed update.
 */
package com.zalvobex.jolimark_invoice.activity.setting.firmware;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class FirmwareContract {


    public interface FirmwareView extends PresenterContracts.ViewContract {
        void showCurrentVersion(String version);

        void showUpdateStep(int step);

        void showLatestVersion(String version);

        void onConnectionLost(int error);

        void onUpdateFailed();
    }

    interface FirmwareStore extends PresenterContracts.ModelContract {
    }
}
