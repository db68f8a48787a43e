package com.sybenex.android.mop.internal;

/**
 * SDK 가 게임에 알리는 이벤트(웹의 링크, 결제 완료)를 게임이 등록한 수신자에 넘긴다.
 * type 0: (Uri) 웹 페이지가 보낸 링크, type 1: (int apiDomain, JSONObject data, boolean sendEventLog) 결제 완료.
 */
public class EventReceiverHandler {
    public interface EventReceiver {
        void onReceive(int type, Object... args);
    }

    private static EventReceiver receiver;

    public static void setEventReceiver(EventReceiver eventReceiver) {
        receiver = eventReceiver;
    }

    public static void onReceive(int type, Object... args) {
        EventReceiver current = receiver;
        if (current != null) {
            current.onReceive(type, args);
        }
    }
}
