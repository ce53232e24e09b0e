/*
 * Declares what the network settings screen receives: three status values, the IP settings, a
 * connection state code and a notice when a save is confirmed. Its store adds nothing to the base
 * model contract.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class NetworkContract {
    public interface NetworkView extends PresenterContracts.ViewContract {

        /**
         * 显示网络状态
         */
        void showNetworkStatus(int networkStatus, int workStatus, int configMode);

        /**
         * 显示网络信息
         */
        void showNetworkInfo(int ipMode, String ip, String mask, String dns, String gateway);

        /**
         * 显示连接状态
         */
        void showConnectState(int connectState);

        void onNetworkSaved();
    }

    interface NetworkStore extends PresenterContracts.ModelContract {
    }
}
