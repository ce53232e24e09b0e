package com.yanzhenjie.b.e;

import com.yanzhenjie.b.m;

/**
 * Stand-in for NoHttp's DownloadRequest (com.yanzhenjie.nohttp.download.DownloadRequest,
 * obfuscated as com.yanzhenjie.b.e.b): a file to fetch from url into folder, under the last
 * segment of the URL's path. isRange resumes a partial download; isDeleteOld fetches again over
 * a file already there instead of taking it as done.
 */
public class b {
    final String url;
    final m method;
    final String folder;
    final boolean range;
    final boolean deleteOld;

    public b(String url, m method, String fileFolder, boolean isRange, boolean isDeleteOld) {
        this.url = url;
        this.method = method;
        this.folder = fileFolder;
        this.range = isRange;
        this.deleteOld = isDeleteOld;
    }

    String fileName() {
        String path = url;
        int q = path.indexOf('?');
        if (q >= 0) path = path.substring(0, q);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.isEmpty() ? "download" : name;
    }
}
