/*
 * Base presenter that sends HTTP requests through its model and messages over one TCP connection
 * shared in a static field, reporting results to a weakly held view. requestMode records which
 * kind of request a loading dialog waits on, so cancelling it restarts TCP or cancels HTTP. HTTP
 * results run the onResponse hook, then built-in handling for tags 100 and 101 and status 3. TCP
 * callbacks go to whichever presenter last set itself as listener. A subclass must set the model
 * before getModel is used.
 */
package com.zalvobex.jolimark_invoice.base2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.bean.UserPrintInfo;
import com.zalvobex.jolimark_invoice.server.File.FTPService;
import com.zalvobex.jolimark_invoice.server.File.UploadService;
import com.zalvobex.jolimark_invoice.server.ble.BluetoothController;
import com.zalvobex.jolimark_invoice.server.http.HttpCallback;
import com.zalvobex.jolimark_invoice.server.http.HttpRequest;
import com.zalvobex.jolimark_invoice.server.tcp.TcpListener;
import com.zalvobex.jolimark_invoice.server.tcp.TcpManager;
import com.zalvobex.jolimark_invoice.server.udp.UdpController;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BasePresenter<T extends PresenterContracts.ViewContract,M extends PresenterContracts.ModelContract> implements HttpCallback, TcpListener {

    /**
     * Read by restoreTcpListener; a subclass returning false unhooks itself on start, but only for
     * login types 1 and 4.
     */
    public boolean isTcpAutoConnect() {
        return true;
    }

    /**
     * Static, so the FTP service is started once across all presenters; non-null means
     * startFtpService ran and stopFtpService has not.
     */
    private static Intent ftpServiceIntent;

    /**
     * Weak references, so a presenter kept alive by a pending callback does not hold the Activity;
     * getView may return null at any time.
     */
    protected Reference<T> viewRef;

    protected Reference<Context> contextRef;


    protected M model;
    /**
     * One connection for the whole process; each presenter that uses it installs itself as
     * listener, replacing the previous one.
     */
    protected static TcpManager tcpConnection;


    // 0: nothing pending, 1: TCP request with loading, 2: HTTP request with loading
    protected int requestMode = 0;

    public BasePresenter(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public Context getContext() {
        return contextRef.get();
    }

    public T getView() {
        if (viewRef != null) {
            return viewRef.get();
        } else {
            return null;
        }
    }

    /**
     * After this, getContext() and getModel() return null, so methods that use them will throw;
     * the shared TCP connection stops calling this presenter.
     */
    public void detach() {
        // Unhooks only when this presenter is the current listener, so detaching an old screen
        // does not cut off the one now in front.
        if (tcpConnection != null && tcpConnection.getListener() == this) {
            tcpConnection.setListener(null);
        }
        if (this.viewRef != null) {
            viewRef.clear();
            viewRef = null;
        }
        if (contextRef != null) {
            contextRef.clear();
            contextRef = null;
        }
        this.model = null;
    }

    public Object getOwner() {
        return this;
    }

    /**
     * Results come back to this presenter's onSuccess or onFailure.
     */
    public void sendRequest(HttpRequest request, HttpCallback callback) {
        getModel().execute(request, this);
    }

    /**
     * Requests without parameters go out as GET.
     */
    public void requestNoParams(String interfaceCode, int tag, boolean loading) {
        getRequest(interfaceCode, null, tag, loading);
    }

    /**
     * POST always shows the loading dialog.
     */
    public void postRequest(String interfaceCode, Map<String, Object> params, int tag) {
        requestWithMethod(interfaceCode, params, tag, HttpRequest.HttpMethod.POST, true);
    }

    /**
     * requestMode is reset first so that an earlier request's mode does not steer onLoadingCancelled. The
     * request is tagged with this presenter so cancelRequest(this) can find it.
     */
    public void requestWithMethod(String interfaceCode, Map<String, Object> params, int tag, HttpRequest.HttpMethod method, boolean loading) {
        requestMode = 0;
        if (loading) {
            requestMode = 2;
            if (getView() != null) {
                getView().showProgress();
            }
        }
        HttpRequest request = new HttpRequest(tag, interfaceCode, params, method);
        request.setTag(this);
        sendRequest(request, this);
    }

    public void getRequest(String interfaceCode, Map<String, Object> params, int tag, boolean loading) {
        requestWithMethod(interfaceCode, params, tag, HttpRequest.HttpMethod.GET, loading);
    }

    protected void connectTcpDirect(String message) {
        connectTcp(message, true);
    }

    protected void connectTcp(String message, boolean loading) {
        // A message containing "http" first makes sure the FTP service is running.
        if(message.contains("http")){
            startFtpService();
        }
        requestMode = 0;
        if (loading) {
            requestMode = 1;
            if (getView() != null) {
                getView().showProgress();
            }
        }
        // Example: when the socket is already connected, the message is sent at once and connect
        // is skipped. Otherwise the host is taken from the model's "ip" only when none is set, and
        // connect(false, message) is called with the message.
        if (tcpConnection != null) {
            tcpConnection.setListener(this);
            if (tcpConnection.isConnected()) {
                tcpConnection.send(message);
                return;
            }
            if (TextUtils.isEmpty(tcpConnection.getHost()))
                connectTcpWith(getModel().getIp());
        } else {
            tcpConnection = TcpManager.getInstance(getContext().getApplicationContext());
            tcpConnection.setListener(this);
            if (TextUtils.isEmpty(tcpConnection.getHost()))
                connectTcpWith(getModel().getIp());
        }
        tcpConnection.connect(false, message);
    }

    /**
     * Creates the shared connection if needed; it sets no listener and no host.
     */
    public void setTcpHeartbeat(String message) {
        if (tcpConnection == null) {
            tcpConnection = TcpManager.getInstance(getContext().getApplicationContext());
        }
        tcpConnection.setHeartbeat(message);
    }

    /**
     * true stores login type 2 and reports a live connection, which the base activity ignores.
     * false clears the stored user fields, and onConnectionChanged(false) sends the user to
     * MainActivity with fhtype 4.
     */
    public void switchRemote(boolean remote) {
        AppUtils.logDebug("切换远程： " + remote);
        if (remote)
            getModel().saveLoginType(2);
        else
            getModel().clearUserInfo();
        if (getView() != null)
            getView().onConnectionChanged(remote);
    }

    protected void handleTcpData(TcpDataInfo info) {
        if (getView() != null) {
            getView().dismissLoading();
        }
        // Status 0 only closes the dialog. Any other status shows its error toast, and status 2
        // also closes the TCP connection and goes to MainActivity with fhtype 2.
        if (info.status != 0) {
            PrintMessages.showErrorToast(getContext(),info.status);
            if (info.status == 2)
                onSessionEnd();
        }

    }

    /**
     * Releases the process-wide TCP, Bluetooth and UDP resources, so it affects every screen, not
     * just this presenter.
     */
    public void onDestroyCleanup() {
        closeTcpConnection();
        BluetoothController.getInstance(getContext().getApplicationContext()).close();
        UdpController.getInstance().release();
    }

    public void checkAppVersion() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("Ver", AppUtils.getVersionName(getContext()));
        params.put("Type", 2);
        // Tag 100: on status 1 with non-empty data and a network, onSuccess hands the data to
        // downloadFile; onFailure shows no toast for it.
        getRequest("/prt/sys/CheckAppVersion", params, 100, false);
    }

    public void loadUserPrinters() {
        // Tag 101: onSuccess checks whether the stored serial is among the user's printers and
        // switches remote mode on or off.
        requestNoParams("/prt/user/getUserPrinters", 101, false);
    }

    public void startFtpService() {
        if (ftpServiceIntent == null) {
            ftpServiceIntent = new Intent(getContext(), FTPService.class);
            getContext().startService(ftpServiceIntent);
        }
    }

    public void stopFtpService() {
        if (ftpServiceIntent != null) {
            getContext().stopService(ftpServiceIntent);
            ftpServiceIntent = null;
        }
    }

    public void saveLoginType(int loginType) {
        getModel().saveLoginType(loginType);
    }

    public boolean isTcpConnected() {
        return tcpConnection != null && tcpConnection.isConnected();
    }

    public void closeTcpConnection() {
        if (tcpConnection != null) {
            tcpConnection.destroy();
            tcpConnection = null;
        }
    }

    public void cancelTcpRequest() {
        AppUtils.logDebug("cancelTcp");
        if (tcpConnection != null) {
            // A pending TCP exchange is cancelled by restarting the connection's threads; the
            // connection object is kept.
            tcpConnection.restartThreads();
        }
    }

    /**
     * Every state report is handled as a failed connection, whatever the state value.
     */
    @Override
    public void onStateChanged(TcpDataInfo.TCP state) {
        onTcpConnectFailed();
    }

    protected void onTcpConnectFailed() {
        if (getView() != null) {
            getView().dismissLoading();
        }
        AppUtils.logDebug("TCP连接失败");
        // Without a token, the user only sees a toast; with one, the printer list is fetched, and
        // its tag 101 reply chooses between remote mode and clearing the user fields.
        if (TextUtils.isEmpty(getAccessToken())) {
            AppUtils.showToast(getContext(), "连接打印机失败，请检查网络是否正常");
        } else {
            loadUserPrinters();
        }
    }

    @Override
    public void onUpgradeAvailable(String url) {
        AppUtils.showUpgradeDialog(getContext(), url);
    }
    /**
     * The catch stops a callback that arrives after detach, when getContext throws, from
     * propagating.
     */
    @Override
    public void onFailure(int tag, int errorCode, String errorMessage, HttpRequest request) {
        try {
            if (getView() != null) {
                getView().dismissLoading();
            }
            AppUtils.logError("onFailed: " + errorMessage);
            onStatusMessage(tag, errorMessage);
            // The version check (tag 100) fails without a toast.
            if (tag != 100) {
                AppUtils.showToast(getContext(), "请求网络失败");
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgress(int tag, long total, long current, HttpRequest request) {

    }

    /**
     * Subclass hooks; both are empty by default. onResponse is called for every successful
     * response before the default handling.
     */
    public void onStatusMessage(int tag, String errorMessage) {

    }

    protected void onResponse(int tag, int status, String data) {

    }

    protected void onSwitchChanged(boolean reconnecting) {

    }

    /**
     * A successful connect only reaches the onSwitchChanged hook, which is empty here.
     */
    @Override
    public void onTcpConnected(boolean reconnecting) {
        onSwitchChanged(reconnecting);
    }

    public void onSessionEnd() {
        closeTcpConnection();
        if (getView() != null) {
            getView().navigateToMain();
        }
    }

    public void onStopped() {

    }

    /**
     * Only login types 1 and 4 change the listener; for other types, including the default 3,
     * nothing happens.
     */
    public void setTcpListening(boolean isAutoConnect) {
        if (getLoginType() == 1 || getLoginType() == 4) {
            if (isAutoConnect) {
                if (tcpConnection == null) {
                    tcpConnection = TcpManager.getInstance(getContext().getApplicationContext());
                }
                tcpConnection.setListener(this);
            } else if (tcpConnection != null) {
                tcpConnection.setListener(null);
            }
        }
    }

    @Override
    public void onDataReceived(TcpDataInfo info) {
        handleTcpData(info);
    }

    @Override
    public void onSuccess(int tag, JSONObject response, HttpRequest request) {
        if (getView() != null) {
            getView().dismissLoading();
        }
        // optInt and optString give 0 and "" for missing fields, so a reply without status falls
        // to the last branch.
        int status = response.optInt("status");
        String data = response.optString("data");
        AppUtils.logError("onSucceed: " + response.toString());

        onResponse(tag, status, data);

        // Example: tag 101 with status 1 calls switchRemote and returns; any other tag with status
        // 1 does nothing beyond the onResponse hook; status 2 with data shows that data as a
        // toast.
        if (status == 1) {
            if (tag == 100) {//更新App
                if (!TextUtils.isEmpty(data))
                    if (AppUtils.isNetworkAvailable(getContext())) {
                        downloadFile(data);
                    }
            } else if (tag == 101) {
                switchRemote(isUserPrinter(data));
                return;
            }
        } else if (status == 3) {
            // 3: the session is no longer valid
            onLoginFailed(data);
        } else if (!TextUtils.isEmpty(data)) {
            AppUtils.showToast(getContext(), data);
        }
    }

    private void downloadFile(String downLoadPath) {
        // Hands the returned path and the app's external cache directory to UploadService.
        Intent intent = new Intent(getContext(), UploadService.class);
        intent.putExtra("filePath", downLoadPath);
        intent.putExtra("savePath", getContext().getExternalCacheDir().getAbsolutePath());
        getContext().startService(intent);
    }

    /**
     * Returns true when any PrinterCode in the parsed list equals the stored "sn"; empty data or a
     * missing or empty list gives false.
     */
    public boolean isUserPrinter(String message) {
        UserPrintInfo printInfo = YMApp.gson.fromJson(message, UserPrintInfo.class);

        if (printInfo != null && printInfo.UserPrinters != null && printInfo.UserPrinters.size() > 0) {
            String sn = getSn();
            for (UserPrintInfo.PrinterData data : printInfo.UserPrinters) {
                if (data.PrinterCode.equals(sn))
                    return true;
            }
        }
        return false;
    }

    public void onLoginFailed(String data) {
        // The token is always cleared; user fields are cleared only when a user serial is stored.
        // Then the TCP connection closes and the view goes home with fhtype 1.
        getModel().clearAccessToken();
        // 清空登陆用户信息
        if (!TextUtils.isEmpty(getModel().getUserInfo().getSn()))
            getModel().clearUserInfo();
        if (!TextUtils.isEmpty(data))
            AppUtils.showToast(getContext(), data);
        closeTcpConnection();
        if (getView() != null) {
            getView().navigateToHome();
        }
    }

    /**
     * Only records the host; connecting happens in connectTcp.
     */
    public void connectTcpWith(String host) {
        if (tcpConnection == null) {
            tcpConnection = TcpManager.getInstance(getContext().getApplicationContext());
        }
        tcpConnection.setHost(host);
    }

    public void resumeTcp() {
        restoreTcpListener();
    }

    public void sendTcpData(String message) {
        if (tcpConnection == null) {
            tcpConnection = TcpManager.getInstance(getContext().getApplicationContext());
        }
        // Unlike connectTcp, this sets no listener, host or requestMode.
        tcpConnection.startSession(message);
    }

    /**
     * Called from the base activity's onStart; resumeTcp makes the same call.
     */
    public void restoreTcpListener() {
        setTcpListening(isTcpAutoConnect());
    }

    public void attachView(T view) {
        this.viewRef = new WeakReference<>(view);
    }

    /**
     * requestMode 0, for example after a request sent with loading false, cancels nothing.
     */
    public void onLoadingCancelled() {
        if (requestMode == 1) {
            cancelTcpRequest();
        } else if (requestMode == 2){
            getModel().cancelRequest(this);
        }
    }

    public String getSnFromCache() {
        return getModel().getPrinterCode(contextRef.get());
    }

    public String getSn() {
        return getModel().getSn();
    }

    public M getModel() {
        return model;
    }

    public String getAccessToken() {
        return getModel().getAccessToken();
    }

    public int getLoginType() {
        return getModel().getLoginType();
    }
}
