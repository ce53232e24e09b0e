/*
 * Model behind PrinterPresenter, which forwards setDelay and changeMode here. It takes a Context
 * and holds the shared UdpController instance, and its two setters return without storing their
 * values.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.server.udp.UdpController;

public class PrinterModel extends BaseModel implements PrinterContract.PrinterPresenterApi {
    private UdpController udpClient = UdpController.getInstance();
    public PrinterModel(Context context){

    }

    @Override
    public void setDelay(long delay) {

    }

    @Override
    public void setMode(int mode) {

    }
}
