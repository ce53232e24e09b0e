/*
 * Crops and saves a captured bitmap off the UI thread, then hands back the stored path. execute
 * takes the file name as its first argument. doInBackground crops through BitmapUtils.cropCenter,
 * saves at quality 90 and returns the root directory joined to that name. onPostExecute then
 * passes the path to the ResultListener on the UI thread.
 */
package com.zalvobex.jolimark_invoice.view.camera;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.util.BitmapUtils;
import com.zalvobex.jolimark_invoice.util.FileUtils;

public class BitmapSaveTask extends AsyncTask<String, Void, String> {

    Bitmap bitmap;
    ResultListener listener;

    public BitmapSaveTask(Bitmap bitmap, ResultListener listener) {
        this.bitmap = bitmap;
        this.listener = listener;
    }

    protected String cropAndSave(String... params) {
        String fileName = params[0];
        //图片裁剪
        bitmap = BitmapUtils.cropCenter(bitmap);
        FileUtils.saveBitmapWithQuality(bitmap, fileName, 90);

        AppUtils.log("自己剪切后：" + bitmap.getWidth() + " - " + bitmap.getHeight());

        // The cropped bitmap is recycled once it is written, so it cannot be drawn after the task
        // has run.
        bitmap.recycle();
        return FileUtils.getRootDir() + fileName;
    }

    protected void notifyResult(String result) {
        super.onPostExecute(result);
        listener.onResult(result);
    }

    @Override
    protected String doInBackground(String... params) {
        return cropAndSave(params);
    }

    @Override
    protected void onPostExecute(String path) {
        notifyResult(path);
    }

    public interface ResultListener {
        void onResult(String filePath);
    }
}
