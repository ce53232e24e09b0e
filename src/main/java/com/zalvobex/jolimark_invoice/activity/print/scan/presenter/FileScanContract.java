/*
 * Declares the file-scanning contract: a model that loads a folder's files asynchronously and
 * gives a file count, an empty view contract, and the callback that receives the loaded list.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;
import com.zalvobex.jolimark_invoice.bean.FileMyInfo;

import java.util.List;

public class FileScanContract {
    interface FileModel extends PresenterContracts.ModelContract {

        void loadFiles(String path,FileListCallback callback);
        long getFileCount();
    }

    public interface FileView extends PresenterContracts.ViewContract {
    }

    interface FileListCallback{

        void onFilesLoaded(List<FileMyInfo> files);
    }
}
