/*
 * Store for the network screen. On construction it takes a reference to the shared UdpController
 * instance and declares no other members.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.server.udp.UdpController;

public class NetworkStoreImpl extends BaseModel implements NetworkContract.NetworkStore {
    private UdpController service;

    public NetworkStoreImpl(Context context) {
        service = UdpController.getInstance();
    }
}
