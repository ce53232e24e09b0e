/*
 * Holds device fields, such as address, name, MAC, serial, flags and statuses, and implements
 * Parcelable so Android can carry it between components. The two field constructors fill different
 * subsets. One sets ip, name, mac, auth and wificonf; the other sets name, sn, BindEmail,
 * IsRemote, IsAdmin, isNet and printer_status. writeToParcel and the Parcel constructor must list
 * fields in the same sequence.
 */
package com.zalvobex.jolimark_invoice.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class SBInfo implements Parcelable {
    private String ip;
    private String name;
    private String mac;
    private String sn;
    private int auth;
    /**
     * isLocal, isBlue and isNet are never written to or read from the Parcel, so an instance
     * rebuilt from one has all three at 0.
     */
    private int isLocal;
    private int isBlue;
    private int isNet;
    private int wificonf;
    private String BindEmail;
    private int IsRemote;//是否远程打印 0否 1是
    private int IsAdmin;//是否管理员 0否 1是
    private int net_status;
    private int printer_status;


    public SBInfo() {
    }

    /**
     * Leaves sn, BindEmail and every flag except auth and wificonf at their defaults, which are
     * null or 0.
     */
    public SBInfo(String ip, String name, String mac, int auth, int wificonf) {
        this.ip = ip;
        this.name = name;
        this.mac = mac;
        this.auth = auth;
        this.wificonf = wificonf;
    }

    /**
     * Sets neither ip, mac, auth nor wificonf. net_status stays 0 even though isNet is given.
     */
    public SBInfo(String name, String sn, String bindEmail, int isRemote, int isAdmin, int isNet, int printer_status) {
        this.name = name;
        this.sn = sn;
        BindEmail = bindEmail;
        IsRemote = isRemote;
        IsAdmin = isAdmin;
        this.isNet = isNet;
        this.printer_status = printer_status;
    }

    /**
     * Reads four strings, two ints, one string and then four ints, the same sequence writeToParcel
     * writes. Any change must be made on both sides, or values shift into the wrong fields.
     */
    protected SBInfo(Parcel in) {
        ip = in.readString();
        name = in.readString();
        mac = in.readString();
        sn = in.readString();
        auth = in.readInt();
        wificonf = in.readInt();
        BindEmail = in.readString();
        IsRemote = in.readInt();
        IsAdmin = in.readInt();
        net_status = in.readInt();
        printer_status = in.readInt();
    }

    public static final Creator<SBInfo> CREATOR = new Creator<SBInfo>() {
        @Override
        public SBInfo createFromParcel(Parcel in) {
            return new SBInfo(in);
        }

        @Override
        public SBInfo[] newArray(int size) {
            return new SBInfo[size];
        }
    };

    public int getNet_status() {
        return net_status;
    }

    public void setNet_status(int net_status) {
        this.net_status = net_status;
    }

    public int getPrinter_status() {
        return printer_status;
    }

    public void setPrinter_status(int printer_status) {
        this.printer_status = printer_status;
    }

    public int getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(int isAdmin) {
        IsAdmin = isAdmin;
    }

    public int getIsNet() {
        return isNet;
    }

    public void setIsNet(int isNet) {
        this.isNet = isNet;
    }

    public int getIsRemote() {
        return IsRemote;
    }

    public void setIsRemote(int isRemote) {
        IsRemote = isRemote;
    }

    public String getBindEmail() {
        return BindEmail;
    }

    public void setBindEmail(String bindEmail) {
        BindEmail = bindEmail;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getAuth() {
        return auth;
    }

    public void setAuth(int auth) {
        this.auth = auth;
    }

    public int getIsLocal() {
        return isLocal;
    }

    public void setIsLocal(int isLocal) {
        this.isLocal = isLocal;
    }

    public int getIsBlue() {
        return isBlue;
    }

    public void setIsBlue(int isBlue) {
        this.isBlue = isBlue;
    }


    public int getWificonf() {
        return wificonf;
    }

    public void setWificonf(int wificonf) {
        this.wificonf = wificonf;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(ip);
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeString(sn);
        dest.writeInt(auth);
        dest.writeInt(wificonf);
        dest.writeString(BindEmail);
        dest.writeInt(IsRemote);
        dest.writeInt(IsAdmin);
        dest.writeInt(net_status);
        dest.writeInt(printer_status);
    }

    @Override
    public String toString() {
        // The text covers ip through isNet only. wificonf, BindEmail, IsRemote, IsAdmin,
        // net_status and printer_status do not appear.
        return "SBInfo{" +
                "ip='" + ip + '\'' +
                ", name='" + name + '\'' +
                ", mac='" + mac + '\'' +
                ", sn='" + sn + '\'' +
                ", auth=" + auth +
                ", isLocal=" + isLocal +
                ", isBlue=" + isBlue +
                ", isNet=" + isNet +
                '}';
    }
}
