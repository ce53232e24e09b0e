/*
 * Declares the login contracts. The view hears that a code was sent, that login succeeded or that
 * an error occurred, and the model stores the token and mobile after a login.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import com.zalvobex.jolimark_invoice.base2.PresenterContracts;

public class LoginContract {

    public interface LoginView extends PresenterContracts.ViewContract {
        void showLoginSuccess();
        void showCodeSent();
        void showError();
    }

    interface LoginPresenterApi extends PresenterContracts.ModelContract {
        void saveLoginInfo(String accessToken, String mobile);
    }
}
