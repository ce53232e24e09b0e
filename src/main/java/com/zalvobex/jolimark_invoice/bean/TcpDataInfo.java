package com.zalvobex.jolimark_invoice.bean;

import java.net.Socket;
import java.util.ArrayList;

/**
 * Result of a TCP exchange with a printer. code says which event happened, and data holds the
 * details, if any.
 */
public class TcpDataInfo {
    public TCP code;
    public String token;
    public int cmd;
    public TcpDetailInfo data;
    public int status;//0:成功  1:唤醒中  2:正在连接网络
    public transient Socket socket; // CONNECTED: the socket that connected
    /**
     * Every instance made through the constructor carries one of these events; there is no
     * no-argument constructor.
     */
    public enum TCP {
        CONNECTED, //连接
        NOT_CONNECTED, //未连接
        DIS_CONNECTED, //连接断开
        READ_DATA, //读取数据
        READ_TIMEOUT, //读取超时
        CHECK_TIME, //检查时间
        APP_UPDATE, //固件升级
    }


    public TcpDataInfo(TCP code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "UdpDataInfo{" +
                "code=" + code +
                ", token='" + token + '\'' +
                ", cmd=" + cmd +
                ", data=" + data +
                '}';
    }

    /**
     * Static nested, so it can be created without a TcpDataInfo. toString shows only six of its
     * fields.
     */
    public static class TcpDetailInfo {
        public String name;//打印机型号（	编码规则：80 位型号-其他位型号）
        public String mac;//打印机网卡mac地址
        public String ip;// 打印机IP 地址
        public int auth;//是否授权 1已授权 0未授权
        public int wificonf;//无线网络模式 1已配置无线网络 0没有配置无线网络
        public String hardware_version;
        public String software_version;
        public String printer_type;
        public String id;
        public int error;
        public int progress;
        public int status;
        public int ink;
        public int value;
        public String mask;//掩码
        public String gw;//网关
        public String dns;//DNS
        public int ipmode;//无线网络配置方式：1 DHCP 2 静态IP
        public ArrayList<AccessPoint> aplist;

        @Override
        public String toString() {
            return "TcpDetailInfo{" +
                    "name='" + name + '\'' +
                    ", mac='" + mac + '\'' +
                    ", ip='" + ip + '\'' +
                    ", auth=" + auth +
                    ", wificonf=" + wificonf +
                    ", status=" + status +
                    '}';
        }

    }

    /**
     * Inner, not static. Code can only create one through an existing TcpDataInfo instance, unlike
     * TcpDetailInfo.
     */
    public class AccessPoint {
        public String ssid;
        public int wifimode;//0:完全开放的 1：共享密钥认证的,WEB ARC4(WEP)加密方案加密 2：共享密钥认证的,WEB TKIP加密方案加密 3：共享密钥认证的,WEB AES加密方案加密 4：增强模式加密方案,TKIP+AES
    }
}
