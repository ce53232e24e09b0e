/*
 * Wraps an OkHttp cookie and returns the override cookie when one is set, falling back to the
 * cookie given to the constructor.
 */
package com.zalvobex.jolimark_invoice.server.cookie;

import java.io.Serializable;

import okhttp3.Cookie;

public class CookieWrapper implements Serializable {
    private final transient Cookie cookie;
    private transient Cookie overrideCookie;

    public CookieWrapper(Cookie cookie) {
        this.cookie = cookie;
    }

    public Cookie getCookie() {
        Cookie bestCookie = cookie;
        if (overrideCookie != null) {
            bestCookie = overrideCookie;
        }
        return bestCookie;
    }
}
