package com.zalvobex.jolimark_invoice.server.File;

import android.app.IntentService;
import android.content.Intent;
import android.os.IBinder;

import com.yanzhenjie.b.d_2;
import com.yanzhenjie.b.j;
import com.yanzhenjie.b.m;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;

import java.io.File;

public class UploadService extends IntentService {

    boolean uploading = false;

    public UploadService() {
        super("apkupload");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String filePath = intent.getStringExtra("filePath");

        String downloadPath = intent.getStringExtra("savePath");

        if (!uploading) {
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
        j.a(this);
    }

    private void startDownload(String filePath, String downloadPath) {
        try {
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
        uploading = true;
        com.yanzhenjie.b.e.b downloadRequest = new com.yanzhenjie.b.e.b(
                filePath,
                m.GET,
                downloadPath,
                true, true);
        com.yanzhenjie.b.e.e.INSTANCE.a(0, downloadRequest, new com.yanzhenjie.b.e.d() {
            @Override
            public void a(int what, boolean isCanceled, long rangeSize, d_2 responseHeaders, long allCount) {
            }

            @Override
            public void a(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void a(int what, String filePath) {
                AppUtils.logDebug("APK下载完成");
                TcpDataInfo data = new TcpDataInfo(TcpDataInfo.TCP.APP_UPDATE);
                data.token = filePath;
                org.greenrobot.eventbus.EventBus.getDefault().post(data);
                uploading = false;
            }

            @Override
            public void a(int what, Exception exception) {
                super.a(what, exception);
                AppUtils.logDebug("APK下载失败");
                uploading = false;
            }

            @Override
            public void a(int what) {
                super.a(what);
                uploading = false;
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
