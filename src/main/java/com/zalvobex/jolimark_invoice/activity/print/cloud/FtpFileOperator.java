/*
 * Model for PrintPresenter. It builds signatures for requests, keeps the FTP user and password in
 * storage, and starts or stops one FtpDownloader with those stored values. saveFtpCredentials
 * therefore has to succeed before startFtpDownload has credentials to pass on.
 */
package com.zalvobex.jolimark_invoice.activity.print.cloud;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.server.File.FTPService;
import com.zalvobex.jolimark_invoice.server.File.FtpDownloader;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.DesDecryptor;
import com.zalvobex.jolimark_invoice.util.StorageHelper;

public class FtpFileOperator extends BaseModel implements PrintContract.FtpFileOperations {
    private FtpDownloader downloader;

    @Override
    public String signForFileType(int fileType, String timeStamp, String nonceStr) {
        // Keys go in alphabetical order and the salt is appended before the digest. For type 2,
        // nonce n and time t, the string is FileType=2&NonceStr=n&TimeStamp=t plus the salt, and
        // the digest is then upper-cased.
        String rawStr = "FileType=" + fileType + "&NonceStr=" + nonceStr + "&TimeStamp=" + timeStamp + "<SIGN_SALT>";
        return AppUtils.digest(rawStr).toUpperCase();
    }

    @Override
    public String imageUrl(String terminalCode, String fileName) {
        return FTPService.imageUrl(terminalCode, fileName);
    }

    @Override
    public String signForTerminal(String timeStamp, String nonceStr, String terminalCode) {
        return AppUtils.digest("NonceStr=" + nonceStr +
                "&TerminalCode=" + terminalCode +
                "&TimeStamp=" + timeStamp + "<SIGN_SALT>").toUpperCase();
    }
    @Override
    public void saveFtpCredentials(String ftpUserPass) {
        try {
            // The decrypted text is split on ';' into user and password. Any exception is caught
            // and logged. With no ';', parts[1] is out of range, so the user is stored but the
            // password is not.
            String credentials = DesDecryptor.decryptDes(ftpUserPass);
            String[] parts = credentials.split(";");
            storage.putString("ftpuser", parts[0]);
            storage.putString("ftppwd", parts[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getFtpUser() {
        return storage.getString("ftpuser");
    }

    @Override
    public boolean copyFile(String source, String output) {
        return StorageHelper.copyFile(source,output);
    }

    @Override
    public void clearFtpCredentials() {
        // resetAndRequestToken calls this before asking the server for new credentials.
        storage.putString("ftpuser", null);
        storage.putString("ftppwd", null);
    }

    @Override
    public void startFtpDownload(String remotePath, String fileName) {
        // Credentials are read at start time. A new downloader replaces the reference, and
        // stopFtpDownload only disconnects the latest one.
        downloader = new FtpDownloader(storage.getString("ftpuser"), storage.getString("ftppwd"),  remotePath, fileName);
        downloader.start();
    }
    @Override
    public void stopFtpDownload() {
        // Does nothing if no download has been started.
        if (downloader != null) {
            downloader.disconnect();
        }
    }
}
