package com.zalvobex.jolimark_invoice.server.tcp;

import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;

/***
 * Description: TCP 监听数据回调接口
 */

public interface TcpListener {

    void onStateChanged(TcpDataInfo.TCP code);

    /**
     * reconnecting is true when this connection came from a reconnect attempt.
     */
    void onTcpConnected(boolean reconnecting);

    void onDataReceived(TcpDataInfo dataInfo);

    void onUpgradeAvailable(String token);

}
