/*
 * Hands out numbered image file names from a stored counter and asks the media scanner to index
 * saved files. attachView creates the counter model, so nextFileName needs a view attached first.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.zalvobex.jolimark_invoice.base2.BasePresenter;

public class MediaScanPresenter extends
        BasePresenter<CounterContract.CounterView,CounterContract.CounterModel> {
    public MediaScanPresenter(Context context) {
        super(context);
    }


    @Override
    public void detach() {
        super.detach();
    }

    @Override
    public void attachView(CounterContract.CounterView view) {
        super.attachView(view);
        model = new CounterModelImpl();
    }

    public void scanMediaFile(String filePath){
        getContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
                , Uri.parse("file://" + filePath)));
    }

    /**
     * 获取下一文件名
     */
    public String nextFileName(){
        // Reads the counter, then stores the next value: with 5 stored this returns 5.jpg and
        // leaves 6, and with nothing stored the first name is 0.jpg.
        long fileNum = model.getFileNum();
        String fileName = fileNum + ".jpg";
        model.setFileNum(fileNum + 1);
        return fileName;

    }
    @Override
    public boolean isTcpAutoConnect() {
        return false;
    }

}
