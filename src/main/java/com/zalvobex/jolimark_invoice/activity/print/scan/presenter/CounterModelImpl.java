/*
 * Keeps the file counter in the inherited storage under the key file_num. getFileNum returns 0
 * until a value has been stored.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

public class CounterModelImpl extends BaseModel implements CounterContract.CounterModel {


    @Override
    public void setFileNum(long fileNum) {
        storage.putLong("file_num",fileNum);
    }

    @Override
    public long getFileNum() {
        return storage.getLong("file_num",0L);
    }
}
