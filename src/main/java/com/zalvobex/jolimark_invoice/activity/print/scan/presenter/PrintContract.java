/*
 * Declares the print contract: an empty model contract, and a view that is told about a TCP error
 * code or about a successful request by its id.
 */
package com.zalvobex.jolimark_invoice.activity.print.scan.presenter;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class PrintContract {
    interface PrintModel extends PresenterContracts.ModelContract {

    }

    public interface PrintView extends PresenterContracts.ViewContract {
        void showError(int error);

        void showSuccess(int requestId);
    }

}
