/*
 * Wraps the MGPANative entry points behind one object that holds the connection settings. The
 * constructor hashes the device id, looks up the game package and calls handleInit at once, so
 * creating a session already starts native setup. The other instance calls pass through to native
 * functions and return their integer results unchanged, and handshake supplies the stored app key,
 * user id and SDK version.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.MGPANative;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.EncryptUtil;

/**
 * @file com.belmeno.mgpa.gradish/NativeSession.java
 * @brief 封装 NativeAPI
 */
public class NativeSession {

    private boolean ready = false;
    private String host;
    private int port;
    private String appKey;
    private String userId;
    private String md5Key;
    private String packageName;
    private int sdkVersion;
    private int appId;

    public NativeSession(String host, int port, int shareMp, String appKey, String userId, int sdkVersion){
        // The shareMp argument is kept as appId and becomes the last argument of handleInit.
        this.appId = shareMp;
        this.host = host;
        this.port = port;
        this.appKey = appKey;
        this.userId = userId;
        this.sdkVersion = sdkVersion;
        // The native layer receives an MD5 of the device id rather than the id itself.
        md5Key = EncryptUtil.getMD5(DeviceInfo.getDeviceId());
        packageName = AppUtil.getGamePackageName();
        MGPANative.handleInit(md5Key, packageName, this.host ,this.port, this.appId);
    }

    /**
     * Static, so a router check can run before any session exists.
     */
    public static boolean checkRouterSupport(String ip, int port, int timeout, boolean isTcp){
        return MGPANative.isRouterSupported(ip, port, timeout,isTcp);
    }

    public int heartBeat() {
        return MGPANative.handleHeartBeat();
    }

    public int close(){
        return MGPANative.handleClose();
    }

    public int handshake(String key){
        return MGPANative.handleHandshake(appKey, userId, sdkVersion, key);
    }

    public int reportData(String scene, String data){
        return MGPANative.handleReportData(scene, data);
    }

    /**
     * Nothing in this class sets the flag to true; callers mark the session ready here, and
     * isReady reports it back.
     */
    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int updateTuples(String tuples){
        return MGPANative.handleUpdateTuples(tuples);
    }

    public boolean isReady() {
        return ready;
    }
}
