/*
 * Implements the bind contract using BaseModel's storage and device cache plus the shared
 * UdpController. searchDevice installs a listener that turns each UDP detail reply into an SBInfo
 * for the caller, then starts a search. stopSearchAndCancelRequests stops that UDP client and
 * cancels the requests under the given tag. The two save methods write printer fields to storage,
 * while getDevInfo, saveDevice and bindDevice read and write the cache.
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

public class DeviceBindModel extends BaseModel implements DeviceBindContract.DeviceBindPresenterApi {
    /**
     * This is the singleton instance, which SearchModel and PrinterModel also obtain.
     */
    private UdpController udpClient = UdpController.getInstance();

    @Override
    public DevInfo getDevInfo(Context context, String sn) {
        // The sn argument is passed to findByMac unchanged.
        return getCache(context).findByMac(sn);
    }

    @Override
    public void saveDevice(Context context, DevInfo info) {
        getCache(context).insert(info);
    }

    @Override
    public void searchDevice(DeviceBindContract.DeviceBindCallback callback) {
        // The listener is set before start, so replies to this search reach this callback.
        udpClient.setListener(new UdpDataListener() {
            @Override
            public void onDetailReceived(UdpDataInfo.DetailInfo detailInfo) {
                SBInfo sb = new SBInfo();
                sb.setName(detailInfo.name);
                // Unlike SearchModel's copy, auth is filled in here, while mac, the admin flag and
                // the email are left unset.
                sb.setAuth(detailInfo.auth);
                sb.setSn(detailInfo.sn);
                sb.setIp(detailInfo.ip);
                sb.setNet_status(detailInfo.net_status);
                sb.setPrinter_status(detailInfo.printer_status);
                sb.setWificonf(detailInfo.wificonf);
                callback.onDeviceFound(sb);
            }
        });
        // This passes null where SearchModel passes the stored sn.
        udpClient.start(PrintCommandBuilder.buildSearchCommand(null));
    }

    @Override
    public void saveDefaultPrinter(SBInfo info) {
        // Writes the "m"-prefixed keys, the same set DeviceInfoModel fills when no sn is stored.
        // saveSelectedPrinter writes the plain keys instead.
        storage.putString("mname", info.getName());
        storage.putString("mmac", info.getMac());
        storage.putInt("misadmin", info.getIsAdmin());
        storage.putString("memail", info.getBindEmail());
        storage.putInt("mauth", info.getAuth());
        storage.putString("mip", info.getIp());
        storage.putString("msn", info.getSn());
    }

    @Override
    public void stopSearchAndCancelRequests(Object tag) {
        // The null check guards only stop, so cancelRequest runs either way.
        if (udpClient != null)
            udpClient.stop();
        cancelRequest(tag);
    }

    @Override
    public void bindDevice(Context context, DevInfo info) {
        getCache(context).updateAll(info.mac, info.code, info.name, info.ip);
    }

    @Override
    public void saveSelectedPrinter(SBInfo info) {
        storage.putString("name", info.getName());
        storage.putString("sn", info.getSn());
        storage.putString("ip", info.getIp());
        storage.putString("mac", info.getMac());
        storage.putInt("isadmin", info.getIsAdmin());
        storage.putString("bindemail", info.getBindEmail());
    }
}
