/*
 * Public fields for a printer's name, token, admin mobile, bind email and remote flag.
 */
package com.zalvobex.jolimark_invoice.bean;

public class PrinterBasicInfo {
    public String PrinterName;
    public String PrinterToken;
    public String AdminMobile;
    public String BindEmail;
    public int IsRemote;//是否远程打印 0否 1是
}
