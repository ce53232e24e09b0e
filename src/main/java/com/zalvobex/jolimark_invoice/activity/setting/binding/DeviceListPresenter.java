/*
 * Keeps the cached list of users bound to the printer and sends the two requests behind the
 * binding screen. loadBindList sends request code 1, and onResponse adds the parsed devices to the
 * list before telling the view. unbindDevice looks up a position in that same list and sends
 * request code 2, and the view is told when it completes. The list changes only when onResponse
 * adds entries or removeDevice is called, so view positions stay valid only while both sides hold
 * the same entries.
 */
package com.zalvobex.jolimark_invoice.activity.setting.binding;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.WXUserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceListPresenter  extends BasePresenter<BindContract.BindView, BindContract.BindStore> {
    /** 已经绑定的用户列表 */
    private List<WXUserInfo.DevicesBean> devices = new ArrayList<>();

    public DeviceListPresenter(Context context) {
        super(context);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * 从已绑定的缓存列表中删除用户
     *
     * @param position 删除的位置
     */
    public void removeDevice(int position) {
        // Removes by index, so the entries after the removed one shift down by one, and a stale
        // position points at a different user.
        devices.remove(position);
    }

    @Override
    public void onResponse(int requestCode, int status, String jsonData) {
        if (getView() == null) {
            return;
        }
        // Responses are used only when status is 1; request code 1 is the list load, 2 the
        // unbind.
        if (status == 1) {
            if (requestCode == 1) {
                WXUserInfo userInfoBean = YMApp.gson.fromJson(jsonData, WXUserInfo.class);
                // When the parse yields null, the view gets no callback at all.
                if (userInfoBean != null) {
                    // Entries are added to whatever the list already holds; nothing here clears it
                    // first.
                    devices.addAll(userInfoBean.getDevices());
                    getView().onListLoaded(requestCode);
                }
            } else if (requestCode == 2) {
                getView().onUnbindFinished(requestCode);
            }
        }
    }

    @Override
    public void attachView(BindContract.BindView view) {
        super.attachView(view);
        model = new BindModel();
    }

    /**
     * 发送请求解除选中用户与打印机的绑定
     *
     * @param position 选中用户的位置
     */
    public void unbindDevice(int position) {
        // The position indexes the cached list; an index outside it throws
        // IndexOutOfBoundsException before any request is sent.
        WXUserInfo.DevicesBean device = devices.get(position);
        HashMap<String, Object> params = new HashMap<>(2);
        params.put("OpenId", device.getOpenId());
        params.put("PrinterCode", getSn());
        // Request code 2 routes the reply to onUnbindFinished in onResponse.
        getRequest("/prt/user/homeWorkUnBind", params, 2, true);
    }

    /**
     * 获取已绑定的列表
     */
    public List<WXUserInfo.DevicesBean> getDevices() {
        return devices;
    }

    /**
     * 发送请求获取已绑定的微信用户列表
     */
    public void loadBindList() {
        HashMap<String, Object> params = new HashMap<>(3);
        // Only page 1 with a size of 200 is requested; no later page is fetched.
        params.put("PageSize", 200);
        params.put("PageIndex", 1);
        params.put("PrinterCode", getSn());
        getRequest("/prt/user/getHwkBindList", params, 1, true);
    }
}
