/*
 * Thread that logs in to an FTP host and downloads one remote file into the PDF directory as the
 * given name with a .pdf ending, resuming from any partial local copy. run calls connect, calls
 * downloadFile only if the login succeeded, and always calls disconnect afterwards. Each outcome
 * is posted on the default EventBus as an FTPInfo whose type is 1 for a bad login, 2 for an
 * exception or refused connection, 3 for a missing remote file, 4 for complete and 7 when no
 * stream was obtained. The stopped flag, set by disconnect, ends the copy loop early.
 */
package com.zalvobex.jolimark_invoice.server.File;

import com.zalvobex.jolimark_invoice.util.StorageHelper;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.FTPInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

public class FtpDownloader extends Thread {
    private String host = AppUtils.host("203.0.113.10");
    private String user;
    private String password;
    private String remotePath;
    private String fileName;
    private FTPClient ftpClient;

    private boolean stopped = false;

    public FtpDownloader(String userName, String passWord, String remotePath, String fileName) {
        user = userName;
        password = passWord;
        try {
            // The name must contain a dot, since its extension is cut here and a lastIndexOf of -1
            // would make substring throw out of the constructor.
            this.fileName = fileName.substring(0, fileName.lastIndexOf("."));
            this.fileName = AppUtils.formatFileName(this.fileName);
            this.remotePath = new String(remotePath.getBytes("utf-8"), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Falls back to the path exactly as given.
            this.remotePath = remotePath;
        }

        ftpClient = new FTPClient();
    }

    private void downloadFile() {
        try {
            // Reset first, so only a disconnect made while the copy loop runs stops it.
            stopped = false;
            FileOutputStream fos = null;
            InputStream is = null;
            long downloadSize = 0;
            long preProgress = 0;
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            FTPFile[] files = ftpClient.listFiles(remotePath);
            // Only the first listing entry is used, and its size drives both the completeness
            // check and the percent scale.
            if (files.length == 0) {
                postResult(3, "服务器文件不存在", null);
                return;
            } else {
                // one percent of the remote file size, at least 1 byte (files under 100 bytes)
                int bytesPerPercent = (int) Math.max(1, files[0].getSize() / 100);
                String filePath = StorageHelper.getPdfDir() + fileName + ".pdf";
                File file = new File(filePath);
                if (file.exists()) {
                    downloadSize = file.length();
                    // A local copy at least as large as the remote one counts as finished, and
                    // nothing is fetched.
                    if (downloadSize >= files[0].getSize()) {
                        postResult(4, "下载完成", filePath);
                        return;
                    }
                    // Example: a 250000-byte remote file gives 2500 bytes per percent. A
                    // 50000-byte local file is appended to, the transfer restarts at offset 50000,
                    // and progress starts at 20. The offset must be set before retrieveFileStream,
                    // because it applies to the next transfer.
                    fos = new FileOutputStream(file, true);
                    ftpClient.setRestartOffset(downloadSize);
                    is = ftpClient.retrieveFileStream(remotePath);
                    preProgress = (int) (downloadSize / bytesPerPercent);
                } else {
                    fos = new FileOutputStream(file);
                    is = ftpClient.retrieveFileStream(remotePath);
                }
                if (fos == null || is == null) {
                    postResult(7, "下载失败", filePath);
                    return;
                }
                byte[] buffer = new byte[1024];
                int size;
                // The stop flag is checked after each read, so a block read once stopped is
                // dropped, not written.
                while ((size = is.read(buffer)) != -1) {
                    if (stopped) {
                        AppUtils.logInfo("已停止下载！");
                        break;
                    }
                    fos.write(buffer, 0, size);
                    downloadSize += size;
                    long progress = downloadSize / bytesPerPercent;
                    // Logs only when the whole-percent value grows, so at most once per percent.
                    if (progress > preProgress) {
                        preProgress = progress;
                        if (progress % 1 == 0) {
                            AppUtils.logInfo("下载进度：" + progress);
                        }
                    }
                }
                is.close();
                fos.close();
                // size is -1 when the stream ended and positive only after the break on stopped,
                // which tells completion from a stop.
                if (size <= 0) {
                    postResult(4, "下载完成", filePath);
                } else {
                    AppUtils.logInfo("已停止下载！");
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            postResult(2, "异常", null);
        }
    }

    public void postResult(int type, String message, String path) {
        FTPInfo result = new FTPInfo(type);
        result.errMsg = message;
        result.filePath = path;
        org.greenrobot.eventbus.EventBus.getDefault().post(result);
    }

    /***
     * 连接到服务器
     *
     * @return 连接成功返回true，否则返回false
     */
    public synchronized boolean connect() {
        ftpClient.setDataTimeout(30000);
        ftpClient.setConnectTimeout(10000);
        // Set before connecting, so non-ASCII remote paths are sent as UTF-8 on the control
        // connection.
        ftpClient.setControlEncoding("utf-8");
        try {
            ftpClient.connect(host);
            if (FTPReply.isPositiveCompletion(ftpClient.getReplyCode())) {
                if (ftpClient.login(user, password)) {
                    AppUtils.logDebug("FTP连接成功");
                    return true;
                } else {
                    AppUtils.logDebug("用户名或者密码错误");
                    postResult(1, "用户名或者密码错误", null);
                    return false;
                }
            }
            // A non-positive greeting disconnects and then falls through to the same type-2 result
            // as an IOException.
            disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        postResult(2, "异常", null);
        return false;
    }

    /***
     * 断开服务器连接
     */
    public void disconnect() {
        // Also makes a copy loop on another thread break after its next read; run calls this after
        // every attempt.
        stopped = true;
        if (ftpClient != null) {
            try {
                ftpClient.disconnect();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        if (connect()) {
            downloadFile();
        }
        disconnect();
    }
}
