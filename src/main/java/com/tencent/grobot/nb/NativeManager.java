/*
 * Holds the single keyboard listener a page module registers, and forwards native keyboard events
 * to it. Setting a listener replaces the old one and releasing clears it, so only the latest
 * registration receives events.
 */
package com.tencent.grobot.nb;

import com.tencent.grobot.nb.modules.KeyBoardListener;

/**
 * Hands native events on to the page's module that listens for them (the keyboard).
 */
public class NativeManager {
    private static final NativeManager INSTANCE = new NativeManager();
    private KeyBoardListener keyBoardListener;

    private NativeManager() {
    }

    public static NativeManager getInstance() {
        return INSTANCE;
    }

    public synchronized void setKeyBoardListener(KeyBoardListener listener) {
        this.keyBoardListener = listener;
    }

    public synchronized void releaseKeyBoardListener() {
        this.keyBoardListener = null;
    }

    public void onKeyBoardShow(boolean showed, int type, int heightDp) {
        // The listener is read under the lock but called outside it, so the lock isn't held during
        // the event. A release on another thread at the same moment may still let one last event
        // through.
        KeyBoardListener listener;
        synchronized (this) {
            listener = keyBoardListener;
        }
        if (listener != null) {
            listener.onKeyBoardEvent(showed, type, heightDp);
        }
    }
}
