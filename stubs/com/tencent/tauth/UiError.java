/*
 * Stand-in for the QQ share SDK (Tencent Open SDK), which no registry serves: its error
 * (com.tencent.tauth.UiError).
 */
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public UiError(int code, String message, String detail) {
        this.errorCode = code;
        this.errorMessage = message;
        this.errorDetail = detail;
    }
}
