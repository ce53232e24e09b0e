/*
 * Lists card files for a path off the main thread and reports the count kept under the file_num
 * key. loadFiles starts a new LoadFilesTask on each call, since an AsyncTask instance runs only
 * once. The listing runs in doInBackground, and the result reaches the callback in onPostExecute
 * on the main thread.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import android.os.AsyncTask;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.bean.FileMyInfo;
import com.zalvobex.jolimark_invoice.util.FileUtils;

import java.util.List;

public class FileModelImpl extends BaseModel implements FileScanContract.FileModel {

    @Override
    public void loadFiles(String path, FileScanContract.FileListCallback callback) {
        new LoadFilesTask(callback).execute(path);
    }

    @Override
    public long getFileCount() {
        // Reads the key that CounterModelImpl writes, so it gives the counter's next number, or 0
        // when nothing is stored.
        return storage.getLong("file_num",0L);
    }

    private class LoadFilesTask extends AsyncTask<String, Integer, List<FileMyInfo>> {

        FileScanContract.FileListCallback listener;

        public LoadFilesTask(FileScanContract.FileListCallback callback) {
            this.listener = callback;
        }

        protected List<FileMyInfo> scanFiles(String... params) {

            return FileUtils.listCardFiles(params[0]);
        }

        protected void deliverResult(List<FileMyInfo> files) {
            listener.onFilesLoaded(files);
        }

        @Override
        protected List<FileMyInfo> doInBackground(String... params) {
            return scanFiles(params);
        }

        @Override
        protected void onPostExecute(List<FileMyInfo> models) {
            deliverResult(models);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


}
