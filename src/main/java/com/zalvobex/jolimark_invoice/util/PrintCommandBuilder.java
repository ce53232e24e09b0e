/*
 * Builds the JSON strings sent to a printer; each has a token, a numeric cmd and a data value.
 * Most builders fill an org.json JSONObject. The network, connect, token and search builders
 * instead set fields on UdpDataInfo and serialize it with the shared YMApp.gson. Commands with no
 * payload send a fixed placeholder string as data. The print-job builders all use cmd 1201 and
 * nest a job id, a url array and print settings in data; they differ in the fixed type value and
 * the extra fields they add.
 */
package com.zalvobex.jolimark_invoice.util;

import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.bean.UdpDataInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrintCommandBuilder {
    /**
     * No-payload status request; data is the empty string.
     */
    public static String buildStatusRequest(String token) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1110);
            jsonObject.put("data", "");
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Generic command for any cmd number, with "--" as data. The JSON is also written to the debug
     * log before it is returned.
     */
    public static String buildCommand(String token, int cmd) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", cmd);
            jsonObject.put("data", "--");
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }
        AppUtils.logDebug(jsonObject.toString());
        return jsonObject.toString();
    }

    /**
     * The job id is the first four characters of the stored password followed by the current time
     * in milliseconds. For example, a password starting "ab12" at clock value 5000 gives
     * "ab125000". A password shorter than four characters makes substring throw. The single url
     * goes into a one-element array, and type is fixed at 2.
     */
    public static String buildPrintUrlJob(String token, int copies, int level, int size, int mode, int side, String url) {
        String id = YMApp.getPassword().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1201);
            JSONObject data = new JSONObject();
            data.put("id", id);
            JSONArray urlArray = new JSONArray();
            urlArray.put(url);
            data.put("url", urlArray);
            data.put("copies", copies);
            data.put("mode", mode);
            data.put("type", 2);
            data.put("level", level);
            data.put("size", size);
            data.put("side", side);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Keeps list order in the url array, and an empty list sends an empty array. Type is fixed at
     * 0, with the same id scheme as buildPrintUrlJob.
     */
    public static String buildPrintUrlListJob(String token, int copies, int level, int size, int mode, int side, List<String> urls) {
        String id = YMApp.getPassword().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1201);
            JSONObject data = new JSONObject();
            data.put("id", id);
            JSONArray urlArray = new JSONArray();

            for (String url : urls) {
                urlArray.put(url);
            }

            data.put("url", urlArray);
            data.put("copies", copies);
            data.put("mode", mode);
            data.put("type", 0);
            data.put("level", level);
            data.put("size", size);
            data.put("side", side);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * The new name is sent nested as data.name, not as a plain string.
     */
    public static String buildSetNameCommand(String token, String name) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1106);
            JSONObject data = new JSONObject();
            data.put("name", name);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Carries url and mode in data with no job id, so the stored password is not read.
     */
    public static String buildUrlModeCommand(String token, String url, int mode) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1111);
            JSONObject data = new JSONObject();
            data.put("url", url);
            data.put("mode", mode);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Forces mode 1 and type 1, adds autoscale, and sends no side field.
     */
    public static String buildAutoScalePrintJob(String token, String url, int copies, int level, int size, int autoscale) {
        String id = YMApp.getPassword().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1201);
            JSONObject data = new JSONObject();
            data.put("id", id);
            JSONArray urlArray = new JSONArray();
            urlArray.put(url);
            data.put("url", urlArray);
            data.put("copies", copies);
            data.put("mode", 1);
            data.put("type", 1);
            data.put("level", level);
            data.put("size", size);
            data.put("autoscale", autoscale);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * url comes before token here, unlike the other builders. startPage and endPage are sent as
     * given, with no range check.
     */
    public static String buildPageRangePrintJob(String url, String token, int copies, int level, int size, int mode, int side, int autoscale, int startPage, int endPage) {
        String id = YMApp.getPassword().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1201);
            JSONObject data = new JSONObject();
            data.put("id", id);
            JSONArray urlArray = new JSONArray();
            urlArray.put(url);
            data.put("url", urlArray);
            data.put("copies", copies);
            data.put("mode", mode);
            // Same type as the list job, plus autoscale and the page bounds under the keys
            // start_page and end_page.
            data.put("type", 0);
            data.put("level", level);
            data.put("size", size);
            data.put("side", side);
            data.put("autoscale", autoscale);
            data.put("start_page", startPage);
            data.put("end_page", endPage);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * The address fields are assigned only when ipmode is 1. For any other ipmode the ip, gw, dns
     * and mask arguments are ignored.
     */
    public static String buildNetworkConfig(String token, String ip, String gw, String dns, String mask, int ipmode) {
        UdpDataInfo dataInfo = new UdpDataInfo();
        dataInfo.cmd = 1103;
        dataInfo.token = token;
        UdpDataInfo.DetailInfo detailInfo = new UdpDataInfo.DetailInfo();
        detailInfo.ipmode = ipmode;
        if (ipmode == 1) {
            detailInfo.ip = ip;
            detailInfo.gw = gw;
            detailInfo.dns = dns;
            detailInfo.mask = mask;
        }
        dataInfo.data = detailInfo;
        // Serialized by Gson, so the JSON keys come from the field names of UdpDataInfo and its
        // DetailInfo.
        return YMApp.gson.toJson(dataInfo);
    }

    /**
     * Same payload as buildPrintUrlListJob except that type is 1; urls are copied by index in list
     * order.
     */
    public static String buildPrintListJob(String token, ArrayList<String> urls, int copies, int level, int size, int mode, int side) {
        String id = YMApp.getPassword().substring(0, 4) + System.currentTimeMillis();

        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1201);
            JSONObject data = new JSONObject();
            data.put("id", id);
            JSONArray urlArray = new JSONArray();

            for (int i = 0; i < urls.size(); ++i) {
                urlArray.put(urls.get(i));
            }

            data.put("url", urlArray);
            data.put("copies", copies);
            data.put("mode", mode);
            data.put("type", 1);
            data.put("level", level);
            data.put("size", size);
            data.put("side", side);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Empty-string data, like the status request, under cmd 1112.
     */
    public static String buildResetCommand(String token) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1112);
            jsonObject.put("data", "");
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * The outer token is the usual message token; the new password is carried inside data as its
     * token.
     */
    public static String buildSetPasswordCommand(String token, String password) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1104);
            JSONObject data = new JSONObject();
            data.put("token", password);
            jsonObject.put("data", data);
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Connect request without a token. A null or empty password leaves data unset; otherwise the
     * password is wrapped in a DetailInfo.
     */
    public static String buildConnectCommand(String password) {
        UdpDataInfo dataInfo = new UdpDataInfo(0);
        dataInfo.cmd = 1101;
        if (!TextUtils.isEmpty(password)) {
            dataInfo.data = new UdpDataInfo.DetailInfo(password);
        }
        return YMApp.gson.toJson(dataInfo);
    }

    /**
     * Carries only the token at the top level and assigns no data.
     */
    public static String buildTokenCommand(String token) {
        UdpDataInfo dataInfo = new UdpDataInfo(0);
        dataInfo.cmd = 1107;
        dataInfo.token = token;
        return YMApp.gson.toJson(dataInfo);
    }

    /**
     * UDP discovery request (cmd 1100), broadcast to port 6000. A non-empty sn is carried in data
     * so that only that printer answers; null or empty asks every printer.
     */
    public static String buildSearchCommand(String sn) {
        UdpDataInfo dataInfo = new UdpDataInfo(0);
        dataInfo.cmd = 1100;
        if (!TextUtils.isEmpty(sn)) {
            dataInfo.data = new UdpDataInfo.DetailInfo();
            dataInfo.data.sn = sn;
        }
        return YMApp.gson.toJson(dataInfo);
    }

    /**
     * Query command whose data placeholder is a single "-".
     */
    public static String buildQueryCommand(String token) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("token", token);
            jsonObject.put("cmd", 1252);
            jsonObject.put("data", "-");
        } catch (JSONException e) {
            jsonObject = null;

            e.printStackTrace();
        }

        return jsonObject.toString();
    }
}
