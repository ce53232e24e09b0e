/*
 * Runs the download on the calling thread; onCancel is never called, as nothing here can cancel a
 * request, unlike NoHttp, where a cancelled download ends in onCancel.
 */
package com.yanzhenjie.nohttp.download;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Stand-in for NoHttp's SyncDownloadExecutor (com.yanzhenjie.nohttp.download.SyncDownloadExecutor):
 * runs a download on the calling thread, handing the transfer on to OkHttp 3. Bytes go to "name.nohttp" beside the target and are renamed when
 * complete, so a later request with isRange continues from them with a Range header.
 */
public enum SyncDownloadExecutor {
    INSTANCE;

    public void execute(int what, DownloadRequest request, SimpleDownloadListener listener) {
        File folder = new File(request.folder);
        File target = new File(folder, request.fileName());
        File temp = new File(folder, request.fileName() + ".nohttp");
        try {
            if (!folder.isDirectory() && !folder.mkdirs()) {
                throw new IOException("cannot create " + folder);
            }
            if (target.exists()) {
                if (!request.deleteOld) {
                    listener.onFinish(what, target.getAbsolutePath());
                    return;
                }
                target.delete();
            }
            long range = request.range && temp.exists() ? temp.length() : 0;
            Request.Builder builder = new Request.Builder().url(request.url).method(request.method.name(), null);
            if (range > 0) {
                builder.header("Range", "bytes=" + range + "-");
            }
            try (Response response = NoHttp.client().newCall(builder.build()).execute()) {
                if (!response.isSuccessful()) {
                    throw new IOException("HTTP " + response.code() + " " + request.url);
                }
                if (response.code() != 206) {
                    range = 0; // the server sent the whole file
                }
                ResponseBody body = response.body();
                long length = body.contentLength();
                long allCount = length < 0 ? 0 : length + range;
                listener.onStart(what, range > 0, range, new Headers(response.headers()), allCount);
                long count = range;
                long start = System.currentTimeMillis();
                int lastProgress = -1;
                try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(temp, range > 0)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        count += n;
                        int progress = allCount > 0 ? (int) (count * 100 / allCount) : 0;
                        if (progress != lastProgress) {
                            lastProgress = progress;
                            long millis = Math.max(1, System.currentTimeMillis() - start);
                            listener.onProgress(what, progress, count, (count - range) * 1000 / millis);
                        }
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot rename " + temp + " to " + target);
            }
            listener.onFinish(what, target.getAbsolutePath());
        } catch (Exception ex) {
            listener.onDownloadError(what, ex);
        }
    }
}
