package com.belmeno.mgpa.vendor.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the phone makers' game services (system services of the phone, reached by binder
 * or socket; not available here). By default no maker's service is present, so every bridge fails
 * to bind. A test (or host) makes one present with {@link #setPresent}; that service then keeps the
 * game data it is given, answers system data from its table and can push phone info.
 */
public class VendorGameService {
    public interface PhoneInfoListener {
        void onPhoneInfo(String key, String value);

        void onBroken();
    }

    private static final Map<String, VendorGameService> present = new HashMap<>();

    /** Game data received, by key (last value wins). */
    public final Map<Integer, String> gameInfo = new HashMap<>();
    public final Map<Integer, String> sspInfo = new HashMap<>();
    /** Answers of getSystemData, by key string. */
    public final Map<String, String> systemData = new HashMap<>();
    public boolean sspAvailable = false;
    public String sspHardwareData = null;
    /** A service that needs a permission code refuses a bind without it. */
    public String requiredPermissionCode = null;

    private PhoneInfoListener listener;

    /** Makes the service of one bridge type (VendorBridgeType name) present; null removes it. */
    public static synchronized void setPresent(String bridgeName, VendorGameService service) {
        if (service == null) {
            present.remove(bridgeName);
        } else {
            present.put(bridgeName, service);
        }
    }

    static synchronized VendorGameService bind(String bridgeName, String permissionCode, PhoneInfoListener listener) {
        VendorGameService service = present.get(bridgeName);
        if (service == null) {
            return null;
        }
        if (service.requiredPermissionCode != null && !service.requiredPermissionCode.equals(permissionCode)) {
            return null;
        }
        service.listener = listener;
        return service;
    }

    /** The phone sends the game a value (e.g. "temperatureLevel" -> "3"). */
    public void pushPhoneInfo(String key, String value) {
        if (listener != null) {
            listener.onPhoneInfo(key, value);
        }
    }

    /** The service goes away (e.g. its process died). */
    public void disconnect() {
        PhoneInfoListener l = listener;
        listener = null;
        if (l != null) {
            l.onBroken();
        }
    }

    synchronized void onGameInfo(Map<Integer, String> info, boolean toSsp) {
        (toSsp ? sspInfo : gameInfo).putAll(info);
    }

    String getSystemData(String key, String defValue) {
        String value = systemData.get(key);
        return value == null ? defValue : value;
    }

    boolean isSspAvailable() {
        return sspAvailable;
    }

    String getSspHardwareData() {
        return sspHardwareData;
    }
}
