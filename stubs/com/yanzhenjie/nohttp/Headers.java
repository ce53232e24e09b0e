package com.yanzhenjie.nohttp;

/**
 * Stand-in for NoHttp's Headers (com.yanzhenjie.nohttp.Headers): the response headers handed to a download listener's start callback, held as OkHttp's.
 */
public class Headers {
    public final okhttp3.Headers headers;

    public Headers(okhttp3.Headers headers) {
        this.headers = headers;
    }
}
