package com.yanzhenjie.b.e;

import com.yanzhenjie.b.d_2;

/**
 * Stand-in for NoHttp's SimpleDownloadListener (com.yanzhenjie.nohttp.download.
 * SimpleDownloadListener, obfuscated as com.yanzhenjie.b.e.d): the callbacks of one download, each
 * empty until overridden. The executor calls them on its own thread.
 */
public class d {
    /** onStart: isResume when a partial file is continued from rangeSize; allCount is 0 when unknown. */
    public void a(int what, boolean isResume, long rangeSize, d_2 responseHeaders, long allCount) {
    }

    /** onProgress: progress in percent, fileCount bytes so far, speed in bytes per second. */
    public void a(int what, int progress, long fileCount, long speed) {
    }

    /** onFinish: the absolute path of the downloaded file. */
    public void a(int what, String filePath) {
    }

    /** onDownloadError. */
    public void a(int what, Exception exception) {
    }

    /** onCancel. */
    public void a(int what) {
    }
}
