package com.yanzhenjie.b;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Stand-in for NoHttp's entry point (com.yanzhenjie.nohttp.NoHttp, shipped obfuscated as
 * com.yanzhenjie.b.j), which no registry serves. a(Context) initialises it; the transfers are
 * handed on to OkHttp 3 through the one client kept here.
 */
public final class j {
    private static OkHttpClient client;

    private j() {
    }

    /** NoHttp.initialize: builds the shared client (OkHttp needs no context). */
    public static synchronized void a(Context ctx) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    /** The shared client; built on first use when a(Context) was not called. */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
