/*
 * Singleton that drives the TCP link. connect starts a ConnectThread; the CONNECTED event installs
 * its socket, starts a ReadThread and, through send, a WriteThread. The WriteThread also posts
 * CHECK_TIME every 5 seconds. All thread events come back through EventBus to onReceiveData on the
 * main thread, which holds the connection state, retry count and heartbeat timing. Data sent while
 * offline waits in pendingQueue and is flushed on connection. Failure events lead to reconnect. A
 * partial wake lock is held from construction until destroy.
 */
package com.zalvobex.jolimark_invoice.server.tcp;

import android.content.Context;
import android.os.PowerManager;
import android.text.TextUtils;

import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.TcpDataInfo;

import java.io.IOException;
import java.net.Socket;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/***
 * Description: Tcp 管理类
 */

public class TcpManager {

    private static TcpManager instance;   // 单例实例
    private String host;                  // TCP Socket host
    private Socket socket;
    private TcpListener listener;

    private String heartbeat;            // 心跳包
    ConnectThread connectThread;         // 连接线程
    WriteThread writeThread;             // 发送数据线程
    ReadThread readThread;               // 接收数据线程

    private PowerManager.WakeLock wakeLock;
    /**
     * Reset on connect, on startSession and on every READ_DATA; CHECK_TIME measures silence from
     * here.
     */
    long lastReadTime = 0;               // 上次读数据的时间
    /**
     * Counts delayed reconnect attempts; cleared by any READ_DATA, by restartThreads cancelling an
     * attempt, and by destroy.
     */
    private int retryCount = 0;          // 重连次数
    /**
     * Set by reconnect, passed to onTcpConnected, and cleared on the first data read after
     * reconnecting.
     */
    private boolean reconnecting = false; // 是否属于重连
    /**
     * Set only by an accepted CONNECTED event and cleared by disconnect; send uses it to choose
     * between queueing and writing.
     */
    private boolean connected = false;    // TCP是否连接上
    /**
     * Holds data sent while disconnected; it is sent once the connection is up.
     */
    private ConcurrentLinkedQueue<String> pendingQueue = new ConcurrentLinkedQueue<>();

    /**
     * 单例实例获取
     */
    public static TcpManager getInstance(Context context) {
        if (instance == null) {
            instance = new TcpManager(context);
        }
        return instance;
    }

