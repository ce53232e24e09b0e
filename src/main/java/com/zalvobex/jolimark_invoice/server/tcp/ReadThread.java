/*
 * Reads bytes from the connected socket and turns them into TcpDataInfo events with code
 * READ_DATA, posted on EventBus. Each readMessages call accumulates chunks until the whole buffer
 * parses as JSON, then returns. run repeats that until stopped is set or an exception ends it, and
 * then posts DIS_CONNECTED unless the manager had already stopped it. Objects that arrive back to
 * back are joined into a JSON array, and each element is posted separately.
 */
package com.zalvobex.jolimark_invoice.server.tcp;

import com.google.gson.reflect.TypeToken;
import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.base.YMApp;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/***
 * Description: TCP 接收数据线程
 */

public class ReadThread extends Thread {

    public boolean stopped = false;
    private Socket socket;

    public ReadThread(Socket socket) {
        this.socket = socket;
    }

    private void readMessages() throws IOException {
        String message;
        InputStream in = socket.getInputStream();
        // Initial capacity only; the stream grows if a message is larger than 100 KB.
        ByteArrayOutputStream readBaos = new ByteArrayOutputStream(100 * 1024);
        byte[] buffer = new byte[1024];
        int len;
        do {
            len = in.read(buffer);
            // End of stream: the printer closed the connection, so run() ends and reports it.
            if (len == -1) {
                throw new IOException("end of stream");
            }
            readBaos.write(buffer, 0, len);
            // The whole accumulated buffer is decoded and parsed each round, so a message split
            // across reads fails to parse at first and succeeds once its last chunk has been
            // appended.
            byte[] buf = readBaos.toByteArray();
            message = new String(buf, "UTF-8");
            // 解析成功后结束本次读取
        } while (message == null || !parseMessage(message));
        // After a successful parse this buffer is dropped; the next call starts from an empty one.
        readBaos.close();
    }

    private boolean parseMessage(String message) {
        AppUtils.logData("read json = " + message);
        String error;
        if (message.contains("}{")) {
            // For example, {"a":1}{"b":2} becomes [{"a":1},{"b":2}], which Gson can read as a
            // list.
            message = message.replace("}" + "{", "}" + "," + "{");
            message = "[" + message + "]";
            AppUtils.logData("数据有重合");
            try {
                ArrayList<TcpDataInfo> tcpDataInfos = YMApp.gson.fromJson(message, new TypeToken<ArrayList<TcpDataInfo>>() {
                }.getType());
                for (TcpDataInfo dataInfo : tcpDataInfos) {
                    // The code is overwritten whatever the JSON carried, so the manager always
                    // routes these to its READ_DATA case.
                    dataInfo.code = TcpDataInfo.TCP.READ_DATA;
                    EventBus.getDefault().post(dataInfo);
                }
                return true;
            } catch (Exception e) {
                error = "解析异常:" + message;
            }
        } else {
            // Set before parsing because the catch below is empty and the method falls through to
            // log this.
            error = "解析异常";
            try {
                AppUtils.logData("数据正常");
                TcpDataInfo tcpDataInfo = YMApp.gson.fromJson(message, TcpDataInfo.class);
                tcpDataInfo.code = TcpDataInfo.TCP.READ_DATA;
                EventBus.getDefault().post(tcpDataInfo);
                return true;
            } catch (Exception e) {
            }
        }
        AppUtils.logData(error);
        // False makes readMessages read more bytes and retry the parse on the longer buffer.
        return false;
    }

    @Override
    public void run() {
        while (!stopped) {
            try {
                readMessages();
            } catch (Exception e) {
                e.printStackTrace();
                break;
            }
        }
        // When the manager set stopped and closed the socket, the read fails but no DIS_CONNECTED
        // is posted, so no second reconnect starts.
        if (!stopped) {
            EventBus.getDefault().post(new TcpDataInfo(TcpDataInfo.TCP.DIS_CONNECTED));
            stopped = true;
        }
    }
}
