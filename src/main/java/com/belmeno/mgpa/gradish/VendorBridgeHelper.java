/*
 * Routes game data to a device vendor channel and relays vendor reports back into the app.
 * initVendorBridge hands cloud config and log and device callbacks to VendorBridgeManager and
 * starts a connection check. Its listener stores the detected vendorType and, when finished, sets
 * connected, sends start-up game info and replays cached data. While vendorType is NONE, every
 * send method returns without sending. Outgoing entries are filtered by isKeyAllowed and passed
 * through transformValue. Incoming thermal reports are throttled by isThermalUpdateAllowed and
 * wrapped as JSON by buildThermalJson before dispatch.
 */
package com.belmeno.mgpa.gradish;

import android.text.TextUtils;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.ServerConnectionListener;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorBridgeHelper {
    /**
     * Written only by the connection listener's onConnectSuccess. Each send method reads it as its
     * on/off gate, and the thermal path reads it to pick level thresholds.
     */
    private static VendorBridgeType vendorType = VendorBridgeType.NONE;

    /**
     * Identity mapping: keys reach the vendor channel with the same number they have in game data.
     */
    private static int toSspKey(int envKey){
        return envKey;

    }
    /**
     * Maps a raw level to 0, 1 or 2 with vendor-specific thresholds. Two type names are matched
     * case-insensitively first, then a third name, then two groups of enum constants, and anything
     * else falls to defaultLevel. For a raw 2 the results are 1 for the first name pair, 2 for the
     * third name and the first enum group, and 1 for the second enum group and the default. A raw
     * 1 gives 0 only for the first name pair.
     */
    private static int levelForVendor(VendorBridgeType vendorBridgeType, int originValue) {
        if (vendorBridgeType != null) {
            if (vendorBridgeType.getName().equalsIgnoreCase("huawei")
                    || vendorBridgeType.getName().equalsIgnoreCase("koghuawei")) {
                if(originValue >= 3) {
                    return 2;
                } else if(originValue == 2) {
                    return 1;
                } else {
                    return 0;
                }
            } else if (vendorBridgeType.getName().equalsIgnoreCase("samsung2")) {
                if(originValue >= 2) {
                    return 2;
                } else if(originValue == 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        switch (vendorBridgeType){
            case SOCKET:
            case KOGSOCKET:
            case VIVO_KOG_BINDER:
            case OPPO:
            case XIAOMI:
            case SAMSUNG_INTERNATIONAL: {
                if(originValue >= 2) {
                    return 2;
                } else if(originValue == 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
            case VIVO_SOCKET:
            case VIVO_BINDER: {
                if(originValue >= 3) {
                    return 2;
                } else if(originValue >= 1) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        // Reached only by types that neither a name check nor an enum group has handled.
        return defaultLevel(originValue);
    }

    /**
     * An exception inside VendorBridgeManager is printed and turned into an empty string, not into
     * defaultValue.
     */
    public static String getSystemData(VendorKey key, String defaultValue) {
        try {
            return VendorBridgeManager.getSystemData(key, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * On an exception this returns "-1" rather than defVal.
     */
    public static String getPreDownloadSwitch(String defVal){
        try {
            return VendorBridgeManager.getSystemData(VendorKey.CTRL_PRE_DOWNLOAD_SERVICE_SWITCH, defVal);
        } catch (Exception e) {
            e.printStackTrace();
            return "-1";
        }
    }

    /**
     * Returns the cloud sceneTransform result when transformation is enabled and configured. When
     * it is disabled, when no config is loaded, or when the transform yields null, the input scene
     * comes back unchanged.
     */
    public static String transformScene(String scene, VendorBridgeType type){
        String resultScene = scene;
        if(ChannelFlags.isSceneTransformEnabled()){
            if(ConfigManager.getInstance().cloudConfig.sceneTransform == null){
                LogUtil.debug("can't get transform scene config from cloud, ple check it.");
            } else{
                String transformScene = ConfigManager.getInstance().cloudConfig.sceneTransform.transform(scene);
                if(transformScene != null){
                    resultScene = transformScene;
                }
            }
        } else{
            LogUtil.debug("do not need transform scene for vendor/game/channel.");
        }
        return resultScene;
    }

    public static void sendGameInfoMapToSsp(int key, String value, HashMap<String, String> bundleData){
        // Nothing is sent before a vendor connection has reported a type.
        if(vendorType == VendorBridgeType.NONE){
            return;
        }

        // Only the primary key goes through isKeyAllowed, and a rejection drops the whole call,
        // extra entries included. The primary value is sent as given, without transformValue.
        if (! isKeyAllowed(key, value)) {
            return;
        }

        if(bundleData != null) {
            HashMap<Integer, String> map = new HashMap<>();
            map.put(key, value);
            for (Map.Entry<String, String> entry : bundleData.entrySet()) {
                try{
                    // Extra entries are not filtered but are transformed. A non-numeric key throws
                    // here and only that entry is skipped.
                    int envKey = Integer.parseInt(entry.getKey());
                    String envVal = entry.getValue();
                    map.put(toSspKey(envKey), transformValue(envKey, envVal));
                } catch (Exception e){
                    LogUtil.debug("ssp key data shouldn't be a string, ple check!");
                }
            }
            VendorBridgeManager.updateGameInfoToSSP(map);
        }
        else {
            // Without extras the pair is forwarded as a single key/value update.
            VendorBridgeManager.updateGameInfoToSSP(key, value);
        }
    }

    /**
     * Sends a batch to the regular game-info channel. Each entry needs a numeric key and must pass
     * isKeyAllowed, or it is skipped. Surviving values go through transformValue. An empty or
     * fully filtered batch still results in an updateGameInfo call with an empty map.
     */
    public static void sendGameInfoMap(HashMap<String, String> bundleData) {
        if (vendorType == VendorBridgeType.NONE)
            return;

        HashMap<Integer, String> map = new HashMap<Integer, String>();
        for (Map.Entry<String, String> entry : bundleData.entrySet()) {
            String key = entry.getKey();
            try {
                int envKey = Integer.parseInt(key);
                String envVal = entry.getValue();
                if (! isKeyAllowed(envKey, envVal)) {
                    LogUtil.debug("game data in map key: %d & value: %s is forbidden to send to vendor.", envKey, envVal);
                    continue;
                }

                int sspKey = toSspKey(envKey);
                String transVal = transformValue(envKey, envVal);
                map.put(sspKey, transVal);
            }catch (Exception e){
                LogUtil.debug("game data for vendor transform exception. key: %s", key);
            }
        }
        VendorBridgeManager.updateGameInfo(map);
    }

    /**
     * Merges filtered game data and unfiltered SSP data into one map for updateGameInfoToSSP. SSP
     * entries are added second, so they win on shared keys: "5" mapped to "a" in bundleData and
     * "b" in sspData sends "b". sspData may be null.
     */
    public static void sendGameAndSspInfo(HashMap<String, String> bundleData, HashMap<String, String> sspData) {
        if (vendorType == VendorBridgeType.NONE)
            return;

        HashMap<Integer, String> map = new HashMap<Integer, String>();

        for (Map.Entry<String, String> entry : bundleData.entrySet()) {
            try{
                int envKey = Integer.parseInt(entry.getKey());
                String envVal = entry.getValue();
                if (! isKeyAllowed(envKey, envVal)) {
                    continue;
                }
                int sspKey = toSspKey(envKey);
                String transVal = transformValue(envKey, envVal);
                map.put(sspKey, transVal);
            }catch (Exception e){
                LogUtil.debug("game key data shouldn't be a string, ple check! key: %s", entry.getKey());
            }
        }

        if(sspData != null) {
            for (Map.Entry<String, String> entry : sspData.entrySet()) {
                try{
                    int envKey = Integer.parseInt(entry.getKey());
                    String envVal = entry.getValue();
                    map.put(toSspKey(envKey), transformValue(envKey, envVal));
                } catch (Exception e){
                    LogUtil.debug("ssp key data shouldn't be a string, ple check! key: %s", entry.getKey());
                }
            }
        }
        VendorBridgeManager.updateGameInfoToSSP(map);
    }

    /**
     * Gatekeeper for outgoing keys. Seven data types are sent only while their ChannelFlags report
     * switch is on. Reset-thread and open-id keys are always refused. Every key that gets past
     * these checks is finally tested against the cloud dataFilter, which can forbid by key and
     * value.
     */
    private static boolean isKeyAllowed(int envKey, String envVal) {
        if (envKey == DataType.SCENE.getCode() && !ChannelFlags.isSceneReportEnabled()){
            return false;
        }

        if (envKey == DataType.THREAD_TID.getCode() && !ChannelFlags.isThreadTidReportEnabled()) {
            return false;
        }

        if (envKey == DataType.LIGHT_THREAD_TID.getCode() && !ChannelFlags.isLightThreadTidReportEnabled()) {
            return false;
        }

        if (envKey == DataType.RESET_THREAD_TID.getCode()) {
            return false;
        }

        if (envKey == DataType.USERS_COUNT.getCode() && !ChannelFlags.isUsersCountReportEnabled()){
            return false;
        }

        if (envKey == DataType.NET_LATENCY.getCode() && !ChannelFlags.isNetLatencyReportEnabled()){
            return false;
        }

        if (envKey == DataType.CPU_LEVEL.getCode() && !ChannelFlags.isCpuLevelReportEnabled()){
            return false;
        }

        if (envKey == DataType.GPU_LEVEL.getCode() && !ChannelFlags.isGpuLevelReportEnabled()){
            return false;
        }

        if (envKey == DataType.OPEN_ID.getCode()) {
            return false;
        }

        //check if prohibited by configuration
        if(ConfigManager.getInstance().cloudConfig.dataFilter != null && ConfigManager.getInstance().cloudConfig.dataFilter.isForbidden(String.valueOf(envKey), envVal)) {
            return false;
        }

        return true;
    }

    /**
     * Fallback thresholds: 0 or below gives 0, 1 and 2 give 1, and 3 and up give 2.
     */
    private static int defaultLevel(int originValue){
        if(originValue >= 3) {
            return 2;
        } else if(originValue >= 1) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Only scene values are rewritten. Each scene value that passes through here is also stored
     * with ChannelFlags.setTransformedScene, even when it is unchanged.
     */
    private static String transformValue(int envKey, String val) {
        if (envKey == DataType.SCENE.getCode()) {
            // The vendor type passed here comes from VendorBridgeManager, not from the vendorType
            // field.
            String newVal = transformScene(val, VendorBridgeManager.getAvailableVendorBridgeType());
            LogUtil.debug("Game data scene need transform, last: %s , new: %s", val, newVal);
            ChannelFlags.setTransformedScene(newVal);
            val = newVal;
        }

        return val;
    }


    /**
     * Value and time of the last thermal report accepted by isThermalUpdateAllowed. The initial 0
     * time lets the first report through unless its value equals -1.
     */
    private static long lastThermalTime = 0;
    private static int lastThermalValue = -1;


    /**
     * 包装send给app的温度信息
     */
    private static String buildThermalJson(VendorBridgeType type, VendorKey key, String value){
        // A temperature level yields the level, a fixed signal "2" and the mapped frequency level,
        // e.g. 3 under the default thresholds maps to 2. A frequency level yields only the signal
        // and the mapped level. A frequency signal is copied only when it is not 2; otherwise the
        // object stays "{}". A non-numeric value throws, and the method returns null.
        try{
            JSONObject jsonObject = null;
            int data = Integer.parseInt(value);
            jsonObject = new JSONObject();
            if(key == VendorKey.TEMPERATURE_LEVEL){
                jsonObject.put(VendorKey.TEMPERATURE_LEVEL.getKeyStr(), String.valueOf(data));
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(levelForVendor(type, data)));
            }
            else if(key == VendorKey.FREQUENCY_LEVEL){
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), "2");
                jsonObject.put(VendorKey.FREQUENCY_LEVEL.getKeyStr(), String.valueOf(levelForVendor(type, data)));
            }
            else if(key == VendorKey.FREQUENCY_SIGNAL && data != 2){
                jsonObject.put(VendorKey.FREQUENCY_SIGNAL.getKeyStr(), value);
            }

            return jsonObject.toString();
        }catch (Exception e){
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Send methods do nothing until the connection started here sets vendorType. Non-empty client
     * and server config strings are handed over as config types 1 and 2. Log and device helpers
     * are installed next, and then the availability check starts with candidate types taken from
     * cloud config.
     */
    public static  void initVendorBridge(){
        Config config = ConfigManager.getInstance().cloudConfig.vendorConfig;
        if (config != null) {
            String clientData = config.getClientData();
            if(!TextUtils.isEmpty(clientData)){
                VendorBridgeManager.setConfigData(1, clientData);
            }

            String serverData = config.getServerData();
            if(!TextUtils.isEmpty(serverData)){
                VendorBridgeManager.setConfigData(2, serverData);
            }
        }

        // Lets the vendor module log through LogUtil and read brand and manufacturer through
        // DeviceUtil.
        VendorBridgeManager.setProxyUtils(new IVendorBridge.LogTool() {
            @Override
            public void debug(String content) {
                LogUtil.debug(content);
            }

            @Override
            public void error(String content) {
                LogUtil.error(content);
            }

            @Override
            public boolean isDebugMode() {
                return LogUtil.isDebugLogOpen();
            }

            @Override
            public void print(String content) {
                LogUtil.print(content);
            }
        }, new IVendorBridge.OSTool() {
            @Override
            public String getBrand() {
                return DeviceUtil.getProductBrand();
            }

            @Override
            public String getManufacturer() {
                return DeviceUtil.getProductManufacture();
            }
        });

        VendorBridgeManager.checkAvailableVendorBridge(AppUtil.getAppContext(), getAvailableVendorTypes(), new ServerConnectionListener() {
            @Override
            public void onConnectFail() {

            }

            @Override
            public void onConnectSuccess(VendorBridgeType vendorType) {
                // From this point the send methods stop returning early.
                VendorBridgeHelper.vendorType = vendorType;
            }

            @Override
            public void onConnectFinished() {
                // connected is set before the start-up scene and network switches are pushed, and
                // cached data is replayed after them.
                connected = true;
                sendInitialGameInfo();
                resendCachedData();
            }

            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                LogUtil.debug("phone info update key: %d , value: %s", key.getKey(), String.valueOf(value));

                switch (key){
                    case UNIQUE_ID:{
                        if(!TextUtils.isEmpty(value)){
                            // Empty ids are ignored, so an id already stored is not replaced by a
                            // blank one.
                            DeviceIdStore.saveUniqueId(value);
                        }
                    }
                    break;
                    case TEMPERATURE_LEVEL:
                    case FREQUENCY_LEVEL:
                    case FREQUENCY_SIGNAL:{
                        //check if the same value or not
                        if (!isThermalUpdateAllowed(vendorType, key, value)) {
                            // The same value as the last accepted one, or a report within five
                            // seconds of it, ends handling here.
                            LogUtil.debug("thermal state update frequency is limited!.");
                            return;
                        }

                        // vendorType here resolves to the helper's static field, which picks the
                        // level thresholds.
                        String recordData = buildThermalJson(vendorType, key, value);
                        if (recordData == null) {
                            LogUtil.error("wrapper vendor thermal data exception.");
                            return;
                        }
                        // A frequency signal of 2 yields "{}", two characters long, and is dropped
                        // here.
                        if (recordData.length() <= 2) {  //For empty data
                            LogUtil.error("wrapper vendor thermal data is empty, no need to send to app!");
                            return;
                        }
                        MessageDispatcher.getInstance().dispatch(new DispatchMessage(MessageSource.VENDOR, recordData));
                        return;
                    }
                    case CTRL_PRE_DOWNLOAD_SERVICE_SWITCH: {
                        // If put fails, the empty object is still dispatched.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("PreDownloadServiceSwitch", value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        MessageDispatcher.getInstance().dispatch(new DispatchMessage(MessageSource.PRE_DOWNLOAD_SERVICE, jsonObject.toString()));
                        return;
                    }
                    case FrameInterpolation: {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(String.valueOf(key.getKey()), value);
                            String data = jsonObject.toString();
                            // The data is kept in VendorFeatureQueues and also dispatched at once.
                            // The JSON key is the numeric key written as text.
                            VendorFeatureQueues.frameInterpolationData.offer(data);
                            MessageDispatcher.getInstance().dispatch(new DispatchMessage(MessageSource.VENDOR, data));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                    case SuperResolution: {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put(String.valueOf(key.getKey()), value);
                            String data = jsonObject.toString();
                            // Handled like frame interpolation, but on its own queue.
                            VendorFeatureQueues.superResolutionData.offer(data);
                            MessageDispatcher.getInstance().dispatch(new DispatchMessage(MessageSource.VENDOR, data));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }

            @Override
            public void onConnectionBroken() {

            }

            @Override
            public void onUpdatePhoneInfo(String s, String s1) {
                // Generic string report: wrapped as a one-field JSON object and dispatched. Any
                // failure is dropped without logging.
                try{
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(s, s1);
                    String data = jsonObject.toString();
                    MessageDispatcher.getInstance().dispatch(new DispatchMessage(MessageSource.VENDOR, data.toString()));
                }catch (Exception ignore){
                }
            }
        });
    }

    /**
     * Single-item send to the regular channel. The key is filtered by isKeyAllowed and the value
     * is passed through transformValue, as in sendGameInfoMap.
     */
    public static void sendGameInfoItem(int key, String value) {
        if (vendorType == VendorBridgeType.NONE)
            return;

        if (isKeyAllowed(key, value)) {
            VendorBridgeManager.updateGameInfo(toSspKey(key), transformValue(key, value));
        } else {
            LogUtil.debug("game data key: %d & value: %s is forbidden to send to vendor.", key, value);
        }
    }

    /**
     * volatile, so a read through isConnected sees the write made in the connection callback
     * whatever thread runs it.
     */
    private static volatile boolean connected = false;

    public static boolean isConnected() {
        return connected;
    }

    /**
     * 判断是否需要更新温度状态
     */
    private static boolean isThermalUpdateAllowed(VendorBridgeType vendor, VendorKey key, String value) {
        // A value equal to the last accepted one is rejected, and then anything within 5000 ms of
        // the last acceptance. The stored state changes only on acceptance. One last value is
        // shared by all three thermal keys, so a frequency level equal to the last temperature
        // level is also rejected. Example: after 2 is accepted at t=0, a 3 at t=3000 is rejected
        // and a 3 at t=6000 is accepted.
        boolean needUpdate = true;
        int thermalTemp = Integer.parseInt(value);

        if(thermalTemp == lastThermalValue){
            return false;
        }


        long currentTime = System.currentTimeMillis();
        long dur = currentTime - lastThermalTime;
        if(dur < 5 * 1000){
            return false;
        }

        lastThermalValue = thermalTemp;
        lastThermalTime = currentTime;

        return needUpdate;
    }

    /**
     * Converts the cloud list of type names to enum values and drops names that map to NONE. It
     * returns null, not an empty list, when the cloud list itself is null.
     */
    private static ArrayList<VendorBridgeType> getAvailableVendorTypes() {
        ArrayList<VendorBridgeType> list = new ArrayList<>();
        ArrayList<String> configTypes = ConfigManager.getInstance().cloudConfig.vendorTypeList.getTypes();
        if(configTypes == null){
            return null;
        }

        for (String item : configTypes) {
            VendorBridgeType vendorBridgeType = VendorBridgeType.getTypeByStr(item);
            if(vendorBridgeType != VendorBridgeType.NONE) {
                list.add(vendorBridgeType);
            }
        }
        return list;
    }

    public static String getSspHardwareData() {
        return VendorBridgeManager.getSSPHardwareData();
    }

    /**
     * Reads the id by its string key with an empty default, unlike getSystemData, which takes the
     * enum key.
     */
    public static String getUniqueId(){
        return VendorBridgeManager.getSystemData(VendorKey.UNIQUE_ID.getKeyStr(), "");
    }

    public static VendorBridgeType getVendorType(){
        return vendorType;
    }

    public static boolean isSspAvailable() {
        return VendorBridgeManager.isSSPAvailable();
    }

    /**
     * Queues the start-up scene plus network options under their string keys. Optional entries are
     * added only when configured, each switch with the value "1".
     */
    private static void sendInitialGameInfo() {
        HashMap<Object, String> data = new HashMap<>();
        data.put(DataType.SCENE.getKeyStr(), GameStage.START.getValue());
        if(!TextUtils.isEmpty(ConfigManager.getInstance().cloudConfig.netLatencyOptScene)) {
            data.put(DataType.NET_LATENCY_OPT_SCENE.getKeyStr(), ConfigManager.getInstance().cloudConfig.netLatencyOptScene);
        }
        if(ChannelFlags.netSwitches.localWifiOptimize) {
            data.put(DataType.LOCAL_WIFI_OPTIMIZE.getKeyStr(), "1");
        }
        if(ChannelFlags.netSwitches.wifiUplinkOptimize) {
            data.put( DataType.WIFI_UPLINK_OPTIMIZE.getKeyStr(), "1");
        }
        if(ChannelFlags.netSwitches.netSmartSelection) {
            data.put(DataType.NET_SMART_SELECTION.getKeyStr(), "1");
        }
        MessageDispatcher.getInstance().updateDataMap(data);
    }

    /**
     * 重发缓存的数据
     */
    public static void resendCachedData() {
        // Replays ChannelFlags.cachedData. Numeric keys are collected for one updateDataMap call,
        // string keys are sent one by one with updateData, and other key types are logged and
        // skipped.
        if(ChannelFlags.cachedData != null && ChannelFlags.cachedData.size() > 0){
            HashMap<Object, String> data = new HashMap<>();
            for (Map.Entry<?, String> entry : ChannelFlags.cachedData.entrySet()) {
                if(entry.getKey() instanceof Number){
                    data.put(entry.getKey(), String.valueOf(entry.getValue()));
                } else if (entry.getKey() instanceof String) {
                    MessageDispatcher.getInstance().updateData(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
                } else {
                    LogUtil.error("cache data format is not matched.");
                }
            }

            MessageDispatcher.getInstance().updateDataMap(data);
            // Clearing the cache makes each cached entry replay once. CacheResender.resend below
            // runs whether or not there was cached data.
            ChannelFlags.cachedData = null;
        } else {
            LogUtil.debug("no cache data need to resend.");
        }

        CacheResender.resend();
    }
}
