/*
 * Declares the password-check contracts. The view receives a single verify outcome, and the model
 * hashes the entered password, reads the stored IP and saves the verified device.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class DeviceInfoContract {

    public interface DeviceInfoView extends PresenterContracts.ViewContract {
        void onVerifyResult(boolean success);
    }

    interface DeviceInfoPresenterApi extends PresenterContracts.ModelContract {
        String hashPassword(String input);

        void saveDevice(Context context, String password);

        @Override
        String getIp();
    }
}
