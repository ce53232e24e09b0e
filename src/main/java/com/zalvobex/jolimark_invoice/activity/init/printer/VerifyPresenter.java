/*
 * Checks a printer password over TCP. verifyCode hashes the input and keeps the hash in a field.
 * If the hash is non-empty, it shows a loading message and connects to the stored IP with a
 * connect command built from that hash. The TCP reply in handleTcpData decides the outcome: status
 * 0 saves the device with the hash and reports success, other statuses show an error toast, and
 * status 2 also reports failure and closes the link.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.util.PrintMessages;

public class VerifyPresenter extends BasePresenter<DeviceInfoContract.DeviceInfoView, DeviceInfoContract.DeviceInfoPresenterApi> {
    /**
     * Holds the hash from the latest verifyCode, which handleTcpData reads when saving the device.
     */
    private String password;

    public VerifyPresenter(Context context) {
        super(context);
    }

    /**
     * Uses the IP stored under "ip". The same connect command goes through both setTcpHeartbeat and
     * connectTcpDirect.
     */
    private void verifyPassword(String code) {
        connectTcpWith(model.getIp());
        setTcpHeartbeat(PrintCommandBuilder.buildConnectCommand(code));
        connectTcpDirect(PrintCommandBuilder.buildConnectCommand(code));
    }

    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void attachView(DeviceInfoContract.DeviceInfoView view) {
        super.attachView(view);
        // DeviceInfoModel supplies the hash, the stored ip and the device save.
        model = new DeviceInfoModel();
    }

    @Override
    protected void handleTcpData(TcpDataInfo info) {
        if (getView() == null)
            return;
        // Loading is dismissed on every reply, including non-zero statuses other than 2, which
        // leave the connection open.
        getView().dismissLoading();
        if (info.status == 0) {
            model.saveDevice(getContext(), password);
            getView().onVerifyResult(true);
        } else {
            PrintMessages.showErrorToast(getContext(), info.status);
            if (info.status == 2) {
                getView().onVerifyResult(false);
                closeTcpConnection();
            }
        }
    }

    public void verifyCode(String input) {
        password = model.hashPassword(input);
        // An empty hash skips verification, with no message to the view.
        if (!TextUtils.isEmpty(password)) {
            getView().showLoading("正在验证口令");
            verifyPassword(password);
        }
    }

    @Override
    protected void onTcpConnectFailed() {
        // A connect failure only dismisses loading and shows a toast, and the view gets no
        // onVerifyResult.
        if (getView() == null)
            return;
        getView().dismissLoading();
        AppUtils.showToast(getContext(), "连接失败");
    }

}
