/*
 * Holds a page count and a list of entries, each with an account and an id.
 */
package com.zalvobex.jolimark_invoice.bean;

import java.util.ArrayList;

public class UserEmailInfo {

    public int PageCount;
    public ArrayList<EmailData> WhiteAccounts;

    public class EmailData {
        public String Account;
        public String AccountId;
    }
}
