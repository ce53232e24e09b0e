/*
 * Runs the firmware update over two channels. requestDeviceVersion opens a direct TCP link with a
 * status request. Its 9110 reply stores the printer's device info and shows the current version.
 * checkDeviceVersion sends that version to the server over HTTP. onResponse keeps the package URL
 * from the first entry and shows the new version. startDownload sends that URL to the printer over
 * TCP, and 9111 replies then report progress steps or failure. deviceInfo and updateFilePath link
 * these steps, so startDownload relies on a successful check before it.
 */
package com.zalvobex.jolimark_invoice.activity.setting.firmware;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.bean.UpdateInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class FirmwareUpdatePresenter extends BasePresenter<FirmwareContract.FirmwareView, FirmwareContract.FirmwareStore> {
    /** 最新版本的升级包Url */
    private String updateFilePath;

    /** 打印机上报的设备信息 */
    private TcpDataInfo.TcpDetailInfo deviceInfo;

    public FirmwareUpdatePresenter(Context context) {
        super(context);
    }

    @Override
    public void onResponse(int requestCode, int status, String jsonData) {
        if (getView()==null){
            return;
        }
        // Only status 1 is parsed; the first list entry gives the new version and the package
        // URL.
        if (status == 1) {
            try {
                Type type = new TypeToken<ArrayList<UpdateInfo>>() {}.getType();
                ArrayList<UpdateInfo> list = YMApp.gson.fromJson(jsonData, type);

                // An empty list throws here; the catch turns that, or any parse failure, into an
                // empty version, which the activity shows as already up to date.
                UpdateInfo updateInfo = list.get(0);
                String version = updateInfo.NewVer;
                updateFilePath = updateInfo.UpdateFilePath;
                getView().showLatestVersion(version);
            } catch (Exception e) {
                getView().showLatestVersion("");
            }
        }
    }

    @Override
    public void attachView(FirmwareContract.FirmwareView view) {
        super.attachView(view);
        model = new FirmwareModel();
    }

    @Override
    protected void handleTcpData(TcpDataInfo info) {
        super.handleTcpData(info);
        if (getView()==null){
            return;
        }
        // 9111 carries update progress. For example, status 0 with error 0 and progress 2 passes
        // step 2, while status 0 with an error above 0 shows only a toast.
        if (9111 == info.cmd) {
            if (info.status == 0) {
                if (info.data.error > 0) {
                    AppUtils.showToast(getContext(), PrintMessages.imageStatusText(info.data.error));
                } else {
                    getView().showUpdateStep(info.data.progress);
                }
            } else {
                getView().onUpdateFailed();
            }
        } else if (9110 == info.cmd) {
            if (info.status == 0) {
                deviceInfo = info.data;
                getView().showCurrentVersion(deviceInfo.software_version);
            }
        }
    }

    /**
     * 开始与主机建立TCP连接并请求状态
     */
    public void requestDeviceVersion() {
        // Uses the cached serial; a failed connection arrives through onTcpConnectFailed.
        connectTcpDirect(PrintCommandBuilder.buildStatusRequest(getSnFromCache()));
    }

    @Override
    protected void onTcpConnectFailed() {
        if (getView() == null) {
            return;
        }
        getView().dismissLoading();
        // Error 1 is the code the activity acts on, showing a toast and closing the screen.
        getView().onConnectionLost(1);
    }

    /**
     * 开始下载固件
     */
    public void startDownload() {
        connectTcpDirect(PrintCommandBuilder.buildUrlModeCommand(getSnFromCache(), updateFilePath, 1));
    }

    /**
     * 检查当前版本是否存在可升级版本
     */
    public void checkDeviceVersion() {
        if (deviceInfo==null){
            // Without device info there is no version to send, so this fetches it and stops; the
            // check runs only when called again.
            requestDeviceVersion();
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("TerminalCode", getSn());
        params.put("Ver", deviceInfo.software_version);
        // onResponse does not look at the request code, so any status-1 reply is parsed as update
        // info.
        getRequest("/prt/sys/CheckDeviceVersion", params, 1, true);
    }
}
