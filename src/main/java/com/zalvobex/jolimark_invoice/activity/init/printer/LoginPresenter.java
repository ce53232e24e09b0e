/*
 * Drives phone-code login and admin binding over HTTP. Each request carries an id: 1 for a code
 * request, 2 for login and 3 for admin binding. onResponse routes successful replies by that id.
 * Id 1 tells the view the code was sent, id 2 parses the user info, stores it through LoginModel
 * and reports success, and id 3 reports success directly. The model is created only in attachView,
 * so a login reply needs attachView to have run first.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.UserPrintInfo;

import java.util.HashMap;

public class LoginPresenter extends BasePresenter<LoginContract.LoginView, LoginContract.LoginPresenterApi> {

    public LoginPresenter(Context context) {
        super(context);
    }


    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onResponse(int id, int status, String body) {
        // Replies that arrive after the view is gone are dropped.
        if (getView() == null)
            return;
        // Only status 1 counts as success, and replies with any other status are ignored here.
        if (status == 1) {
            switch (id) {
                case 1:
                    getView().showCodeSent();
                    break;
                case 2:
                    UserPrintInfo userPrintInfo = YMApp.gson.fromJson(body, UserPrintInfo.class);
                    model.saveLoginInfo(userPrintInfo.AccessToken, userPrintInfo.Mobile);
                    // falls through: a successful login is reported like a successful bind
                case 3:
                    getView().showLoginSuccess();
                    break;
            }
        }
    }

    @Override
    public void onStatusMessage(int status, String message) {
        if (getView() == null)
            return;
        // Only status 1 produces an error on the view, and the message text is not passed on.
        if (status == 1)
            getView().showError();
    }

    @Override
    public boolean isTcpAutoConnect() {
        return false;
    }

    @Override
    public void attachView(LoginContract.LoginView view) {
        super.attachView(view);
        model = new LoginModel();
    }

    public void requestLoginCode(String phone) {
        // Asks for code type 1. Its reply is handled as id 1, which tells the view the code was
        // sent.
        requestVerifyCode(phone, 1);
    }

    public void requestVerifyCode(String mobile, int codeType) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("Mobile", mobile);
        params.put("CodeType", codeType);
        getRequest("/prt/user/getVerifyCode", params, 1, true);
    }

    public void login(String mobile, String code) {
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("Mobile", mobile);
        params.put("VerifyCode", code);
        // The reply comes back as id 2, which leads to saveLoginInfo and then showLoginSuccess.
        postRequest("/prt/user/login", params, 2);
    }

    public void bindAdmin(String mobile, String code) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("Mobile", mobile);
        params.put("VerifyCode", code);
        // The sn from getSn ties the admin binding to the current printer.
        params.put("PrinterCode", getSn());
        // The reply comes back as id 3, which reports showLoginSuccess without storing anything.
        postRequest("/prt/device/bindAdminMobile", params, 3);
    }
}
