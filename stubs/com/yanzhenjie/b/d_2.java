package com.yanzhenjie.b;

/**
 * Stand-in for NoHttp's Headers (com.yanzhenjie.nohttp.Headers, obfuscated as com.yanzhenjie.b.d_2):
 * the response headers handed to a download listener's start callback, held as OkHttp's.
 */
public class d_2 {
    public final okhttp3.Headers headers;

    public d_2(okhttp3.Headers headers) {
        this.headers = headers;
    }
}
