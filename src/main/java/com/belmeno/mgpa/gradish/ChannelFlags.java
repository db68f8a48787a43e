package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.vendor.VendorBridgeManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The game's current state and scene, the latest game values for the stats history, and the
 * cloud switches (set by ConfigParser).
 */
public final class ChannelFlags {
    public static boolean samsung2Enabled = false;
    public static boolean samsungShmEnabled = false;

    /** Latest scene sent by the game; "-1" until the first one. */
    public static String currentState = "-1";
    /** The game's stage, the same scene value (read by DataDealer before updateScene). */
    public static String currentStage = "-1";
    /** The current scene in the vendor's numbering (ConfigManager's scene transform). */
    private static String transformedScene = null;
    public static long stateTime = 0;

    /** Latest value per key: game keys by number and the recorder's own stat keys. */
    public static HashMap<String, String> statValues = new HashMap<>();

    /** Game data that arrived before the vendor check finished; replayed once it has. */
    public static Map<Object, String> cachedData = null;

    private static int matchMark = 0;
    private static String tempLevel = null;
    private static String dynamicSetting = null;

    private static boolean bgPreDownloadEnabled, sceneTransformEnabled, sceneReportEnabled,
            threadTidReportEnabled, lightThreadTidReportEnabled, usersCountReportEnabled,
            netLatencyReportEnabled, cpuLevelReportEnabled, gpuLevelReportEnabled, frameReportEnabled;

    public static final class Switches {
        public static boolean routerEnabled = false;
    }

    public static final class NetSwitches {
        public boolean localWifiOptimize, wifiUplinkOptimize, netSmartSelection;
    }

    public static NetSwitches netSwitches = new NetSwitches();

    static void applySwitches(JSONObject s) {
        Switches.routerEnabled = s.optBoolean("router");
        bgPreDownloadEnabled = s.optBoolean("bgPreDownload");
        sceneTransformEnabled = s.optBoolean("sceneTransform");
        sceneReportEnabled = s.optBoolean("sceneReport");
        threadTidReportEnabled = s.optBoolean("threadTidReport");
        lightThreadTidReportEnabled = s.optBoolean("lightThreadTidReport");
        usersCountReportEnabled = s.optBoolean("usersCountReport");
        netLatencyReportEnabled = s.optBoolean("netLatencyReport");
        cpuLevelReportEnabled = s.optBoolean("cpuLevelReport");
        gpuLevelReportEnabled = s.optBoolean("gpuLevelReport");
        frameReportEnabled = s.optBoolean("frameReport");
        NetSwitches net = new NetSwitches();
        net.localWifiOptimize = s.optBoolean("localWifiOptimize");
        net.wifiUplinkOptimize = s.optBoolean("wifiUplinkOptimize");
        net.netSmartSelection = s.optBoolean("netSmartSelection");
        netSwitches = net;
    }

    public static void updateStateTime(long time) {
        stateTime = time;
    }

    /**
     * A move into PLAYING starts a new match, so its frames get the next match mark.
     */
    public static void updateScene(String scene) {
        if (GameStage.PLAYING.getValue().equals(scene) && !scene.equals(currentState)) {
            matchMark++;
        }
        currentState = scene;
        currentStage = scene;
    }

    public static void put(int key, String value) {
        send(key, value);
    }

    /**
     * Keeps the value for the stats history and hands it to the vendor bridge; until the vendor
     * check has finished the value is cached for resending.
     */
    public static synchronized void send(int key, String value) {
        statValues.put(String.valueOf(key), value);
        if (key == DataType.COMMOND_ID.getValue()) {
            dynamicSetting = value;
        }
        if (VendorBridgeHelper.isConnected()) {
            MessageDispatcher.getInstance().updateData(String.valueOf(key), value);
        } else {
            // Concurrent: the vendor check may replay the cache on another thread meanwhile.
            if (cachedData == null) {
                cachedData = new ConcurrentHashMap<>();
            }
            if (value != null) {
                cachedData.put(key, value);
            }
        }
    }

    public static int getMatchMark() {
        return matchMark;
    }

    /** The current scene as a number in the vendor's numbering, -1 when there is none. */
    public static int getSceneId() {
        try {
            return Integer.parseInt(transformedScene != null ? transformedScene : currentState);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public static boolean isSceneIdSupported(int sceneId) {
        return VendorBridgeManager.isSceneSupported(sceneId);
    }

    /** Null before the first match, "1" while playing, "0" after. */
    public static String getMatchState() {
        if (matchMark == 0) {
            return null;
        }
        return GameStage.PLAYING.getValue().equals(currentState) ? "1" : "0";
    }

    public static String getTempLevel() {
        return tempLevel;
    }

    static void setTempLevel(String level) {
        tempLevel = level;
    }

    /** The last command id sent with a CPU/GPU level; recorded once into the stats history. */
    public static String getDynamicSetting() {
        return dynamicSetting;
    }

    public static void onStatRecorded(String key) {
        if (StatKey.DYNAMIC_SETTING.getKey().equals(key)) {
            dynamicSetting = null;
            statValues.remove(key);
        }
    }

    public static void setTransformedScene(String scene) {
        transformedScene = scene;
    }

    /** FPS samples reported every 12 (FrameDataDealer) instead of in batches (DataDealer). */
    public static boolean isFrameReportEnabled() {
        return frameReportEnabled;
    }

    public static boolean isBgPreDownloadEnabled() {
        return bgPreDownloadEnabled;
    }

    public static boolean isSceneTransformEnabled() {
        return sceneTransformEnabled;
    }

    public static boolean isSceneReportEnabled() {
        return sceneReportEnabled;
    }

    public static boolean isThreadTidReportEnabled() {
        return threadTidReportEnabled;
    }

    public static boolean isLightThreadTidReportEnabled() {
        return lightThreadTidReportEnabled;
    }

    public static boolean isUsersCountReportEnabled() {
        return usersCountReportEnabled;
    }

    public static boolean isNetLatencyReportEnabled() {
        return netLatencyReportEnabled;
    }

    public static boolean isCpuLevelReportEnabled() {
        return cpuLevelReportEnabled;
    }

    public static boolean isGpuLevelReportEnabled() {
        return gpuLevelReportEnabled;
    }
}
