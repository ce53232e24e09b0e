/*
 * Holds a page count and a list of DevicesBean entries, each with a printer code, nickname, head
 * image URL and open id, all behind plain getters and setters. Field names begin with capital
 * letters, so any mapping based on field names has to match that case exactly.
 */
package com.zalvobex.jolimark_invoice.bean;

import java.util.List;

public class WXUserInfo {
    /**
     * Null until setDevices is called; the setter keeps the caller's list reference rather than a
     * copy.
     */
    private List<DevicesBean> Devices;
    private int PageCount;

    public List<DevicesBean> getDevices() {
        return Devices;
    }

    public void setDevices(List<DevicesBean> Devices) {
        this.Devices = Devices;
    }

    public int getPageCount() {
        return PageCount;
    }

    public void setPageCount(int PageCount) {
        this.PageCount = PageCount;
    }

    /**
     * Static nested class, so entries can be created without an enclosing WXUserInfo instance.
     */
    public static class DevicesBean {

        private String PrinterCode;
        private String NickName;
        private String HeadImgurl;
        private String OpenId;

        public String getPrinterCode() {
            return PrinterCode;
        }

        public void setPrinterCode(String PrinterCode) {
            this.PrinterCode = PrinterCode;
        }

        public String getNickName() {
            return NickName;
        }

        public void setNickName(String NickName) {
            this.NickName = NickName;
        }

        public String getHeadImgurl() {
            return HeadImgurl;
        }

        public void setHeadImgurl(String HeadImgurl) {
            this.HeadImgurl = HeadImgurl;
        }

        public String getOpenId() {
            return OpenId;
        }

        public void setOpenId(String OpenId) {
            this.OpenId = OpenId;
        }
    }
}
