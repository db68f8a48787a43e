package com.belmeno.mgpa.gradish;

/**
 * Stand-in for the phone maker's haptic engine (a device feature, not available here): it is
 * never supported, so HapticManager uses Android's vibrator.
 */
final class VendorHapticEngine {
    static boolean isSupported() {
        return false;
    }

    static void play(String json, int loop, int interval, int amplitude) {
    }

    static void stop() {
    }
}
