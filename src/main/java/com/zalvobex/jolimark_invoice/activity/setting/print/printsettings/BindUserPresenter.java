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
    /**
     * getUsers returns this same list, so the view sees the clear, addAll and remove made below.
     */
    private ArrayList<UserPrintInfo.UserInfo> users = new ArrayList<>();
    /**
     * Position of the pending delete, read when the type 2 result arrives. A second delete before
     * that reply overwrites it.
     */
    int selectedIndex;

    public BindUserPresenter(Context context) {
        super(context);

    }

    public void deleteUser(int position) {
        UserPrintInfo.UserInfo userInfo = users.get(position);
        // Entries with IsAdmin == 1 are never sent for deletion. A toast is shown instead.
        if (userInfo.IsAdmin == 1) {
            AppUtils.showToast(getContext(), "管理员不允许删除");
            return;
        }
        selectedIndex = position;
        deleteBindUser(userInfo.UserId, userInfo.BindType);
    }

    public void deleteBindUser(int userId, int type) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("BindId", userId);
        params.put("BindType", type);
        params.put("PrinterCode", getSn());
        postRequest("/prt/device/delBindUser", params, 2);
    }

    @Override
    public void onResponse(int type, int requestCode, String msg) {
        if (getView() == null) {
            return;
        }
        if (requestCode != 1) {
            return;
        }
        if (1 == type) {
            UserPrintInfo userPrintInfo = YMApp.gson.fromJson(msg, UserPrintInfo.class);
            users.clear();
            // The whole list is replaced. BindUsers must be non-null, because addAll throws on
            // null.
            users.addAll(userPrintInfo.BindUsers);
            getView().showUserList();
        } else if (type == 2) {
            // Removes by the saved index, so the list must not change between deleteUser and this
            // result.
            users.remove(selectedIndex);
            getView().showBindResult(type);
        } else if (type == 3) {
            getView().showBindResult(type);
        }

    }

    @Override
    public void attachView(BindUserContract.BindUserView BindUserView) {
        super.attachView(BindUserView);
        model = new BindUserStoreImpl();
    }

    public void addBindUser(String userId, String name) {
        HashMap<String, Object> params = new HashMap<>(3);
        params.put("Account", userId);
        params.put("UserAlias", name);
        params.put("PrinterCode", getSn());
        postRequest("/prt/device/addBindUser", params, 3);
    }

    public ArrayList<UserPrintInfo.UserInfo> getUsers() {
        return users;
    }

    public void loadBindUsers() {
        HashMap<String, Object> getParams = new HashMap<>(3);
        // Loads one page of at most 200 bindings. Any beyond that are not fetched.
        getParams.put("PageSize", 200);
        getParams.put("PageIndex", 1);
        getParams.put("PrinterCode", getSn());
        getRequest("/prt/device/getBindUsers", getParams, 1, true);
    }
}
