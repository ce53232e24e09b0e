/*
 * Declares the counter contract: a model that stores and returns a long file number, and a view
 * that adds nothing to the base view contract.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class CounterContract {
    interface CounterModel extends PresenterContracts.ModelContract {
         void setFileNum(long fileNum);
         long  getFileNum();
    }

    public interface CounterView extends PresenterContracts.ViewContract {

    }
}
