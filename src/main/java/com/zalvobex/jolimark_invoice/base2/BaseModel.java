/*
 * Implements the model side of the presenter contract on two stores. A PreferenceStore singleton
 * holds key-value settings: IP, serial, access token, login type and the "m"-prefixed user fields.
 * A process-wide UserDatabase maps the stored serial to a printer code. Each HTTP call goes
 * through a new HttpClient, and cancellation goes through HttpClient's static cancel keyed by
 * owner.
 */
package com.zalvobex.jolimark_invoice.base2;

import android.content.Context;

import com.zalvobex.jolimark_invoice.bean.SBInfo;
import com.zalvobex.jolimark_invoice.server.http.HttpCallback;
import com.zalvobex.jolimark_invoice.server.http.HttpClient;
import com.zalvobex.jolimark_invoice.server.http.HttpRequest;
import com.zalvobex.jolimark_invoice.util.PreferenceStore;
import com.zalvobex.jolimark_invoice.util.UserDatabase;

public abstract class BaseModel implements PresenterContracts.ModelContract {
    protected PreferenceStore storage;

    /**
     * Shared by every model; getCache fills it once from the application context, so the database
     * never holds on to an Activity.
     */
    protected static UserDatabase cache;

    public static UserDatabase getCache(Context context) {
        if (cache == null) {
            cache = UserDatabase.getInstance(context.getApplicationContext());
        }
        return cache;
    }

    public BaseModel() {
        this.storage = PreferenceStore.getInstance();
    }

    @Override
    public String getIp() {
        return storage.getString("ip");
    }

    @Override
    public String getPrinterCode(Context context) {
        UserDatabase db = BaseModel.getCache(context);

        // The stored "sn" is looked up in the database; when no row matches, the result is the
        // empty string, not null.
        String macSn = storage.getString("sn");
        if (db.findByMac(macSn) != null)
            return db.findByMac(macSn).code;
        else
            return "";
    }


    @Override
    public void execute(HttpRequest request, HttpCallback callback) {
        // A new client is built for each request, with the callback bound to it.
        HttpClient client = new HttpClient(callback);
        client.execute(request);
    }

    @Override
    public void saveLoginType(int type) {
        storage.putInt("logintype", type);
    }

    @Override
    public void cancelRequest(Object owner) {
        HttpClient.cancel(owner);
    }

    @Override
    public String getSn() {
        return storage.getString("sn");
    }

    @Override
    public String getAccessToken() {
        return storage.getString("AccessToken");
    }

    @Override
    public void clearAccessToken() {
        storage.remove("AccessToken");
    }

    /**
     * Removes only the seven "m"-prefixed keys that getUserInfo reads; "sn", "ip", the access
     * token and the login type stay stored.
     */
    @Override
    public void clearUserInfo() {
        storage.remove("mname");
        storage.remove("mmac");
        storage.remove("misadmin");
        storage.remove("memail");
        storage.remove("mauth");
        storage.remove("mip");
        storage.remove("msn");
    }

    @Override
    public SBInfo getUserInfo() {
        SBInfo sbInfo = new SBInfo();
        sbInfo.setSn(storage.getString("msn"));
        sbInfo.setName(storage.getString("mname"));
        sbInfo.setMac(storage.getString("mmac"));
        sbInfo.setBindEmail(storage.getString("memail"));
        sbInfo.setIp(storage.getString("mip"));

        // Missing numeric fields read as 0, so after clearUserInfo both auth and admin are 0.
        sbInfo.setAuth(storage.getInt("mauth", 0));
        sbInfo.setIsAdmin(storage.getInt("misadmin", 0));
        return sbInfo;
    }

    @Override
    public int getLoginType() {
        // With nothing stored the login type is 3; BasePresenter.setTcpListening acts only for
        // types 1 and 4, so a fresh install leaves the TCP listener untouched.
        return storage.getInt("logintype", 3);
    }
}
