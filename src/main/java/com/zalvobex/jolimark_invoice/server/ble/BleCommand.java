/*
 * Holds one message exchanged with the printer and converts it to and from raw bytes. Both
 * encoders put one value at byte 0 (the command code in toBytes, the mode in toNetworkBytes),
 * leave bytes 1 to 3 zero and start the payload at byte 4. The parse methods read replies at the
 * same offsets, and each fills only the fields for its kind of reply, leaving the rest at their
 * defaults. SSID and password travel as separate strings in the platform default charset.
 */
package com.zalvobex.jolimark_invoice.server.ble;

import android.text.TextUtils;

import java.util.Arrays;

public class BleCommand {
    /**
     * Command code; toBytes casts it to a byte, so only the low 8 bits are sent.
     */
    public int cmd;
    /**
     * Payload values written one byte each from offset 4 on, with the same truncation; null sends
     * no payload.
     */
    public int[] parameters;

    public String ssid;//WiFi名称
    public String pwd;//WiFi密码
    public int mode;//工作模式
    public String ip;//IP地址
    public String mask;//子网掩码
    public String wg;//默认网关
    public String dns;//DNS

    public int type;//状态类型
    public int value1;//状态的值
    public int value2;//状态的值
    public int value3;//状态值

    /**
     * Reads type from byte 0 and up to three values from bytes 4, 5 and 6, each as 0 to 255. A
     * value whose byte is absent stays 0, so a 5-byte reply sets only value1. A null array gives
     * an object with every field 0, while an empty array throws ArrayIndexOutOfBoundsException at
     * byte 0.
     */
    public static BleCommand parseStatus(byte[] bytes) {
        BleCommand ret = new BleCommand();
        if (bytes != null) {
            ret.type = bytes[0] & 0xFF;
            if (bytes.length >= 4 + 1) {
                ret.value1 = bytes[4] & 0xFF;
            }
            if (bytes.length >= 4 + 2) {
                ret.value2 = bytes[5] & 0xFF;
            }
            if (bytes.length >= 4 + 3) {
                ret.value3 = bytes[6] & 0xFF;
            }
        }
        return ret;
    }

    public static BleCommand parseSsid(byte[] bytes) {
        BleCommand ret = new BleCommand();
        // Decodes with the platform default charset, the same one ssidBytes uses to encode.
        ret.ssid = new String(bytes);
        return ret;
    }

    public static BleCommand parsePwd(byte[] bytes) {
        BleCommand ret = new BleCommand();
        ret.pwd = new String(bytes);
        return ret;
    }

    /**
     * Reverses toNetworkBytes: mode comes from byte 0, then ip, mask, wg and dns come from bytes
     * 4-7, 8-11, 12-15 and 16-19. An address is set only when its whole group is present, so a
     * 12-byte reply fills ip and mask and leaves wg and dns null. Octets are read unsigned, so
     * byte 0xC0 becomes 192.
     */
    public static BleCommand parseNetwork(byte[] bytes) {
        BleCommand ret = new BleCommand();
        if (bytes != null) {
            ret.mode = bytes[0] & 0xFF;
            if (bytes.length >= 4 + 4) {
                ret.ip = (bytes[4] & 0xFF) + "." + (bytes[4 + 1] & 0xFF) + "." + (bytes[4 + 2] & 0xFF) + "." + (bytes[5 + 2] & 0xFF);
            }
            if (bytes.length >= 4 + 8) {
                ret.mask = (bytes[4 + 4] & 0xFF) + "." + (bytes[4 + 5] & 0xFF) + "." + (bytes[4 + 6] & 0xFF) + "." + (bytes[4 + 7] & 0xFF);
            }
            if (bytes.length >= 4 + 12) {
                ret.wg = (bytes[4 + 8] & 0xFF) + "." + (bytes[4 + 9] & 0xFF) + "." + (bytes[4 + 10] & 0xFF) + "." + (bytes[4 + 11] & 0xFF);
            }
            if (bytes.length >= 4 + 16) {
                ret.dns = (bytes[4 + 12] & 0xFF) + "." + (bytes[4 + 13] & 0xFF) + "." + (bytes[4 + 14] & 0xFF) + "." + (bytes[4 + 15] & 0xFF);
            }
        }
        return ret;
    }

    public void setParameters(int... parameters) {
        this.parameters = parameters;
    }

    /**
     * Example: cmd 0x32 with parameters {1, 2} gives 7 bytes, 32 00 00 00 01 02 00, with a
     * trailing zero because the array is sized 4 + 1 + length. Without parameters the result is 5
     * bytes: the code, then four zeros.
     */
    public byte[] toBytes() {
        byte[] data = new byte[4 + 1];
        if (parameters != null) {
            data = new byte[4 + 1 + parameters.length];
        }
        data[0] = (byte) cmd;
        if (parameters != null && parameters.length > 0) {
            for (int i = 0; i < parameters.length; i++) {
                data[i + 4] = (byte) parameters[i];
            }
        }
        return data;
    }

    /**
     * The result is always 20 bytes. Each non-empty address is split on dots and parsed octet by
     * octet into its slot at 4, 8, 12 or 16; a null or empty address leaves its slot zero. Octets
     * above 127 wrap when cast, so 255 is stored as 0xFF, and a non-numeric octet throws
     * NumberFormatException.
     */
    public byte[] toNetworkBytes() {
        byte[] data = new byte[16 + 4];
        data[0] = (byte) mode;
        if (!TextUtils.isEmpty(ip)) {
            String[] ipStrs = ip.split("\\.");
            if (ipStrs != null) {
                for (int i = 0; i < ipStrs.length; i++){

                    data[4 + i] = (byte) Integer.parseInt(ipStrs[i]);
                }
            }
        }
        if (!TextUtils.isEmpty(mask)) {
            String[] strs = mask.split("\\.");
            if (strs != null) {
                for (int i = 0; i < strs.length; i++){

                    data[4 + 4 + i] = (byte) Integer.parseInt(strs[i]);
                }
            }
        }
        if (!TextUtils.isEmpty(wg)) {
            String[] strs = wg.split("\\.");
            if (strs != null) {
                for (int i = 0; i < strs.length; i++){

                    data[4 + 8 + i] = (byte) Integer.parseInt(strs[i]);
                }
            }
        }
        if (!TextUtils.isEmpty(dns)) {
            String[] strs = dns.split("\\.");
            if (strs != null) {
                for (int i = 0; i < strs.length; i++){

                    data[4 + 12 + i] = (byte) Integer.parseInt(strs[i]);
                }
            }
        }
        return data;
    }

    /**
     * Uses the platform default charset; returns null when ssid is unset, and pwdBytes works the
     * same way.
     */
    public byte[] ssidBytes(){
        if (ssid != null) {
            return ssid.getBytes();
        }
        return null;
    }

    public byte[] pwdBytes(){
        if (pwd != null) {
            return pwd.getBytes();
        }
        return null;
    }

    @Override
    public String toString() {
        return "BlueDataInfo{" +
                "cmd=" + cmd +
                ", parameters=" + Arrays.toString(parameters) +
                ", ssid='" + ssid + '\'' +
                ", pwd='" + pwd + '\'' +
                ", mode=" + mode +
                ", ip='" + ip + '\'' +
                ", mask='" + mask + '\'' +
                ", wg='" + wg + '\'' +
                ", dns='" + dns + '\'' +
                '}';
    }
}
