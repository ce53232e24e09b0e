/*
 * Holds a user's access token, id, mobile number and page count, plus two lists. The first lists
 * printers, each with name, code, status, cartridge volume, admin and remote flags, and email. The
 * second lists bound users, each with id, account, alias, bind type and admin flag.
 */
package com.zalvobex.jolimark_invoice.bean;

import java.util.ArrayList;

public class UserPrintInfo {
    public int PageCount;
    public String AccessToken;
    public int UserId;
    public String Mobile;
    public ArrayList<PrinterData> UserPrinters;
    public ArrayList<UserInfo> BindUsers;

    public class PrinterData {
        public String PrinterName;
        public String PrinterCode;
        public int PrinterStatus;
        public int CartridgeVol;
        public int IsAdmin;
        public int IsRemote;
        public String BindEmail;
    }

    public class UserInfo {
        public int UserId;
        public String Account;
        public String UserAlias;
        public int BindType;
        public int IsAdmin;
    }
}
