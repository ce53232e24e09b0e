/*
 * Builds the BleCommand for each printer request. The command code goes in cmd and the payload
 * goes in the fields its encoder reads: mode and the four addresses for toNetworkBytes, ssid and
 * pwd for the credentials. When codes 0x32, 0x34 or 0x36 (50, 52, 54) are written to the request
 * characteristic, BluetoothController reads the data characteristic next; any other code is
 * followed by a status read.
 */
package com.zalvobex.jolimark_invoice.server.ble;

public class CommandFactory {
    public static BleCommand statusQuery(){
        BleCommand data = new BleCommand();
        data.cmd = 0x32;
        return data;
    }

    /**
     * Same fields as wiredNetworkSettings; only the command code differs, 0x35 here versus 0x37.
     */
    public static BleCommand wifiNetworkSettings(int mode, String ip, String mask, String wg,
                                             String dns){
        BleCommand data = new BleCommand();
        data.cmd = 0x35;
        data.mode = mode;
        data.ip = ip;
        data.mask = mask;
        data.wg = wg;
        data.dns = dns;
        return data;
    }

    /**
     * With no extra bytes the varargs array is empty, so toBytes sends only the code and four
     * zeros.
     */
    public static BleCommand command(int cmd, int... bytes){
        BleCommand data = new BleCommand();
        data.cmd = cmd;
        data.setParameters(bytes);
        return data;
    }

    public static BleCommand wifiCredentials(String ssid, String pwd) {
        BleCommand data = new BleCommand();
        data.cmd = 0x33;
        data.ssid = ssid;
        data.pwd = pwd;
        return data;
    }

    public static BleCommand wifiNetworkQuery() {
        BleCommand data = new BleCommand();
        data.cmd = 0x34;
        return data;
    }

    public static BleCommand wiredNetworkSettings(int mode, String ip, String mask, String wg, String dns) {
        BleCommand data = new BleCommand();
        data.cmd = 0x37;
        data.mode = mode;
        data.ip = ip;
        data.mask = mask;
        data.wg = wg;
        data.dns = dns;
        return data;
    }

    public static BleCommand wiredNetworkQuery() {
        BleCommand data = new BleCommand();
        data.cmd = 0x36;
        return data;
    }
}
