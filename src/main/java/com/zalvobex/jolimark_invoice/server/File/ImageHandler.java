/*
 * Serves a file from the image directory over HTTP. The filename query parameter is appended to
 * StorageHelper.getImageDir(), and the file is streamed as image/png only when it exists and
 * isInside places it below that directory. Otherwise the response is a 404. The DownloadListener
 * receives the full joined path for each outcome.
 */
package com.zalvobex.jolimark_invoice.server.File;

import com.zalvobex.jolimark_invoice.util.StorageHelper;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.protocol.HttpContext;

public class ImageHandler implements com.yanzhenjie.andserver.RequestHandler {
    private DownloadListener listener;

    public ImageHandler(DownloadListener listener) {
        this.listener = listener;
    }

    @Override
    public void handle(HttpRequest httpRequest, HttpResponse httpResponse, HttpContext httpContext) throws IOException {
        Map<String, String> params = com.yanzhenjie.andserver.util.HttpRequestParser.parse(httpRequest);
        String fileName = params.get("filename");
        String baseDir = StorageHelper.getImageDir();
        // A missing parameter is joined as the text null, and a request only passes isInside when
        // getImageDir ends with a separator.
        String filePath = baseDir + fileName;

        AppUtils.logDebug("AndServerDownloadIMGHandler---------------------------" + filePath);
        File file = new File(filePath);
        if (file.exists() && isInside(baseDir, file)) {
            httpResponse.setStatusCode(HttpStatus.SC_OK);
            // The size is read once, so the length header and the entity length agree.
            long len = file.length();
            httpResponse.setHeader("ContentLength", Long.toString(len));
            httpResponse.setHeader("Content-Type", "image/png");
            FileInputStream inputStream = new FileInputStream(file);
            httpResponse.setEntity(new InputStreamEntity(inputStream, len));
            listener.onDownloadSuccess(filePath);
        } else {
            httpResponse.setStatusCode(HttpStatus.SC_NOT_FOUND);
            listener.onDownloadFailure(filePath);
        }
    }

    /**
     * Canonical paths resolve .. and links, and the base gets a trailing separator. With base
     * /data/img, /data/img/a.png passes, while /data/imgs/a.png and /data/img/../a.png fail. An
     * empty base means the working directory, and an IOException is treated as outside.
     */
    private static boolean isInside(String baseDir, File file) {
        try {
            String base = new File(baseDir.isEmpty() ? "." : baseDir).getCanonicalPath();
            String path = file.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
}
