package com.zalvobex.jolimark_invoice.activity.setting.binding;

import com.zalvobex.jolimark_invoice.base2.BaseModel;
import com.zalvobex.jolimark_invoice.util.FileUtils;

/**
 * 搜索打印机逻辑
 *
 */
public class PrinterSearchModel extends BaseModel implements PrinterSearchContract.PrinterSearchPresenter {

    @Override
    public String getLogDirectory() {
        // Path of the "mobilelog" directory, as returned by FileUtils.getDirPath.
        return FileUtils.getDirPath("mobilelog");
    }

}
