/*
 * Result holder with an int code, an error message and a file path.
 */
package com.zalvobex.jolimark_invoice.bean;

public class FTPInfo {
    public int code;//1:成功 0:失败
    public String errMsg;
    public String filePath;

    public FTPInfo(int code) {
        this.code = code;
    }

}
