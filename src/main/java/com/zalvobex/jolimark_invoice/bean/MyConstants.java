/*
 * Gathers string constants used across the app: app IDs, server host and base URL values, key
 * names, help page links and, in the nested URLConstant class, request paths. Key constants such
 * as NAME, IP or FTP_USER are plain strings with no behaviour here; the code that reads or writes
 * them decides where they are used. All members are static final, so they are fixed at compile
 * time and shared by every caller.
 */
package com.zalvobex.jolimark_invoice.bean;

public class MyConstants {

    public static final String APP_ID_QQ = "YOUR_QQ_APP_ID";
    public static final String APP_ID_WX = "YOUR_WX_APP_ID";
    /**
     * GETFTP_URL is the public FTP host value and holds the same string as the private FTP_URL;
     * TEST_FTP_URL holds a different one.
     */
    public static final String GETFTP_URL = "203.0.113.10";
    private static final String TEST_FTP_URL = "203.0.113.11";
    private static final String FTP_URL = "203.0.113.10";
    private static final String TEST_BASE_URL = "http://app.example:6565";
    private static final String BASE_URL = "http://app.example:6565";
    /**
     * GET_BASE_URL is the public base URL; the private BASE_URL and TEST_BASE_URL hold the
     * identical string.
     */
    public static final String GET_BASE_URL = "http://app.example:6565";

    /**
     * Key names whose values are short lowercase strings. A duplicate value between two constants
     * would make them collide wherever both are used as keys.
     */
    public static final String NAME = "name";
    public static final String IP = "ip";
    public static final String AUTH = "auth";
    public static final String MAC = "mac";
    public static final String SN = "sn";
    public static final String MOBILELOG = "mobilelog";
    public static final String LOGINTYPE = "logintype";
    public static final String LOGIN_ZT = "login_zt";
    public static final String IDLOG = "idlog";
    public static final String BINDEMAIL = "bindemail";
    public static final String C_TYPE = "ctype";
    public static final String ISADMIN = "isadmin";
    public static final String JQBH = "jqbh";
    public static final String FILE_NUM = "file_num";
    public static final String WEBURL = "weburl";
    public static final String WIFIURL = "wifiurl";
    public static final String FHTYPE = "fhtype";
    public static final String FTP_USER = "ftpuser";
    public static final String FTP_PWD = "ftppwd";
    /**
     * ACCESSTOKEN keeps capital letters in its value, unlike the lowercase keys above it.
     */
    public static final String ACCESSTOKEN = "AccessToken";
    /**
     * The M_ keys mirror NAME, IP, AUTH, MAC, SN and ISADMIN with a leading m in each value, and
     * M_EMAIL uses memail. This lets both sets sit in one key space without clashing.
     */
    public static final String M_NAME = "mname";
    public static final String M_IP = "mip";
    public static final String M_AUTH = "mauth";
    public static final String M_MAC = "mmac";
    public static final String M_SN = "msn";
    public static final String M_EMAIL = "memail";
    public static final String M_ISADMIN = "misadmin";
    public static final String DATA = "data";

    public static final String HELP_URL = "http://help.example/appweb/useHelp.html";
    public static final String HELP_WIFI_URL = "http://help.example/appweb/useHelpDetail.html?index=13";
    public static final String SSID = "ssid";

    /**
     * WXTICKET and WXTOKEN also use capitalised values.
     */
    public static final String WXTICKET="WxTicket";
    public static final String WXTOKEN="WxToken";

    /**
     * Relative request paths with no host part. Each starts with /prt/ followed by a user, sys or
     * device segment.
     */
    public static final class URLConstant {


        public static final String VerifyCode = "/prt/user/getVerifyCode";
        public static final String CheckDeviceVersion = "/prt/sys/CheckDeviceVersion";
        public static final String CheckAppVersion = "/prt/sys/CheckAppVersion";
        public static final String getFileToken = "/prt/sys/getFileToken";
        public static final String GetAppIdToken = "/prt/sys/GetAppIdToken";
        public static final String login = "/prt/user/login";
        public static final String logout = "/prt/user/logout";
        public static final String uploadFiles = "/prt/user/uploadFiles";
        public static final String getUserPrinters = "/prt/user/getUserPrinters";
        public static final String print = "/prt/user/print";
        public static final String printWebPage = "/prt/user/printWebPage";
        public static final String invoicePrint = "/prt/user/invoicePrint";
        public static final String updatePrinterIsRemote = "/prt/device/updatePrinterIsRemote";
        public static final String updatePrinterName = "/prt/user/updatePrinterName";
        public static final String bindAdminMobile = "/prt/device/bindAdminMobile";
        /**
         * The constant name is plural but its path ends in addBindUser.
         */
        public static final String addBindUsers = "/prt/device/addBindUser";
        public static final String delBindPrinters = "/prt/user/delBindPrinters";
        public static final String delBindUser = "/prt/device/delBindUser";
        public static final String getBindUsers = "/prt/device/getBindUsers";
        public static final String getPrinterBasicInfo = "/prt/device/getPrinterBasicInfo";
        public static final String getHwkBindList = "/prt/user/getHwkBindList";
        public static final String homeWorkUnBind = "/prt/user/homeWorkUnBind";
    }
}
