package com.tencent.mm.plugin.exdevice.jni;

import android.os.Handler;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * Stand-in for the Java-to-native bridge of WeChat's AirKiss library (not served by any registry).
 * Plain, no radio: startAirKissWithInter sends [SSID,0,password] by UDP to port 10000 of the
 * "jolimark.host" setting (the broadcast address when unset), every interval ms (1 s when 0),
 * until the printer answers or the timeout runs out. The outcome goes to C2JavaExDevice's Handler
 * as what 1: arg1 0 when the printer answers that it joined, 1 when it answers that it didn't,
 * 2 when no answer came. stopAirKiss ends the sending, and nothing is reported then.
 */
public class Java2CExDevice {
    private static DatagramSocket socket;

    public static synchronized void startAirKissWithInter(final String ssid, final String password, byte[] key,
                                                          final long timeoutMillis, final int interval, int retry) {
        stopAirKiss();
        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);
            socket.setSoTimeout(interval > 0 ? interval : 1000);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        final DatagramSocket s = socket;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result = 2;
                try {
                    byte[] out = (ssid + "\0" + password).getBytes();
                    InetAddress to = InetAddress.getByName(System.getProperty("jolimark.host", "255.255.255.255"));
                    long end = System.currentTimeMillis() + timeoutMillis;
                    DatagramPacket in = new DatagramPacket(new byte[1], 1);
                    while (System.currentTimeMillis() < end) {
                        s.send(new DatagramPacket(out, out.length, to, 10000));
                        try {
                            s.receive(in);
                            result = in.getData()[0] == 1 ? 0 : 1;
                            break;
                        } catch (SocketTimeoutException again) {
                            // send again
                        }
                    }
                } catch (Exception stopped) {
                    return;
                }
                Handler handler = C2JavaExDevice.getInstance().getHandler();
                if (!s.isClosed() && handler != null) {
                    handler.obtainMessage(1, result, 0).sendToTarget();
                }
            }
        }).start();
    }

    public static synchronized void stopAirKiss() {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }
}
