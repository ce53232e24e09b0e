/*
 * Describes one HTTP call for HttpClient: code identifies it to the callbacks, path is appended to
 * baseUrl, and params become a query string for GET or a form or multipart body for POST, unless a
 * JSON body was given. HttpClient uses buildQueryUrl for GET, getUrl with buildBody for POST, and
 * tags the call with getTag.
 */
package com.zalvobex.jolimark_invoice.server.http;

import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class HttpRequest {
    private int code;
    private String path;
    private Object tag; // 用于和业务方向建立关联。

    private HttpMethod method = HttpMethod.GET;
    private int retryCount = 3;
    private boolean retryable = true;
    /**
     * AppUtils.url swaps scheme and host for http and the "jolimark.host" property when it is set;
     * setBaseUrl replaces the whole value.
     */
    private String baseUrl = AppUtils.url("http://app.example:6565");
    private Map<String, Object> params;
    private String jsonBody = null;

    public HttpRequest(int code, String path, Map<String, Object> params, HttpRequest.HttpMethod method) {
        this.params = params;
        this.code = code;
        this.path = path;
        // HttpClient treats every method but POST as GET, so a null method also sends a GET.
        this.method = method;
    }

    /**
     * 以POST方式提交json数据
     *
     * @param jsonBody json数据
     */
    public HttpRequest(int code, String path, String jsonBody) {
        this.code = code;
        this.path = path;
        // params stays null here, so jsonBody must be non-empty, because only then does buildBody
        // skip the params loop.
        this.method = HttpMethod.POST;
        this.jsonBody = jsonBody;
    }

    public RequestBody buildBody() {
        if (!TextUtils.isEmpty(jsonBody)){
            return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody);
        }
        // Both builders are filled in parallel, since only the end of the loop shows whether a
        // file appeared. {name=a, img=File} gives multipart; {name=a} gives form "name=a".
        FormBody.Builder builder = new FormBody.Builder();
        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        StringBuilder sb = new StringBuilder();
        multipartBody.setType(MultipartBody.FORM);
        boolean hasFile = false; // 说明需要附带文件
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value instanceof File) {
                File file = (File) value;
                multipartBody.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                hasFile = true;
                sb.append(key + "=" + file.getAbsolutePath() + "&");
            } else if (value instanceof List) {
                // Every element of a List value is taken as a File.
                List<File> fls = (List<File>) value;
                for (File file : fls) {
                    multipartBody.addFormDataPart(key, file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    sb.append(key + "=" + file.getAbsolutePath() + "&");
                }
                hasFile = true;
            } else {
                multipartBody.addFormDataPart(key, String.valueOf(value));
                builder.add(key, String.valueOf(value));
                sb.append(key + "=" + value + "&");
            }
        }
        // Logs file paths, not contents; the text keeps a trailing '&'.
        AppUtils.log("POST提交>>>" + getUrl() + "?" + sb.toString());
        if (hasFile) return multipartBody.build();
        else return builder.build();
    }

    /**
     * HttpClient.cancel matches this tag with equals.
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Values are appended unencoded in keySet order: {a=1, b=x} gives getUrl() + "?a=1&b=x", an
     * empty map gives a URL ending in "?", and a null value appears as "null".
     */
    public String buildQueryUrl() {
        if (params == null) return getUrl();

        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            sb.append(key).append("=").append(value).append("&");
        }

        String queryString = sb.toString();
        if (queryString.length() != 0)
            queryString = queryString.substring(0, queryString.length() - 1);

        return getUrl() + "?" + queryString;
    }

    public String getUrl() {
        // A plain join, so path needs its leading "/", e.g. "/prt/..." for HttpClient's token
        // check.
        return baseUrl + path;
    }

    public HttpMethod getMethod() {
        return method;
    }

    public int getCode() {
        return code;
    }

    public Object getTag() {
        return tag;
    }

    public enum HttpMethod {
        POST, GET
    }
}
