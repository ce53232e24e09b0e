package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.RequestMethod;

/**
 * Stand-in for NoHttp's DownloadRequest (com.yanzhenjie.nohttp.download.DownloadRequest): a file
 * to fetch from url into folder, under the last segment of the URL's path. isRange resumes a partial download; isDeleteOld fetches again over
 * a file already there instead of taking it as done.
 */
public class DownloadRequest {
    final String url;
    final RequestMethod method;
    final String folder;
    final boolean range;
    final boolean deleteOld;

    public DownloadRequest(String url, RequestMethod method, String fileFolder, boolean isRange, boolean isDeleteOld) {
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
