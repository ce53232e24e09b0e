/*
 * Fetches a batch of electronic invoices and prints them. requestInvoices sends one lookup
 * (request 2) per JSON string and counts the outstanding replies in pendingLookups. When the last
 * reply arrives, the view gets onInvoicesLoaded, or a new app token is fetched (request 1) if that
 * reply's errcode is 40001. printInvoices then sends the collected PDF URLs either to the printer
 * over TCP or to the server as request 3. attachView must run first, because it creates the model.
 */
package com.zalvobex.jolimark_invoice.activity.print.cloud;

import android.content.Context;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.bean.WXFPInfo;
import com.zalvobex.jolimark_invoice.server.http.HttpRequest;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DianPiaoPresenter extends BasePresenter<WxContract.DianPiaoView, WxContract.WxTokenStore> {

    /**
     * Successful lookups are added here in the order they arrive. Nothing in this class clears the
     * list, so a second requestInvoices call adds to the earlier results.
     */
    private List<WXFPInfo> invoices = new ArrayList<>();
    public DianPiaoPresenter(Context context) {
        super(context);
    }


    /**
     * Number of replies still awaited from the current batch. It is set to the array length before
     * sending, and both onSuccess and onFailure decrement it for request 2.
     */
    private int pendingLookups = 0;
    /**
     * Reads the token from model, so the model must already exist. A null body sends nothing and
     * leaves pendingLookups unchanged.
     */
    private void requestInvoiceInfo(String body) {
        if (body == null) {
            return;
        }
        HttpRequest req = new HttpRequest(
                2,
                AppUtils.url("https://api.weixin.qq.com/card/invoice/reimburse/getinvoiceinfo?access_token=" + model.getToken()),
                body
        );
        req.setBaseUrl("");

        sendRequest(req,this);
    }
    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void onResponse(int requestCode, int status, String data) {
        if (getView() == null) {
            return;
        }
        // Status 1 on the print submission (request 3) is reported to the view as
        // onPrintSubmitted.
        if (status == 1 && requestCode == 3) {
            getView().onPrintSubmitted();
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, String message, HttpRequest req) {
        if (getView() == null) {
            return;
        }
        // A request 1 failure ends loading at once. A request 2 failure ends it only if it is the
        // last reply: with 3 lookups and one failure, the counter goes from 3 to 2 and the dialog
        // stays up.
        switch (requestCode) {
            case 1:
                getView().dismissLoading();
                AppUtils.showToast(getContext(), "请求网络失败");
                break;
            case 2:
                pendingLookups--;
                if (pendingLookups != 0) {
                    return;
                }
                getView().dismissLoading();
                AppUtils.showToast(getContext(), "请求失败");
                break;
            default:
                super.onFailure(requestCode, errorCode, message, req);
                break;
        }
    }

    @Override
    public void onSuccess(int requestCode, JSONObject response, HttpRequest req) {
        if (getView() == null) {
            return;
        }
        if (requestCode == 1) {
            // Status 1 carries access_token and ticket under data, and both are saved before the
            // view is told. Any other status shows the data string as a toast.
            int status = response.optInt("status");
            if (status == 1) {
                JSONObject data = response.optJSONObject("data");
                String token = data.optString("access_token");
                String ticket = data.optString("ticket");
                model.saveToken(token, ticket);
                getView().onTokenReady();
            } else {
                getView().dismissLoading();
                AppUtils.showToast(getContext(), response.optString("data"));
            }

        } else if (requestCode == 2) {

            // The counter is decremented before parsing, so every reply counts toward the batch
            // whatever its errcode.
            pendingLookups--;
            WXFPInfo invoice = YMApp.gson.fromJson(response.toString(), WXFPInfo.class);
            if (invoice.getErrcode() == 0) {
                invoices.add(invoice);
            }
            // Only the reply that brings the counter to zero is checked for 40001. An earlier
            // reply with that code is just left out of invoices.
            if (pendingLookups == 0) {
                if (invoice.getErrcode() == 40001) {
                    requestAppToken();
                } else {
                    getView().dismissLoading();
                    getView().onInvoicesLoaded();
                }

            }

        } else {
            super.onSuccess(requestCode, response, req);
        }

    }

    @Override
    public void attachView(WxContract.DianPiaoView view) {
        super.attachView(view);
        model = new WxCardSigner();

    }


    @Override
    protected void handleTcpData(TcpDataInfo dataInfo) {
        super.handleTcpData(dataInfo);

        if (getView() == null) {
            return;
        }
        if (9201 == dataInfo.cmd && dataInfo.status == 0) {
            //业务处理
            int res = dataInfo.data.error;
            getView().showError(res);


        }
    }

    /**
     * Expects a JSON array of strings, each sent as one lookup body. The counter is set before the
     * loop, so replies are counted against the full total. An empty array sends nothing, and
     * unparsable input is only logged after showProgress.
     */
    public void requestInvoices(String array) {
        if (array == null) {
            return;
        }
        try {
            getView().showProgress();


            JSONArray jsonArray = new JSONArray(array);
            pendingLookups = jsonArray.length();

            for (int i = 0; i < jsonArray.length(); i++) {
                String s = jsonArray.optString(i);
                requestInvoiceInfo(s);
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Sent as request 3; its outcome comes back through onResponse.
     */
    public void submitPrint(String array) {
        HashMap<String, Object> paramsMap = new HashMap<>(2);
        paramsMap.put("InvoiceList", array);
        paramsMap.put("PrinterCode", getSn());
        postRequest("/prt/user/invoicePrint", paramsMap, 3);

    }

    public List<WXFPInfo> getInvoices() {
        return invoices;
    }

    public void requestAppToken() {
        requestNoParams("/prt/sys/GetAppIdToken", 1, true);
    }

    /**
     * Does nothing until at least one invoice has loaded. Login types 1 and 4 send a URL-list job
     * over TCP. Other types post objects with title and PrintUr keys through submitPrint, and an
     * object that fails to build is skipped.
     */
    public void printInvoices() {
        if (invoices.size() == 0) {
            return;
        }
        if (getLoginType() == 1 || getLoginType() == 4) {
            List<String> list = new ArrayList<>();
            for (WXFPInfo info : invoices) {
                list.add(info.getUser_info().getPdf_url());
            }
            String command = PrintCommandBuilder.buildPrintUrlListJob(getSnFromCache(), 1, 1, 1, 1, 0, list);
            connectTcpDirect(command);
        } else {
            JSONArray array = new JSONArray();
            for (WXFPInfo info : invoices) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("title", info.getPayee());
                    object.put("PrintUr", info.getUser_info().getPdf_url());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            submitPrint(array.toString());
        }


    }

}
