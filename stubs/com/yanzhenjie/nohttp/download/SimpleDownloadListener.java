package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;

/**
 * Stand-in for NoHttp's SimpleDownloadListener (com.yanzhenjie.nohttp.download.
 * SimpleDownloadListener): the callbacks of one download, each empty until overridden. The
 * executor calls them on its own thread.
 */
public class SimpleDownloadListener {
    /** isResume when a partial file is continued from rangeSize; allCount is 0 when unknown. */
    public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
    }

    /** Progress in percent, fileCount bytes so far, speed in bytes per second. */
    public void onProgress(int what, int progress, long fileCount, long speed) {
    }

    /** The absolute path of the downloaded file. */
    public void onFinish(int what, String filePath) {
    }

    public void onDownloadError(int what, Exception exception) {
    }

    public void onCancel(int what) {
    }
}
