/*
 * Runs SDK work off the caller's thread on one Handler backed by a HandlerThread. Callers either
 * post Runnables or send numbered messages with an optional delay. The handler routes each number
 * to RouterAccelerator and ignores numbers it doesn't know. Work queued on one instance runs in
 * order on that single thread.
 */
package com.belmeno.mgpa.gradish;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * The SDK's worker thread. Messages: 6 router heartbeat, 7 send tuples, 8 router pause, 9 and
 * 10 payloads (8-10 go to the router session as typed data).
 */
public final class MessageDispatcher2 {
    private static volatile MessageDispatcher2 instance;

    private final Handler handler;

    private MessageDispatcher2() {
        HandlerThread thread = new HandlerThread("mgpa-worker");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // obj is cast to String for every message, so senders must pass a String or null.
                String data = (String) msg.obj;
                switch (msg.what) {
                    case 6:
                        RouterAccelerator.keepAlive();
                        break;
                    case 7:
                        RouterAccelerator.sendTuples(data);
                        break;
                    case 8:
                    case 9:
                    case 10:
                        RouterAccelerator.reportData(msg.what, data);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    public static MessageDispatcher2 getInstance() {
        // A worker whose thread has ended (its looper quit) is replaced.
        if (instance == null || !instance.handler.getLooper().getThread().isAlive()) {
            // Rechecked under the lock so that concurrent callers who see a dead or missing worker
            // create just one new one.
            synchronized (MessageDispatcher2.class) {
                if (instance == null || !instance.handler.getLooper().getThread().isAlive()) {
                    instance = new MessageDispatcher2();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void sendMessage(int what, String data, int delayMs) {
        // delayMs counts from now; 0 queues the message right behind pending work.
        handler.sendMessageDelayed(handler.obtainMessage(what, data), delayMs);
    }
}
