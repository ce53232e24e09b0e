/*
 * Callback through which each file handler reports a served or missed request.
 */
package com.zalvobex.jolimark_invoice.server.File;

public interface DownloadListener {
    void onDownloadSuccess(String filePath);

    void onDownloadFailure(String filePath);
}