    private TcpManager(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "invoicetcplock");
        // Acquired without a timeout, so the CPU stays awake until destroy releases it.
        wakeLock.acquire();
        // Needed for onReceiveData to receive the threads' events; destroy unregisters.
        EventBus.getDefault().register(this);
    }

    public String getHost() {
        return host;
    }

    public TcpListener getListener() {
        return listener;
    }

    public void setListener(TcpListener listener) {
        this.listener = listener;
    }

    public void setHost(String host) {
        this.host = host;
    }

    /**
     * The data is queued before the attempt so it goes out once CONNECTED arrives. Any running
     * attempt is cancelled first, so only the newest attempt's CONNECTED is accepted. The attempt
     * uses the current host, so setHost must come first.
     */
    public void connect(boolean sleep, String data) {
        if (!TextUtils.isEmpty(data)) {
            pendingQueue.add(data);
        }
        if (connectThread != null && !connectThread.stopped) {
            connectThread.stopped = true;
            connectThread.interrupt();
            connectThread = null;
        }
        connectThread = new ConnectThread(sleep, host);
        connectThread.start();
    }

    public String getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(String heartbeat) {
        // 更换新的心跳包之前 pendingQueue 的数据应废弃
        pendingQueue.clear();
        this.heartbeat = heartbeat;
    }

    public void startSession(String heartbeat) {
        if (writeThread != null && !writeThread.stopped) {
            writeThread.stopped = true;
            writeThread.interrupt();
        }
        // The fresh lastReadTime gives the new session a full window before CHECK_TIME sends a
        // heartbeat or times out. Without a connection the socket is null, and the new writer
        // stops itself on its first write.
        pendingQueue.clear();
        this.heartbeat = heartbeat;
        lastReadTime = System.currentTimeMillis();
        writeThread = new WriteThread(socket);
        writeThread.start();
    }

    public boolean isConnected() {
        return connected;
    }

    /**
     * Tears everything down, then retries with a 5-second delay. retryCount 0 through 3 gives four
     * attempts; on the next failure it is 4, and the listener gets DIS_CONNECTED. When this runs
     * from onReceiveData, setting reconnecting after connect() is still in time, because the
     * resulting CONNECTED is handled later on the main thread.
     */
    public void reconnect() {
        disconnect();
        if (retryCount < 4) {
            connect(true, null);
            retryCount++;
            reconnecting = true;
            AppUtils.logState("重连： " + retryCount);
        } else {
            AppUtils.logState("已超过连接次数： " + retryCount);
            if (listener != null) {
                retryCount = 0;
                listener.onStateChanged(TcpDataInfo.TCP.DIS_CONNECTED);
            }
        }
    }


    /**
     * Returns false both for empty data and when offline; offline data is kept in pendingQueue,
     * not dropped. A writer that stopped after a write failure is replaced here on the next send.
     */
    public boolean send(String data) {
        if (TextUtils.isEmpty(data)) {
            return false;
        }
        if (!connected) {
            pendingQueue.add(data);
            return false;
        }
        if (writeThread == null || writeThread.stopped) {
            writeThread = new WriteThread(socket);
            writeThread.start();
        }
        writeThread.enqueue(data);
        return true;
    }


    /**
     * 断开连接
     */
    public void disconnect() {
        // Cleared first so sends made during teardown are queued rather than written to a closing
        // socket. Stop flags are set before each interrupt so no thread posts NOT_CONNECTED or
        // DIS_CONNECTED. Closing the socket last is what ends the reader's blocked read.
        connected = false;
        if (connectThread != null && !connectThread.stopped) {
            connectThread.stopped = true;
            connectThread.interrupt();
        }
        connectThread = null;
        if (writeThread != null && !writeThread.stopped) {
            writeThread.stopped = true;
            writeThread.interrupt();
        }
        writeThread = null;
        if (readThread != null && !readThread.stopped) {
            readThread.stopped = true;
            readThread.interrupt();
        }
        readThread = null;
        connectThread = null;
        if (socket != null) {
            closeSocket();
        }
    }

    private void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // The reference is cleared even when close throws.
                socket = null;
            }
        }
    }

    /**
     * 已连接时重建写线程（读线程仍在读时保留），否则停止连接线程
     */
    public void restartThreads() {
        if (isConnected()) {
            pendingQueue.clear();
            // A running reader is kept: interrupt does not wake its blocked socket read, and a
            // second reader on the socket would split the incoming bytes with it.
            if (writeThread != null && !writeThread.stopped) {
                writeThread.stopped = true;
                writeThread.interrupt();
            }
            if (readThread == null || !readThread.isAlive()) {
                readThread = new ReadThread(socket);
                readThread.start();
            }
            // A new writer is always started; the old one was stopped above, and any queued
            // messages it held are discarded.
            writeThread = new WriteThread(socket);
            writeThread.start();
        } else {
            if (connectThread != null && !connectThread.stopped) {
                connectThread.stopped = true;
                connectThread.interrupt();
                // Closing the attempt's socket makes a blocked connect() throw; stopped is already
                // set, so it posts nothing.
                connectThread.closeSocket();
                retryCount = 0;
            }
        }
    }

    /**
     * 释放资源
     */
    public void destroy() {
        disconnect();
        retryCount = 0;
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        pendingQueue.clear();
        host = null;
        listener = null;
        // The next getInstance then builds a new manager that takes a new wake lock and registers
        // again.
        instance = null;
        EventBus.getDefault().unregister(this);
    }

    /**
     * tcp 消息处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveData(TcpDataInfo dataInfo) {
        String msg;
        switch (dataInfo.code) {
            case CONNECTED:
                // A disconnect, a cancel or a newer connect() may have run since this was posted:
                // then it is not the current attempt's, and its socket is closed.
                if (connectThread == null || connectThread.stopped || connectThread.getSocket() != dataInfo.socket) {
                    try {
                        dataInfo.socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                msg = "TCP连接成功";
                connected = true;
                socket = dataInfo.socket;
                lastReadTime = System.currentTimeMillis();
                readThread = new ReadThread(socket);  // 新建读数据线程
                readThread.start();
                if (listener != null) {
                    listener.onTcpConnected(reconnecting);
                }
                if (reconnecting) {
                    msg = "重连成功";
                }
                AppUtils.logState(msg);
                // connected is already true, so send hands each item to the writer rather than
                // putting it back in pendingQueue, and the poll loop ends.
                if (!pendingQueue.isEmpty()) {
                    AppUtils.logState("发送缓存数据");
                    String data;
                    while ((data = pendingQueue.poll()) != null) {
                        send(data);
                    }
                } else {
                    // 没有缓存数据时发送心跳包
                    send(getHeartbeat());
                }
                break;
            case NOT_CONNECTED:
                msg = "TCP：NOT_CONNECTED";
                AppUtils.logState(msg);
                // Each of these three failure events runs the same reconnect and retry count.
                reconnect();
                break;
            case DIS_CONNECTED:
                msg = "TCP：DIS_CONNECTED";
                AppUtils.logState(msg);
                reconnect();
                break;
            case READ_TIMEOUT:
                msg = "TCP：READ_TIMEOUT";
                AppUtils.logState(msg);
                reconnect();
                break;
            case READ_DATA:
                lastReadTime = System.currentTimeMillis();
                // Receiving data proves the link works, so the retry budget starts over.
                retryCount = 0;
                if (reconnecting) {
                    reconnecting = false;
                }
                if (listener != null) {
                    listener.onDataReceived(dataInfo);
                }
                break;
            case CHECK_TIME:
                long currentTime = System.currentTimeMillis();
                // With CHECK_TIME roughly every 5 seconds: 10,000 ms of silence sends a heartbeat,
                // 40,000 ms is treated as a read timeout, and under 4,500 ms nothing happens.
                if (currentTime - lastReadTime >= 4500 && (currentTime - lastReadTime <= 30000)) {
                    send(heartbeat); // 发送心跳包
                } else if (currentTime - lastReadTime > 30000) {
                    // Handled at once by calling this method directly rather than posting, so
                    // reconnect runs inside this CHECK_TIME event.
                    onReceiveData(new TcpDataInfo(TcpDataInfo.TCP.READ_TIMEOUT));
                }
                break;
            case APP_UPDATE:
                if (listener != null) {
                    listener.onUpgradeAvailable(dataInfo.token);
                }
                break;
            default:
                break;
        }
    }
}
