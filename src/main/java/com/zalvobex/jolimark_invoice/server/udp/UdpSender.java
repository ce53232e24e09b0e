/*
 * Broadcasts one message over UDP to port 6000 from its own thread and reports progress on
 * EventBus. run posts SEND_OK after each send and SEND_STOP when the loop ends. stopSending,
 * called from another thread, ends the loop early. Each instance runs only once, through
 * startSending.
 */
package com.zalvobex.jolimark_invoice.server.udp;

import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.UdpDataInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class UdpSender extends Thread {

    private String message;     //待发送的消息
    DatagramSocket socket = null;
    DatagramPacket packet = null;

    volatile boolean stopped = false;//是否停止发送消息


    public UdpSender(String message) {
        this.message = message;
        stopped = false;
    }

    public void startSending (){
        start();
    }

    /**
     * interrupt cuts the 2-second sleep short. Closing the socket makes a send in progress, or the
     * next one, throw, and run treats that as a stop rather than a failure.
     */
    public void stopSending() {
        this.stopped = true;
        interrupt();
        if(socket!=null){
            socket.close();
            socket=null;
        }
    }

    public boolean isStopped(){
        return stopped;
    }

    /**
     * Description: 发送Udp数据
     */
    @Override
    public void run() {
        super.run();

        try {
            // Kept in a local too, as stopSending clears the field from another thread.
            DatagramSocket socket = this.socket = new DatagramSocket();

            byte[] sendBuff = message.getBytes();

            // The target is whatever AppUtils.host returns for the broadcast string, resolved once
            // before the loop.
            InetAddress target = InetAddress.getByName(AppUtils.host("255.255.255.255")); // 广播地址
            packet = new DatagramPacket(sendBuff, sendBuff.length, target, 6000);
            packet.setAddress(target);

            /*  每隔2秒广播一次,最多发送7次 */
            int attempts = 0;
            // attempts reaches 7 after the seventh send and its sleep, which ends the run about 14
            // seconds after the first send.
            while (!stopped){
                socket.send(packet);
                AppUtils.logText("UDP send ok");
                EventBus.getDefault().post(new UdpDataInfo(UdpDataInfo.SEND_OK));

                // An interrupt from stopSending lands here and only ends the sleep; the loop test
                // then sees stopped.
                try {
                    Thread.sleep(2 * 1000);
                }catch (InterruptedException e){

                }
                attempts++;
                if(attempts > 6){
                    break;
                }
            }

            /* UDP发送次数完成 */
            EventBus.getDefault().post(new UdpDataInfo(UdpDataInfo.SEND_STOP));

        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.logText("UDP send failed");
            // SEND_ERROR makes the controller log the failure and stop both threads; a send cut off
            // by stopSending is no failure.
            if (!stopped) EventBus.getDefault().post(new UdpDataInfo(UdpDataInfo.SEND_ERROR));
        }
    }
}
