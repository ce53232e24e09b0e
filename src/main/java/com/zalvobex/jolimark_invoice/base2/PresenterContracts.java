/*
 * Defines the two interfaces the base classes share. BaseMvpActivity implements ViewContract for
 * the loading dialog and navigation. BaseModel implements ModelContract for stored settings, user
 * fields, and HTTP execution and cancellation. BasePresenter holds one of each and calls only
 * these methods.
 */
package com.zalvobex.jolimark_invoice.base2;

import android.content.Context;

import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.server.http.HttpCallback;
import com.zalvobex.jolimark_invoice.server.http.HttpRequest;

public class PresenterContracts {

    public interface ViewContract {
        void dismissLoading();

        void showLoading(String message);

        void showProgress();

        void navigateToHome();

        void navigateToMain();

        void onConnectionChanged(boolean isConnected);

    }
    public interface ModelContract {

        String getIp();

        String getPrinterCode(Context context);

        void execute(HttpRequest request, HttpCallback callback);

        void saveLoginType(int loginType);

        void cancelRequest(Object owner);

        String getSn();

        String getAccessToken();

        void clearAccessToken();

        void clearUserInfo();

        SBInfo getUserInfo();

        int getLoginType();
    }
}
