/*
 * Stores a login result, with the access token under AccessToken and the mobile under mobilelog,
 * and resets both ftpuser and ftppwd to empty strings.
 */
package com.zalvobex.jolimark_invoice.activity.init.printer;

import com.zalvobex.jolimark_invoice.base2.BaseModel;

public class LoginModel extends BaseModel implements LoginContract.LoginPresenterApi {
    @Override
    public void saveLoginInfo(String accessToken, String mobile) {
        storage.putString("AccessToken", accessToken);
        storage.putString("mobilelog", mobile);
        storage.putString("ftpuser", "");
        storage.putString("ftppwd", "");
    }
}
