/*
 * Opens one TCP socket to the host on port 9000 on its own thread, optionally after a 5-second
 * pause, and reports the outcome on EventBus as a TcpDataInfo. The manager cancels an attempt by
 * setting stopped and interrupting. The flag is checked after the pause and before a failure is
 * posted, so a cancelled attempt posts no NOT_CONNECTED. getSocket lets the receiver match a
 * CONNECTED event to this exact attempt, and closeSocket lets a canceller abort a connect still in
 * progress.
 */
package com.zalvobex.jolimark_invoice.server.tcp;

import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.greenrobot.eventbus.EventBus;

/***
 * Description: TCP 连接线程
 */

public class ConnectThread extends Thread {

    private static int port = 9000; // 服务器端口号
    private String host;  // 服务器地址
    private boolean delay; // 是否需要延时
    public boolean stopped = false;
    private Socket socket;

    public ConnectThread(boolean delay, String host) {
        this.delay = delay;
        this.host = host;
        this.stopped = false;
    }

    /**
     * 获取 socket
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * 关闭socket
     */
    public void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only posts CONNECTED or NOT_CONNECTED; CONNECTED carries the socket for the manager.
     */
    @Override
    public void run() {
        // 尝试断开重连 延时一定的时间
        if (delay) {
            try {
                // An interrupt from the manager ends this wait early; the stopped check below then
                // drops the attempt.
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if (stopped) {
            return;
        }
        try {
            socket = new Socket();
            socket.setReuseAddress(true);
            // Linger on with a timeout of 0 makes close() reset the connection at once instead of
            // doing a graceful shutdown.
            socket.setSoLinger(true, 0);
            AppUtils.logData("start connect: " + host);
            // Blocks for up to 5000 ms; a timeout, a refused connection or an unresolvable host
            // all land in the catch below.
            socket.connect(new InetSocketAddress(host, port), 5000);
            TcpDataInfo connected = new TcpDataInfo(TcpDataInfo.TCP.CONNECTED);
            connected.socket = socket;
            EventBus.getDefault().post(connected);
        } catch (Exception e) {
            e.printStackTrace();
            // A cancelled attempt whose socket was closed from outside fails here, but posts
            // nothing.
            if (!stopped) {
                EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.NOT_CONNECTED));
            }
        }
    }
}
