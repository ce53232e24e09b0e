/*
 * Android service that runs an embedded AndServer HTTP server with the image, pdf and card
 * handlers. It builds the server in onCreate and starts it on each onStartCommand. It is also the
 * handlers' DownloadListener and only logs their outcomes. On a server error it rebuilds and
 * restarts on the next port after a delay. The static URL builders read the same static port, so
 * links follow whichever port is current.
 */
package com.zalvobex.jolimark_invoice.server.File;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.yanzhenjie.andserver.AndServer;
import com.yanzhenjie.andserver.Server;
import com.yanzhenjie.nohttp.tools.NetUtils;
import com.zalvobex.jolimark_invoice.util.AppUtils;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class FTPService extends Service implements Server.Listener,DownloadListener {
    /**
     * Shared by the URL builders and the server; onCreate resets it, and each scheduled retry
     * raises it by one.
     */
    private static int port = 8080;
    private Server server;
    private ImageHandler imageHandler;
    private PdfHandler pdfHandler;
    private CardHandler cardHandler;
    private ScheduledThreadPoolExecutor scheduler;

    public static String imageUrl(String sn, String fileName) {
        return "http://" + NetUtils.getLocalIPAddress() + ":" + port + "/img" + "?filename=" + fileName;
    }

    public static String pdfUrl(String sn, String fileName) {
        return "http://" + NetUtils.getLocalIPAddress() + ":" + port + "/pdf" + "?filename=" + fileName;
    }

    public static String cardUrl(String sn, String fileName) {
        return "http://" + NetUtils.getLocalIPAddress() + ":" + port + "/card" + "?filename=" + fileName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static value outlives the service while the process lives, so without this reset a
        // recreated service would start on the last retried port.
        port = 8080;
        buildServer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The scheduler exists only after an error; shutting it down drops any retry still
        // waiting, before the server is stopped.
        if (scheduler != null) {
            scheduler.shutdownNow();
        }
        stopServer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServer();
        // START_STICKY asks Android to recreate a killed service, and onCreate then rebuilds on
        // 8080.
        return START_STICKY;
    }

    private void buildServer() {
        AndServer.Build builder = new AndServer.Build();
        builder.port(port)
                .timeout(10000).website(new com.yanzhenjie.andserver.website.AssetsWebsite(getAssets(), "web"));
        imageHandler = new ImageHandler(this);
        pdfHandler = new PdfHandler(this);
        cardHandler = new CardHandler(this);
        // These names match the /img, /pdf and /card paths produced by the URL builders.
        builder.registerHandler("img", imageHandler);
        builder.registerHandler("pdf", pdfHandler);
        builder.registerHandler("card", cardHandler);
        builder.listener(this);
        server = builder.build().createServer();
    }

    private void startServer() {
        if (server != null) {
            if (server.isRunning()) {
                AppUtils.logInfo("服务已经启动");
            } else {
                server.start();
            }
        }
    }

    private void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Override
    public void onStarted() {
        AppUtils.logInfo("onStarted");
    }

    @Override
    public void onError(Exception e) {
        AppUtils.logInfo("服务运行异常: " + port);
        e.printStackTrace();
        // Trace: a failure on 8080 schedules 8081, and so on until a failure on 8085 schedules
        // 8086. A failure on 8086 ends the retries, so ports 8080 to 8086 are tried.
        if (port > 8085) {
            return;
        }
        if (scheduler == null) {
            scheduler = new ScheduledThreadPoolExecutor(2);
        }
        // retry on the next port
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The port rises only when the delayed task runs, so URLs built during the
                // five-second wait still carry the failed port.
                port++;
                buildServer();
                startServer();
            }
        }, 5000, TimeUnit.MILLISECONDS);
    }

    @Override
    public void onStopped() {
        AppUtils.logInfo("服务onStopped");
    }

    @Override
    public void onDownloadSuccess(String appPath) {
        AppUtils.logDebug("下载成功：" + appPath);
    }

    @Override
    public void onDownloadFailure(String filePath) {
        AppUtils.logDebug("下载失败：" + filePath);
    }
}
