package com.zalvobex.jolimark_invoice.server.udp;

import com.zalvobex.jolimark_invoice.bean.UdpDataInfo;

/**
 * Description:	UDP数据回调
 */

public interface UdpDataListener {
    /**
     * Description:	接收到UDP推送的数据
     */
    void onDetailReceived(UdpDataInfo.DetailInfo detailInfo);

}
