/*
 * Sends strings over the socket on its own thread. enqueue adds a message and interrupts the
 * thread to cut its 5-second sleep short, so data goes out promptly. run drains the whole queue,
 * then sleeps and posts CHECK_TIME, which drives the manager's heartbeat and read-timeout check. A
 * write failure stops the thread and posts DIS_CONNECTED. A stopped writer drops new messages, so
 * the manager creates a new one.
 */
package com.zalvobex.jolimark_invoice.server.tcp;

import android.util.Log;

import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;

/***
 * Description: TCP 发送数据线程
 */

public class WriteThread extends Thread {

    private ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<>();
    public boolean stopped = false;
    Socket socket;

    public WriteThread(Socket socket) {
        this.socket = socket;
        queue.clear();
        stopped = false;
    }

    private void drainQueue() throws IOException {
        String message;
        do {
            message = queue.poll();
            if (message == null) {
                return;
            }
            writeBytes(message.getBytes());
        } while (true);
    }

    private void writeBytes(byte[] buffer) throws IOException {
        // With no socket the thread stops without posting; the remaining messages are still polled
        // and dropped, and run then exits.
        if (socket == null) {
            stopped = true;
            return;
        }
        // 获得输出流
        OutputStream os = socket.getOutputStream();
        if (socket.isConnected()) {
            os.write(buffer);
            os.flush();
        } else {
            Log.e("http", "socket disconnected, not write");
        }
    }

    public synchronized void enqueue(String message) {
        AppUtils.logData("send data = " + message);
        // Messages sent to a stopped writer are discarded; TcpManager.send replaces a stopped
        // writer before calling this.
        if (stopped) {
            return;
        }
        queue.offer(message);
        // If the thread is sleeping, this wakes it and that round's CHECK_TIME is skipped. If it
        // is writing, the flag stays set and the next sleep throws at once.
        interrupt();
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                drainQueue();
            } catch (Exception e) {
                e.printStackTrace();
                // A write that fails means the connection broke: the thread ends and reports it,
                // like the reader does, so the manager reconnects instead of this thread dropping
                // every later message.
                if (!stopped) {
                    stopped = true;
                    EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.DIS_CONNECTED));
                }
                // stopped is now true, so the loop condition ends the thread.
                continue;
            }
            try {
                Thread.sleep(5000);  // 每5秒触发一次心跳检查
                EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.CHECK_TIME));
            } catch (Exception e) {
            }
        }
    }
}
