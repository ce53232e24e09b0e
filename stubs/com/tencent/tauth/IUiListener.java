/*
 * Stand-in for the QQ share SDK (Tencent Open SDK), which no registry serves: its share result
 * listener (com.tencent.tauth.IUiListener).
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
