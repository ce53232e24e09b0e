/*
 * Keeps a printer's bound-user list and sends load, delete and add requests, each tagged 1, 2 and
 * 3 so that onResponse can tell the replies apart. A load reply replaces the list, a delete reply
 * removes the remembered position, and an add reply only reports back. The view reads the list
 * through getUsers. Replies with a status other than 1, or ones that arrive after the view has
 * gone, change nothing.
 */
package com.zalvobex.jolimark_invoice.activity.setting.print.printsettings;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.UserPrintInfo;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class BindUserPresenter extends BasePresenter<BindUserContract.BindUserView,
        BindUserContract.BindUserStore> {
    private ArrayList<UserPrintInfo.UserInfo> users = new ArrayList<>();
    /**
     * Position of the pending delete, read when the tag 2 result arrives. A second delete before
     * that reply overwrites it.
     */
    int selectedIndex;

    public BindUserPresenter(Context context) {
        super(context);

    }

    /**
     * An entry with IsAdmin 1 is refused with a toast and no request is sent. Any other entry has
     * its position remembered before the request goes out.
     */
    public void deleteUser(int position) {
        UserPrintInfo.UserInfo userInfo = users.get(position);
        if (userInfo.IsAdmin == 1) {
            AppUtils.showToast(getContext(), "管理员不允许删除");
            return;
        }
        selectedIndex = position;
        deleteBindUser(userInfo.UserId, userInfo.BindType);
    }

    public void deleteBindUser(int userId, int bindType) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("BindId", userId);
        params.put("BindType", bindType);
        params.put("PrinterCode", getSn());
        postRequest("/prt/device/delBindUser", params, 2);
    }

    @Override
    public void onResponse(int tag, int status, String data) {
        if (getView() == null) {
            return;
        }
        if (status != 1) {
            return;
        }
        if (1 == tag) {
            // A load replaces the whole list rather than merging. BindUsers must be non-null,
            // because addAll is given it directly.
            UserPrintInfo userPrintInfo = YMApp.gson.fromJson(data, UserPrintInfo.class);
            users.clear();
            users.addAll(userPrintInfo.BindUsers);
            getView().showUserList();
        } else if (tag == 2) {
            // Removal is by position, so the list must not change between the request and the
            // reply. For example, selectedIndex 2 removes the third entry.
            users.remove(selectedIndex);
            getView().showBindResult(tag);
        } else if (tag == 3) {
            // An add only reports tag 3. The local list keeps its old entries until the next load.
            getView().showBindResult(tag);
        }

    }

    @Override
    public void attachView(BindUserContract.BindUserView view) {
        super.attachView(view);
        // Each attach replaces the store with a new BindUserStoreImpl.
        model = new BindUserStoreImpl();
    }

    public void addBindUser(String account, String alias) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("Account", account);
        params.put("UserAlias", alias);
        params.put("PrinterCode", getSn());
        postRequest("/prt/device/addBindUser", params, 3);
    }

    public ArrayList<UserPrintInfo.UserInfo> getUsers() {
        // Returns the field itself, not a copy, so the view sees the changes that later replies
        // make.
        return users;
    }

    public void loadBindUsers() {
        HashMap<String, Object> getParams = new HashMap<>(3);
        // One request for page 1 with up to 200 entries. Users beyond the first 200 are not
        // loaded.
        getParams.put("PageSize", 200);
        getParams.put("PageIndex", 1);
        getParams.put("PrinterCode", getSn());
        getRequest("/prt/device/getBindUsers", getParams, 1, true);
    }
}
