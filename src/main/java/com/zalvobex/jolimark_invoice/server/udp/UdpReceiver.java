package com.zalvobex.jolimark_invoice.server.udp;

import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.bean.UdpDataInfo;

import org.greenrobot.eventbus.EventBus;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

/**
 * @Description: udp接收线程
 */
public class UdpReceiver extends Thread {

    private int port = 6001; // 监听端口
    private volatile boolean stopped = false;

    /**
     * stopReceiving closes this socket from another thread, which makes a blocked receive() throw.
     * The loop then sees stopped and exits.
     */
    DatagramSocket socket = null;
    DatagramPacket packet = null;

    public UdpReceiver() {
        stopped = false;
    }

    public void startReceiving (){
        start();
    }

    public void stopReceiving(){
        stopped=true;
        if(socket!=null){
            socket.close();
            socket = null;
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    @Override
    public void run() {

        super.run();

        // DatagramPacket cuts off anything past 256 bytes, so longer JSON arrives truncated and is
        // dropped as invalid.
        byte[] recBuff = new byte[256];

        try {
            // Listens on 6001 for replies to the broadcasts sent to port 6000. If binding fails,
            // the thread ends stopped without posting any event.
            // Kept in a local too, as stopReceiving clears the field from another thread.
            DatagramSocket socket = this.socket = new DatagramSocket(port);
            packet = new DatagramPacket(recBuff, recBuff.length);

            while (!stopped) {
                try {
                    socket.receive(packet);
                    if (packet.getAddress() == null){
                        continue;
                    }
                    // Only getLength() bytes are decoded, because recBuff is reused and later
                    // bytes can hold an earlier datagram. The platform default charset is used.
                    String json = new String(recBuff, 0, packet.getLength());
                    UdpDataInfo info;
                    try {
                        info = YMApp.gson.fromJson(json, UdpDataInfo.class);
                    } catch (JsonParseException e) {
                        AppUtils.logText("udp receive invalid data");
                        continue;
                    }
                    if (info == null) {
                        continue;
                    }
                    // 无数据或类型为1的数据只记录日志
                    if (info.data == null || 1 == info.data.type){
                        AppUtils.log("发票打印机: " + info.toString());
                        continue;
                    }
                    // If the reply carries no ip, the datagram's source address is used.
                    if (TextUtils.isEmpty(info.data.ip)) {
                        info.data.ip = packet.getAddress().getHostAddress();
                    }
                    // Set to RECEIVE_OK whatever code the JSON carried, so UdpController passes it to the
                    // listener.
                    info.code = UdpDataInfo.RECEIVE_OK;
                    AppUtils.log("receive data: " + info.toString());
                    EventBus.getDefault().post(info);
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.logText("udp receive IOException");
                }
            }
            // A stop that came before the socket was made found none to close.
            socket.close();

        } catch (SocketException e) {
            e.printStackTrace();
            // Not listening: stopped lets the controller make a new receiver.
            stopped = true;
        }
    }

}
