/*
 * Provides the print model, adding nothing to the base model.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

public class PrintModelImpl extends BaseModel implements PrintContract.PrintModel{

}
