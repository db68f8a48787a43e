package com.belmeno.tgpatask;

/**
 * Receives task results as JSON.
 */
public interface VmpCallback {
    int notifySystemInfo(String info);
}
