package com.belmeno.mgpa.gradish;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each CPU/GPU level command of the game gets the next id, sent along under COMMOND_ID.
 */
public final class CommandIdHolder {
    private static final AtomicInteger lastId = new AtomicInteger();

    public static int get() {
        return lastId.incrementAndGet();
    }
}
