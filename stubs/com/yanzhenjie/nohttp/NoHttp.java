package com.yanzhenjie.nohttp;

import android.content.Context;

import okhttp3.OkHttpClient;

/**
 * Stand-in for NoHttp's entry point (com.yanzhenjie.nohttp.NoHttp), which no registry serves.
 * initialize(Context) sets it up; the transfers are handed on to OkHttp 3 through the one client
 * kept here.
 */
public final class NoHttp {
    private static OkHttpClient client;

    private NoHttp() {
    }

    /** Builds the shared client (OkHttp needs no context). */
    public static synchronized void initialize(Context ctx) {
        if (client == null) {
            client = new OkHttpClient();
        }
    }

    /** The shared client; built on first use when initialize(Context) was not called. */
    public static synchronized OkHttpClient client() {
        if (client == null) {
            client = new OkHttpClient();
        }
        return client;
    }
}
