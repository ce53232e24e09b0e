/*
 * Message holder for UDP exchanges: a result code, a token, a command number and a nested
 * DetailInfo with device network details. The four constants give values for code. The no-argument
 * constructor leaves code at 0, which equals SEND_OK.
 */
package com.zalvobex.jolimark_invoice.bean;

public class UdpDataInfo {
    public static final int SEND_OK = 0;
    public static final int SEND_ERROR = 1;
    public static final int RECEIVE_OK = 2;
    public static final int SEND_STOP = 3;
    public int code;
    public String token;
    public int cmd;
    public DetailInfo data;

    public UdpDataInfo() {
    }

    public UdpDataInfo(int code) {
        this.code = code;
    }


    @Override
    public String toString() {
        // Embeds data through DetailInfo.toString, or the text null when data is unset.
        return "UdpDataInfo{" +
                "code=" + code +
                ", token='" + token + '\'' +
                ", cmd=" + cmd +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested class, so it can be created without an enclosing UdpDataInfo instance.
     */
    public static class DetailInfo {
        public String name;//打印机型号（	编码规则：80 位型号-其他位型号）
        public String mac;//打印机网卡mac地址
        public String ip;// 打印机IP 地址
        public int auth;//是否授权 1已授权 0未授权
        public int wificonf;//无线网络模式 1已配置无线网络 0没有配置无线网络
        public String sn;//打印机 SN（用于绑定）

        public int ipmode;// ip 模式1： Dhcp 2：静态IP
        public String gw;//网关
        public String dns;//DNS
        public String mask;//掩码
        public int type;//打印机类型({1 : jq1050,2 : jq1800}）
        public int net_status;
        public int printer_status;
        /**
         * Sets only mac; every other field starts as null or 0.
         */
        public DetailInfo(String mac) {
            this.mac = mac;
        }

        public DetailInfo() {

        }

        @Override
        public String toString() {
            // Lists every field, so a newly added field must also be added here to show up in the
            // text.
            return "DetailInfo{" +
                    "name='" + name + '\'' +
                    ", mac='" + mac + '\'' +
                    ", ip='" + ip + '\'' +
                    ", auth=" + auth +
                    ", wificonf=" + wificonf +
                    ", sn='" + sn + '\'' +
                    ", ipmode=" + ipmode +
                    ", gw='" + gw + '\'' +
                    ", dns='" + dns + '\'' +
                    ", mask='" + mask + '\'' +
                    ", type=" + type +
                    ", net_status=" + net_status +
                    ", printer_status=" + printer_status +
                    '}';
        }
    }
}
