/*
 * Holds four public strings, name, mac, ip and code, and implements Parcelable so Android can pass
 * an instance between components. writeToParcel writes the four strings and the Parcel constructor
 * reads them back in the same order.
 */
package com.zalvobex.jolimark_invoice.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class DevInfo implements Parcelable {
    public String name;
    public String mac;
    public String ip;
    public String code;


    public DevInfo() {
    }

    public DevInfo(String name, String mac, String ip, String code) {
        this.name = name;
        this.mac = mac;
        this.ip = ip;
        this.code = code;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Reordering either side would
     * swap values between fields.
     */
    protected DevInfo(Parcel in) {
        name = in.readString();
        mac = in.readString();
        ip = in.readString();
        code = in.readString();
    }

    public static final Creator<DevInfo> CREATOR = new Creator<DevInfo>() {
        @Override
        public DevInfo createFromParcel(Parcel in) {
            return new DevInfo(in);
        }

        @Override
        public DevInfo[] newArray(int size) {
            return new DevInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(mac);
        dest.writeString(ip);
        dest.writeString(code);
    }
}
