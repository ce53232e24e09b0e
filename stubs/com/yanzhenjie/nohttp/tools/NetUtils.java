package com.yanzhenjie.nohttp.tools;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for NoHttp's NetUtils (com.yanzhenjie.nohttp.tools.NetUtils): getLocalIPAddress() is
 * this device's IPv4 address on the LAN.
 */
public final class NetUtils {
    private NetUtils() {
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is none;
     * the app's address setting, the system property "jolimark.host", stands first when it is set.
     */
    public static String getLocalIPAddress() {
        String host = System.getProperty("jolimark.host");
        if (host != null) {
            return host;
        }
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // no interfaces to read
        }
        return "";
    }
}
