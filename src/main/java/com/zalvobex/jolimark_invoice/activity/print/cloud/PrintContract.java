/*
 * Declares the contracts used by PrintPresenter. The model side signs requests, manages FTP
 * credentials and downloads, and copies files. The view side receives upload results and printer
 * error codes.
 */
package com.zalvobex.jolimark_invoice.activity.print.cloud;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts.ModelContract;
import com.zalvobex.jolimark_invoice.base2.PresenterContracts.ViewContract;

public class PrintContract {
    interface FtpFileOperations extends ModelContract {
        String signForFileType(int fileType, String timeStamp, String nonceStr);

        String imageUrl(String terminalCode, String fileName);

        String signForTerminal(String timeStamp, String nonceStr, String terminalCode);

        void saveFtpCredentials(String ftpUserPass);

        String getFtpUser();

        boolean copyFile(String source, String output);

        void clearFtpCredentials();

        void startFtpDownload(String remotePath, String fileName);

        void stopFtpDownload();
    }

    public interface PrintCallback extends ViewContract {

        /**
         * Receives request code 1 or 4 after a status-1 reply.
         */
        void onUploadSuccess(int requestCode);

        void showUploadFailure(int requestCode);

        void showError(int error);
    }
}
