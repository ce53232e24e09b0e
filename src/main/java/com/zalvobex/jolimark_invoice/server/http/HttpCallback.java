package com.zalvobex.jolimark_invoice.server.http;

import org.json.JSONObject;

public interface HttpCallback {
    void onProgress(int progress, long maxSize, long currentSize, HttpRequest2 req);

    void onSuccess(int code, JSONObject body, HttpRequest2 req);

    void onFailure(int code, int httpCode, String message, HttpRequest2 req);
}
