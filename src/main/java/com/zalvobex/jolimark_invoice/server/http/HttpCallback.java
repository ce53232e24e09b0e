/*
 * Callback contract for an HTTP request: progress sizes, a JSON success body, or failure codes and
 * message.
 */
package com.zalvobex.jolimark_invoice.server.http;

import org.json.JSONObject;

public interface HttpCallback {
    void onProgress(int code, long maxSize, long currentSize, HttpRequest req);

    void onSuccess(int code, JSONObject body, HttpRequest req);

    void onFailure(int code, int httpCode, String message, HttpRequest req);
}
