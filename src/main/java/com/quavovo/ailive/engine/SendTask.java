/*
 * Background thread that drains a blocking queue of ZegoMsg and passes each one to the listener's
 * onSendRoomMessage, but only while that listener allows room messages. postMessage may be called
 * from any thread, and nothing leaves the queue until setOnSendMessageListener has been called.
 * Each round ends with a 120 ms wait. quit ends the loop, after which run clears the listener.
 */
package com.quavovo.ailive.engine;

import com.quavovo.ailive.engine.listener.OnSendMessageListener;
import com.quavovo.framework.logger.L;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * 异步发送消息
 */
public class SendTask extends Thread {
    /**
     * Volatile so the write made by quit on another thread is seen by the loop in run.
     */
    private volatile boolean running = false;
    private long interval = 120L;
    //发送消息队列
    private LinkedBlockingQueue<ZegoMsg> queue = new LinkedBlockingQueue<>();
    private OnSendMessageListener onSendMessageListener;

    private String TAG = "SendTask";

    public SendTask() {
        L.i(TAG, "new...");

    }

    public void postMessage(int msgType, int msgCategory, String content) {
        ZegoMsg zegoMsg = new ZegoMsg();
        zegoMsg.content = content;
        zegoMsg.msgType = msgType;
        zegoMsg.msgCategory = msgCategory;
        queue.add(zegoMsg);
    }

    public void postMessage(ZegoMsg msg) {
        queue.add(msg);
    }

    /**
     * Clears the flag and interrupts the thread, so one blocked in queue.take() or a wait ends too.
     */
    public void quit() {
        L.i(TAG, "quit");
        running = false;
        interrupt();
    }

    @Override
    public synchronized void run() {

        running = true;
        L.i(TAG, "run+");
        while (running) {
            try {
                // The field is read once per round, so a concurrent setOnSendMessageListener can't
                // swap it mid-round; with no listener, or with sending disabled, nothing is taken
                // and the loop waits interval and checks again.
                OnSendMessageListener listener = onSendMessageListener;
                if (null != listener && listener.enableSendRoomMessage()) {
                    ZegoMsg msg = queue.take();//阻塞队列是空的？发送
                    if (null != listener) {
                        //重新发送，加延迟
                        if (msg.sendCount > 1) {
                            // Retries wait sendCount seconds, capped at two: sendCount 2 and 3
                            // both wait 2000 ms, and 1 or less sends at once. wait releases this
                            // thread's monitor, which run holds because it is synchronized.
                            int waitTime = msg.sendCount * 1000;
                            if (waitTime > 2000) {
                                L.i(TAG, "waitTime->", waitTime);
                                wait(2000L);
                            } else {
                                L.i(TAG, "waitTime->", waitTime);
                                wait(waitTime);
                            }
                        }
                        listener.onSendRoomMessage(msg);
                    }
                }
                L.i(TAG, "wait queue size>", queue.size());
                wait(interval);


            } catch (Exception ex) {
                ex.printStackTrace();
            }
            System.gc();
        }
        L.i(TAG, "run-");
        onSendMessageListener = null;
    }

    public void setOnSendMessageListener(OnSendMessageListener listener) {
        this.onSendMessageListener = listener;
    }
}
