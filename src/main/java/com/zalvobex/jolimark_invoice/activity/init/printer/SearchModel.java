/*
 * Backs SearchPresenter with storage, the device cache and the shared UdpController. searchDevice
 * sets a listener that copies each UDP detail reply into a new SBInfo and hands it to the
 * callback, then starts a search built from the given sn. stopSearch stops the same client. The
 * other methods read or write fixed storage keys or cache entries.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.bean.UdpDataInfo;
import com.zalvobex.jolimark_invoice.server.udp.UdpController;
import com.zalvobex.jolimark_invoice.server.udp.UdpDataListener;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;

public class SearchModel extends BaseModel implements SearchContract.SearchPresenterApi {
    UdpController udpClient = UdpController.getInstance();

    @Override
    public DevInfo getDevInfo(Context context, String sn) {
        // The sn goes to findByMac unchanged, and SearchPresenter.connectDevice treats a null
        // result as no cached record.
        return getCache(context).findByMac(sn);
    }

    @Override
    public void saveDevice(Context context, String sn, String name, String ip) {
        // connectDevice calls this after finding a cached record, passing the name and ip the
        // search reported.
        getCache(context).updateNameAndIp(sn, name, ip);
    }

    @Override
    public void saveSelectedPrinter(SBInfo info) {
        // Uses the same keys and order as DeviceBindModel.saveSelectedPrinter, and auth is not
        // stored.
        storage.putString("name", info.getName());
        storage.putString("sn", info.getSn());
        storage.putString("ip", info.getIp());
        storage.putString("mac", info.getMac());
        storage.putInt("isadmin", info.getIsAdmin());
        storage.putString("bindemail", info.getBindEmail());
    }

    @Override
    public void searchDevice(String sn, SearchContract.SearchCallback callback) {
        udpClient.setListener(new UdpDataListener() {
            @Override
            public void onDetailReceived(UdpDataInfo.DetailInfo detailInfo) {
                // Mac, the admin flag and the email are not copied from the reply, so
                // saveSelectedPrinter later writes them from this object unfilled.
                SBInfo sb = new SBInfo();
                sb.setName(detailInfo.name);
                sb.setSn(detailInfo.sn);
                sb.setIp(detailInfo.ip);
                sb.setNet_status(detailInfo.net_status);
                sb.setPrinter_status(detailInfo.printer_status);
                sb.setWificonf(detailInfo.wificonf);
                callback.onDeviceFound(sb);
            }
        });
        // SearchPresenter.startSearch passes in the stored sn.
        udpClient.start(PrintCommandBuilder.buildSearchCommand(sn));
    }

    @Override
    public void saveWxToken(String wxToken, String ticket) {
        // SearchPresenter fills these keys from the access_token and ticket fields of reply id 3.
        storage.putString("WxToken", wxToken);
        storage.putString("WxTicket", ticket);
    }

    @Override
    public String getMobileLog() {
        return storage.getString("mobilelog");
    }

    @Override
    public String getName() {
        return storage.getString("name");
    }

    @Override
    public void stopSearch() {
        udpClient.stop();
    }
}
