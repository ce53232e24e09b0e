/*
 * Listener for a task that reports integer progress and signals when it finishes.
 */
package com.zalvobex.jolimark_invoice.util;

public interface TaskCallback {
    void onProgress(int progress);
    void onFinished();
}
