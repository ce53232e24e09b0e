/*
 * IntentService that fetches the file at the filePath extra into the savePath directory with
 * NoHttp. It announces the saved path on the default EventBus as an APP_UPDATE TcpDataInfo. A file
 * of the same name already in that directory is announced at once, and nothing is fetched.
 * onHandleIntent skips the download while the downloading flag is set, which happens from just
 * before a request until the finish, error or cancel callback.
 */
package com.zalvobex.jolimark_invoice.server.File;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.download.SimpleDownloadListener;
import com.yanzhenjie.nohttp.download.SyncDownloadExecutor;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;

import java.io.File;

public class UploadService extends IntentService {

    /**
     * Set in startDownload before the request and cleared by the listener callbacks.
     */
    boolean downloading = false;

    public UploadService() {
        super("apkupload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filePath = intent.getStringExtra("filePath");

        String downloadPath = intent.getStringExtra("savePath");

        if (!downloading) {
            startDownload(filePath, downloadPath);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialised here so NoHttp is ready before the first intent reaches startDownload.
        NoHttp.initialize(this);
    }

    private void startDownload(String filePath, String downloadPath) {
        // Any exception in this existence check, such as one from a null extra, is swallowed, and
        // the download goes ahead.
        try {
            // The local name is the text after the last separator, so a filePath ending in
            // /app/update.apk looks for update.apk inside downloadPath.
            String downloadName = filePath.substring(
                    filePath.lastIndexOf(File.separator) + 1,
                    filePath.length());
            File file = new File(downloadPath, downloadName);
            if (file.exists()) {
                TcpDataInfo data = new TcpDataInfo(TcpDataInfo.TCP.APP_UPDATE);
                data.token = file.getAbsolutePath();
                org.greenrobot.eventbus.EventBus.getDefault().post(data);
                return;
            }
        } catch (Exception e) {
        }
        downloading = true;
        DownloadRequest downloadRequest = new DownloadRequest(
                filePath,
                RequestMethod.GET,
                downloadPath,
                true, true);
        // Only onFinish posts a result; error and cancel just clear the flag, so EventBus
        // subscribers hear nothing for them.
        SyncDownloadExecutor.INSTANCE.execute(0, downloadRequest, new SimpleDownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {
            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                AppUtils.logDebug("APK下载完成");
                TcpDataInfo data = new TcpDataInfo(TcpDataInfo.TCP.APP_UPDATE);
                // Posts the path given to onFinish, matching what the existing-file branch sends.
                data.token = filePath;
                org.greenrobot.eventbus.EventBus.getDefault().post(data);
                downloading = false;
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                super.onDownloadError(what, exception);
                AppUtils.logDebug("APK下载失败");
                downloading = false;
            }

            @Override
            public void onCancel(int what) {
                super.onCancel(what);
                downloading = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
