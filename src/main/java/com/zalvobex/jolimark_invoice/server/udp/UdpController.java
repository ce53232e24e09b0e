/*
 * Coordinates one UDP broadcast sender thread and one reply receiver thread, and hands received
 * replies to a single listener. Both threads post UdpDataInfo events on EventBus, which the
 * controller handles on the main thread. When sending ends or fails it stops both threads, and it
 * passes RECEIVE_OK data to the listener. Set the listener before start; release ends the
 * singleton.
 */
package com.zalvobex.jolimark_invoice.server.udp;

import com.zalvobex.jolimark_invoice.util.AppUtils;
import com.zalvobex.jolimark_invoice.bean.UdpDataInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:	Udp数据收发控制器
 */

public class UdpController {
    private static UdpController instance = null;

    private UdpSender sender;
    private UdpReceiver receiver;

    private UdpDataListener listener;

    /**
     * Registering here lets the UdpDataInfo events posted by the sender and receiver threads reach
     * onReceiveData.
     */
    private UdpController (){
        EventBus.getDefault().register(this);
    }

    public static synchronized UdpController getInstance (){
        if (instance == null){
            instance = new UdpController();
        }
        return instance ;
    }

    /**
     * Description:	设置回调
     */
    public void setListener(UdpDataListener listener) {
        this.listener = listener;
    }

    /**
     * Description:	开始发送并接收
     */
    public void start(String data){
        // A thread can be started only once, so a stopped sender or receiver is replaced, not
        // restarted. While the sender still runs, a second start keeps it and ignores the new
        // data.
        if (sender == null || sender.isStopped()) {
            sender = new UdpSender(data);
            sender.startSending();
        }
        if (receiver == null || receiver.isStopped()) {
            receiver = new UdpReceiver();
            receiver.startReceiving();
        }
    }

    /**
     * Description: 停止发送和接收
     */
    public void stop(){
        // Only signals the threads; the references stay so that start can see isStopped and build
        // new ones.
        if(sender!=null){
            sender.stopSending();
        }
        if(receiver!=null){
            receiver.stopReceiving();
        }
    }

    /**
     * Description:	释放各种资源
     */
    public void release(){
        EventBus.getDefault().unregister(this);
        if (sender != null) {
            sender.stopSending();
        }
        if (receiver != null) {
            receiver.stopReceiving();
        }
        sender = null;
        receiver = null;
        // Clearing instance makes the next getInstance build a new controller, which registers
        // with EventBus again.
        instance = null;
    }

    /**
     * Description:	接收Udp数据
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveData (UdpDataInfo info){
        switch (info.code){
            case UdpDataInfo.SEND_OK://发送成功

                // Each of the sender's broadcasts posts SEND_OK, and nothing is done with it.
                break;
            case UdpDataInfo.SEND_ERROR://发送失败,随后同样停止
                AppUtils.log("UDP发送失败");
            // SEND_ERROR falls through to here, so a send failure also stops both threads.
            case UdpDataInfo.SEND_STOP://结束了
                stop();
                break;
            case UdpDataInfo.RECEIVE_OK://收到数据
                if (listener != null){
                    listener.onDetailReceived(info.data);
                }
                break;
        }
    }
}
