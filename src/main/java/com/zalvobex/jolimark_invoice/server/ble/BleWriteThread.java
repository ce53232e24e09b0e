/*
 * Sends Bluetooth LE commands from a queue on one background thread that the constructor starts.
 * enqueue adds a command and wakes the thread; run keeps draining the queue, writing each
 * command's bytes through GattWriter in 20-byte chunks, then blocks on lock until woken. cancel or
 * requestStop set the stopped flag that ends the loop.
 */
package com.zalvobex.jolimark_invoice.server.ble;

import android.bluetooth.BluetoothGatt;
import android.util.Log;

import java.util.concurrent.ConcurrentLinkedQueue;

public class BleWriteThread extends Thread {
    private final Object lock;
    private boolean sending = false, stopped = false;

    /**
     * 命令队列
     */
    private ConcurrentLinkedQueue<BleCommand> queue = new ConcurrentLinkedQueue<>();

    private BluetoothGatt gatt;

    public BleWriteThread(BluetoothGatt gatt) {
        this.gatt = gatt;
        lock = new Object();
        start();
    }

    // 按20字节分包写入，type 决定写入的通道
    private boolean writeChunks(byte[] data, int type) {
        // Returns false for null or empty data, or as soon as one chunk write fails; e.g. 45 bytes
        // go out as 20, 20 and 5, with a 40 ms pause after each.
        if (data == null) return false;
        int total = data.length; // 有多少字节
        int index = 0; // 游标。第几个了
        boolean ok = false;
        while (index < total) {
            int end = total - index;
            if (end >= 20) end = 20;
            byte[] temp = new byte[end];
            System.arraycopy(data, index, temp, 0, temp.length);

            if (type == 1)
                ok = GattWriter.writeData(gatt, temp);
            else if (type == 2)
                ok = GattWriter.writeResponse(gatt, temp);
            else
                ok = GattWriter.writeRequest(gatt, temp);

            if (!ok)
                return false;

            index += end;
            try {
                sleep(40);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return ok;
    }

    private void processCommand(BleCommand cmd) {
        // Command 51 sends SSID bytes on the data channel, then password bytes on the response
        // channel, the latter only if the SSID write succeeded.
        if (cmd.cmd == 51) {
            boolean ok = writeChunks(cmd.ssidBytes(), 1);
            if (ok)
                writeChunks(cmd.pwdBytes(), 2);
        } else if ((cmd.cmd == 53) || (cmd.cmd == 55)) {
            writeChunks(cmd.toNetworkBytes(), 1);
        }
        // Written for every command, whatever the earlier writes returned.
        writeChunks(cmd.toBytes(), 3);
    }

    private void waitForWork() {
        synchronized (lock) {
            try {
                // A command queued since the queue was drained must not wait for the next one.
                if (queue.isEmpty()) lock.wait();
            } catch (InterruptedException e) {

            }
        }
    }

    /**
     * Processes commands in queue order until poll returns null, then waits unless stopped.
     */
    private void drainQueue() {
        BleCommand cmd;
        while ((cmd = queue.poll()) != null) {
            processCommand(cmd);
            Log.d("blue", "send= " + cmd.toString());
        }
        sending = false;
        if (!stopped) waitForWork();
    }

    public void wakeUp() {
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public void enqueue(BleCommand cmd) {
        queue.offer(cmd);
        if (!sending) wakeUp();
    }

    public boolean isStopped() {
        return stopped;
    }

    public void requestStop() {
        // Does not wake a waiting thread, so run ends only after the next enqueue or wakeUp.
        stopped = true;
    }

    /**
     * Drops the queued commands and lets the thread end.
     */
    public void cancel() {
        queue.clear();
        stopped = true;
        wakeUp();
    }

    @Override
    public void run() {
        while (!stopped)
            drainQueue();
    }
}
