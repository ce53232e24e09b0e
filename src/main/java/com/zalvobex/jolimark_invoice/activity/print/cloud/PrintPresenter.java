/*
 * Sends print jobs for local files and web pages, choosing the route by login type. Types 1 and 4
 * build a printer command and send it through connectTcpDirect; other types post the job to the
 * server as request 1. A status-1 reply to a file upload (request 3) starts an FTP download of the
 * first converted file. That download uses credentials fetched as request 2 and stored by the
 * FtpFileOperator model. attachView creates the model, so any call that uses it must come after
 * attachView.
 */
package com.zalvobex.jolimark_invoice.activity.print.cloud;

import android.content.Context;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.base2.BasePresenter;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;
import com.zalvobex.jolimark_invoice.bean.UploadFileInfo;
import com.zalvobex.jolimark_invoice.server.File.FTPService;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.PrintCommandBuilder;
import com.zalvobex.jolimark_invoice.util.StorageHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PrintPresenter extends BasePresenter<PrintContract.PrintCallback, PrintContract.FtpFileOperations> {
    public PrintPresenter(Context context) {
        super(context);

    }
    /**
     * Shared by printSingleFile (category 2) and printFiles (category 1). Without an access token
     * it returns without sending anything or telling the view.
     */
    private void submitPrintTask(List<File> files, int category, int copies, int size, int quantity,
                                 int copyBy, int duplex,
                                 int from, int to) {
        if (TextUtils.isEmpty(getAccessToken())) {
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>(10);
        paramsMap.put("FilePaths", files);
        paramsMap.put("PrintCategory", category);
        paramsMap.put("PrintCopies", copies);
        paramsMap.put("PrintSize", size);
        paramsMap.put("PrintQty", quantity);
        paramsMap.put("IsByCopies", copyBy);
        paramsMap.put("IsDoublePrint", duplex);
        paramsMap.put("PageFrom", from);
        paramsMap.put("PageTo", to);
        paramsMap.put("PrinterCode", getSn());
        postRequest("/prt/user/print", paramsMap, 1);
    }

    public String imageUrl(String fileName) {
        return model.imageUrl(getTerminalCode(), fileName);
    }


    /**
     * Server route goes through printWebPage, which takes url as its first argument rather than
     * its last.
     */
    public void printDocument(int copies, int quantity, int size, int copyBy, int duplex, String url) {
        int type = getLoginType();
        if (type != 1 && type != 4)
            printWebPage(url, copies, quantity, size, copyBy, duplex);
        else {
            String command = PrintCommandBuilder.buildPrintUrlJob(getSnFromCache(),copies, quantity, size, copyBy, duplex, url);
            connectTcpDirect(command);
        }

    }

    @Override
    public void onResponse(int requestCode, int status, String data) {
        super.onResponse(requestCode, status, data);
        if (getView() == null) {
            return;
        }
        // Status 1 carries the payload: for request 2 it is the encrypted FTP credentials, and
        // for request 3 the upload result JSON.
        if (status == 1) {
            // Codes 1 and 4 both go to onUploadSuccess with the code attached, so the view can
            // tell them apart.
            switch (requestCode) {
                case 1:
                case 4:
                    getView().onUploadSuccess(requestCode);
                    break;
                case 2:
                    model.saveFtpCredentials(data);
                    break;
                case 3:
                    getView().showLoading("正在转换文件,请稍等");
                    getView().showProgress();
                    // Only the first entry of PrintFiles is downloaded.
                    UploadFileInfo info = YMApp.gson.fromJson(data, UploadFileInfo.class);
                    model.startFtpDownload(info.PrintFiles.get(0).FilePath,info.PrintFiles.get(0).FileName);
                    break;

            }
        }
    }

    @Override
    public void onStatusMessage(int requestCode, String msg) {
        super.onStatusMessage(requestCode, msg);
        if (getView() == null) {
            return;
        }
        // Every status message is reported to the view as a failure for that request code,
        // whatever the code is.
        getView().showUploadFailure(requestCode);
    }

    @Override
    public boolean isTcpAutoConnect() {
        return false;
    }

    @Override
    public void attachView(PrintContract.PrintCallback view) {
        super.attachView(view);
        model = new FtpFileOperator();
    }

    @Override
    protected void handleTcpData(TcpDataInfo dataInfo) {
        super.handleTcpData(dataInfo);

        if (getView() == null) {
            return;
        }
        // Only a cmd 9201 packet with status 0 reaches the view, as its data.error code.
        if (9201 == dataInfo.cmd && dataInfo.status == 0) {
            //业务处理
            int res = dataInfo.data.error;
            getView().showError(res);


        }
    }

    /**
     * The timestamp is in seconds, and the nonce is that timestamp plus a fixed suffix, so time
     * 1000 gives nonce 1000134ABCD. signForFileType gets the same two values, so Sign matches the
     * fields sent.
     */
    public void uploadFile(File file) {
        getView().showLoading("正在上传文件,请稍等");
        String timeStamp = System.currentTimeMillis() / 1000 + "";

        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("Files", file);
        paramsMap.put("FileType", 2);
        paramsMap.put("NonceStr", timeStamp + "134ABCD");
        paramsMap.put("TimeStamp", timeStamp);
        paramsMap.put("Sign", model.signForFileType(2, timeStamp, timeStamp + "134ABCD"));
        postRequest("/prt/user/uploadFiles", paramsMap, 3);
    }

    public void printSingleFile(File file, int copies, int size, int quantity, int copyBy,
                                int duplex, int from, int to) {
        List<File> files = new ArrayList<>();
        files.add(file);
        submitPrintTask(files, 2, copies, size, quantity, copyBy, duplex, from, to);
    }

    /**
     * Posts as request 1 with PrintCategory 3. Like submitPrintTask, it sends nothing when no
     * access token is stored.
     */
    public void printWebPage(String url, int copies, int quantity, int size, int copyBy, int duplex) {
        if (TextUtils.isEmpty(getAccessToken())) {
            return;
        }
        HashMap<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("PrintUrl", url);
        paramsMap.put("PrintCopies", copies);
        paramsMap.put("PrintQty", quantity);
        paramsMap.put("IsByCopies", copyBy);
        paramsMap.put("IsDoublePrint", duplex);
        paramsMap.put("PrintSize", size);
        paramsMap.put("PrintCategory", 3);
        paramsMap.put("PrinterCode", getSn());
        postRequest("/prt/user/printWebPage", paramsMap, 1);
    }

    /**
     * On the server path, autoscale is not used.
     */
    public void printFileRange(String path, int copies, int quantity, int size, int copyBy, int duplex, int autoscale, int pageFrom, int pageTo) {
        // On the direct route only file.getName() goes into the PDF URL, together with the
        // device-based terminal code, so the folder part of path is dropped.
        int type = getLoginType();
        if (type != 1 && type != 4)
            printSingleFile(new File(path), copies, size, quantity, copyBy, duplex, pageFrom, pageTo);
        else {
            getView().showLoading("正在提交打印任务");
            File file = new File(path);
            String command = PrintCommandBuilder.buildPageRangePrintJob(FTPService.pdfUrl(getTerminalCode(), file.getName()), getSnFromCache(), copies, quantity, size, copyBy, duplex, autoscale, pageFrom, pageTo);
            connectTcpDirect(command);
        }

    }


    public void printUrls(ArrayList<String> urls, int copies, int quantity, int size) {
        // Always sent over TCP, whatever the login type, with the last two builder arguments fixed
        // at 0.
        String command = PrintCommandBuilder.buildPrintListJob(getSnFromCache(), urls, copies, quantity, size, 0, 0);
        connectTcpDirect(command);
    }

    public void printFiles(List<File> files, int copies, int size, int quantity) {
        // Multi-file jobs fix copyBy and duplex at 0 and the page range at 1 to 1.
        submitPrintTask(files, 1, copies, size, quantity, 0, 0, 1, 1);
    }

    public boolean copyFile(String source, String target) {
        return model.copyFile(source, target);
    }

    public String cacheFile(String path, String name) {
        // A path already inside the PDF directory is returned unchanged. Any other file is copied
        // there under a name prefixed with the current milliseconds: a.pdf at time 1234 becomes
        // pdfDir plus 1234a.pdf. A failed copy shows a toast and returns null.
        String uniqName = System.currentTimeMillis() + name;
        if (path.contains(StorageHelper.getPdfDir())) {
            return path;
        }
        String target = StorageHelper.getPdfDir() + uniqName;
        boolean copy = StorageHelper.copyFileWithOverwrite(path, target, true);
        if (copy) {
            return target;
        } else {
            AppUtils.showToast(getContext(), "文件操作失败，请重新选择");
            return null;
        }

    }

    /**
     * The device id is the terminal code used in image and PDF URLs.
     */
    public String getTerminalCode() {
        return AppUtils.getDeviceId(getContext());
    }

    /**
     * Skipped while an FTP user is stored. TerminalCode here is getSn(), not getTerminalCode(),
     * and the same value is signed.
     */
    public void requestFileToken() {
        if (!TextUtils.isEmpty(model.getFtpUser())) {
            return;
        }
        // Uses the same timestamp and nonce scheme as uploadFile. onResponse stores the status-1
        // reply to this request through saveFtpCredentials.
        String timeStamp = System.currentTimeMillis() / 1000 + "";
        HashMap<String, Object> map = new HashMap<>();
        String code = getSn();
        map.put("TimeStamp", timeStamp);
        map.put("NonceStr", timeStamp + "134ABCD");
        map.put("TerminalCode", code);

        map.put("Sign", model.signForTerminal(timeStamp, timeStamp + "134ABCD", code));
        getRequest("/prt/sys/getFileToken", map, 2, false);

    }

    public void resetAndRequestToken() {
        // Credentials are cleared first so that the stored-user check in requestFileToken does not
        // skip the request.
        model.clearFtpCredentials();
        requestFileToken();
    }

    /**
     * Called when the screen is destroyed: stops any running FTP download.
     */
    public void release() {
        if (model != null) {
            model.stopFtpDownload();
        }
    }

    @Override
    public void onLoadingCancelled() {
        super.onLoadingCancelled();
        // Any running FTP download is disconnected whenever the loading dialog is cancelled.
        model.stopFtpDownload();
    }
}
