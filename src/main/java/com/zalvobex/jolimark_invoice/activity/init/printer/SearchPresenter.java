/*
 * Runs the main printer screen. It finds the stored printer on the local network, connects to it
 * over TCP, queries its status and ink, and handles cloud requests for printer info, logout and a
 * WeChat token. HTTP replies arrive in onResponse keyed by request id (1 logout, 2 printer info, 3
 * WeChat token), and TCP replies arrive in handleTcpData keyed by command. startSearch keeps the
 * device matching the stored sn in selectedInfo, and connectDevice then saves it and opens the
 * socket through initSocket. attachView registers with EventBus and detach unregisters, so the
 * WeChat card result reaches onGetWXData only while attached.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbiz.ChooseCardFromWXCardPackage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zalvobex.jolimark_invoice.activity.print.cloud.WxCardSigner;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.DevInfo;
import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchPresenter extends BasePresenter<SearchContract.SearchView, SearchContract.SearchPresenterApi> {
    /**
     * Set only by the search callback when the stored sn answers, and connectDevice does nothing
     * while it is null.
     */
    private SBInfo selectedInfo;

    public SearchPresenter(Context context) {
        super(context);
    }

    @Override
    public void detach() {
        super.detach();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResponse(int id, int status, String body) {
        if (getView() == null)
            return;
        // Only status 1 replies are processed, so a failed reply to any id shows nothing from
        // here.
        if (status == 1)
            switch (id) {
                case 1:
                    // A successful logout clears the user info and the access token before the
                    // view is told.
                    clearLogin();
                    getView().showLoggedOut();
                    break;
                case 2:
                    try {
                        JSONObject json = new JSONObject(body);
                        // getInt throws if PrinterStatus or CartridgeVol is missing or not a
                        // number, and the catch then skips showStatus.
                        int printStatus = json.getInt("PrinterStatus");
                        int cartridge = json.getInt("CartridgeVol");
                        getView().showStatus(printStatus, cartridge);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 3:
                    try {
                        JSONObject resultObj = new JSONObject(body);
                        // optString returns an empty string for a missing field, so both keys are
                        // still written and showWxTokenSaved still fires.
                        String wxToken = resultObj.optString("access_token");
                        String ticket = resultObj.optString("ticket");
                        model.saveWxToken(wxToken, ticket);
                        getView().showWxTokenSaved();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
    }

    @Override
    public void onStatusMessage(int status, String message) {
        // The base handling runs first, and status 2 then adds a toast.
        super.onStatusMessage(status, message);
        if (status == 2)
            AppUtils.showToast(getContext(), "获取打印机信息失败");

    }

    @Override
    public void attachView(SearchContract.SearchView view) {
        super.attachView(view);
        model = new SearchModel();
        // Registered here and unregistered in detach, because registering twice without a detach
        // in between makes EventBus throw.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void handleTcpData(TcpDataInfo info) {
        // The base handling runs even when the view is gone.
        super.handleTcpData(info);
        if (getView() == null)
            return;

        // Only status 0 replies are handled. cmd 9252 shows the status and then asks for ink
        // status.
        if (info.status == 0) {
            TcpDataInfo.TcpDetailInfo data = info.data;
            int status = data.status;
            // 9107 and 9252 both show the local status, 9252 also triggers requestInkStatus, and
            // 9253 carries the ink level.
            if (info.cmd == 9107) {
                getView().showLocalStatus(status);
            } else if (info.cmd == 9252) {
                getView().showLocalStatus(status);
                requestInkStatus();
            } else if (info.cmd == 9253) {
                int ink = data.ink;
                getView().showInk(ink);
            } else if (info.cmd == 9201) {
                int error = data.error;
                // A non-zero status or error shows the download error text. Otherwise a non-zero
                // value, for example 3, shows a toast naming job 3 followed by
                // jobStatusText(progress), and a value of 0 shows nothing.
                if (status != 0 || error != 0)
                    AppUtils.showToast(getContext(), PrintMessages.downloadErrorText(error));
                else {
                    int value = data.value;
                    if (value != 0)
                        AppUtils.showToast(getContext(), "第" + value + "个任务" + PrintMessages.jobStatusText(data.progress));
                }
            }
        }
    }

    public String getMobileLog() {
        return model.getMobileLog();
    }

    public String getName() {
        return model.getName();
    }

    public void startSearch() {
        // getSn is read when the search starts and again inside each callback, so the match uses
        // the stored sn at the time each reply arrives.
        model.searchDevice(getSn(), new SearchContract.SearchCallback() {
            @Override
            public void onDeviceFound(SBInfo info) {
                String sn = getSn();
                AppUtils.log("搜索到："+info.getSn());
                // The first reply matching the stored sn stops the search and becomes
                // selectedInfo, while other replies are only logged.
                if (info.getSn().equals(sn)) {
                    stopSearch();
                    selectedInfo = info;
                    if (getView() != null)
                        getView().showPrinterFound();
                }
            }
        });
    }

    public void stopSearch() {
        model.stopSearch();
    }

    public void loadPrinterInfo() {
        // Without an access token no request is sent and the view gets nothing.
        if (TextUtils.isEmpty(getAccessToken()))
            return;
        HashMap<String, Object> params = new HashMap<>(1);
        params.put("PrinterCode", getSn());
        getRequest("/prt/device/getPrinterBasicInfo", params, 2, false);
    }

    public void logout() {
        requestNoParams("/prt/user/logout", 1, true);
    }

    public void requestInkStatus() {
        connectTcp(PrintCommandBuilder.buildCommand(getSnFromCache(), 1253), false);
    }

    public void initSocket() {
        AppUtils.log("mian initSocket");
        // When no link is up, this connects to the model's IP, sets the connect command as the
        // heartbeat and sends it, then stops and restarts the FTP service. When a link is already
        // up, it only sends a query command and an ink request.
        if (!isTcpConnected()) {
            connectTcpWith(model.getIp());
            String command = PrintCommandBuilder.buildConnectCommand(getSnFromCache());
            setTcpHeartbeat(command);
            connectTcpDirect(command);
            stopFtpService();
            startFtpService();
        } else {
            connectTcp(PrintCommandBuilder.buildQueryCommand(getSnFromCache()), false);
            requestInkStatus();
        }
    }

    public void connectDevice() {
        if (selectedInfo == null)
            return;
        // The cache lookup runs before saveSelectedPrinter overwrites the current-printer keys,
        // and the old TCP link is closed before initSocket runs.
        DevInfo devInfo = model.getDevInfo(getContext(), selectedInfo.getSn());
        model.saveSelectedPrinter(selectedInfo);
        closeTcpConnection();

        // With no cached record, a printer reporting auth 0 is accepted as login type 4 and
        // connected, and any other auth shows the no-permission view. With a cached record, the
        // printer is always connected and its name and ip are then refreshed in the cache.
        if (devInfo == null) {
            if (selectedInfo.getAuth() == 0) {
                model.saveLoginType(4);
                getView().showInitSuccess();
                initSocket();
                getView().showInitSuccess();
            } else {
                getView().showNoAuth();
            }
        } else {
            model.saveLoginType(4);
            getView().showInitSuccess();
            initSocket();
            model.saveDevice(getContext(), selectedInfo.getSn(), selectedInfo.getName(), selectedInfo.getIp());
        }
    }

    public void clearLogin() {
        model.clearUserInfo();
        model.clearAccessToken();
    }

    public void requestWxToken() {
        requestNoParams("/prt/sys/GetAppIdToken", 3, true);
    }

    public void addWxCard() {
        WxCardSigner signer = new WxCardSigner();
        IWXAPI api = WXAPIFactory.createWXAPI(getContext(), "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // Asks WeChat to let the user pick invoice cards, with multiple selection allowed, signed
        // with sha1.
        ChooseCardFromWXCardPackage.Req req = new ChooseCardFromWXCardPackage.Req();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.cardType = "INVOICE";
        req.signType = "sha1";
        req.canMultiSelect = "1";
        req.timeStamp = signer.currentTimestamp();
        req.nonceStr = signer.randomNonce();
        // The signature is computed from the same app id, timestamp, nonce, multi-select flag,
        // card type and sign type that the request carries, so those fields must not change after
        // this point.
        String sign = signer.signParams(req.appId, req.timeStamp, req.nonceStr, req.canMultiSelect, req.cardType,
                req.signType);
        req.cardSign = sign;
        // The result is handled by onGetWXData when a ChooseCardFromWXCardPackage.Resp is posted
        // on EventBus.
        api.sendReq(req);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGetWXData(ChooseCardFromWXCardPackage.Resp resp) {
        // Runs on the main thread. The list is parsed only to check that it is a non-empty JSON
        // array and is then passed on as the raw string, so an empty array or invalid JSON shows
        // nothing.
        if (resp != null && resp.cardItemList != null) {
            try {
                JSONArray array = new JSONArray(resp.cardItemList);
                if (array.length() > 0) {
                    getView().showInvoiceCards(resp.cardItemList);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
