package com.yanzhenjie.b.h;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Stand-in for NoHttp's NetUtils (com.yanzhenjie.nohttp.tools.NetUtils, obfuscated as
 * com.yanzhenjie.b.h.i): b() is getLocalIPAddress, this device's IPv4 address on the LAN.
 */
public final class i {
    private i() {
    }

    /**
     * The first IPv4 address of an interface that is up and not loopback, or "" when there is none;
     * the app's address setting, the system property "jolimark.host", stands first when it is set.
     */
    public static String b() {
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
