/*
 * Callback pair through which AirKissHelper reports native AirKiss messages.
 */
package com.zalvobex.jolimark_invoice.server.airkiss;

public interface AirKissCallback {
    void onResult(Object result);

    void onCode(int code);
}
