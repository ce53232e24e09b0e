/*
 * Contracts between DianPiaoPresenter, its view and the WxCardSigner model. The view is told about
 * token, load, print and printer-error events, and the model saves and returns the token.
 */
package com.zalvobex.jolimark_invoice.activity.print.cloud;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts.ModelContract;
import com.zalvobex.jolimark_invoice.base2.PresenterContracts.ViewContract;

public class WxContract {
    public interface DianPiaoView extends ViewContract {

        void onTokenReady();

        void showError(int error);

        void onPrintSubmitted();

        void onInvoicesLoaded();
    }

    interface WxTokenStore extends ModelContract {
        void saveToken(String token, String ticket);

        String getToken();
    }
}
