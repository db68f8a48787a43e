/*
 * Picks one device-vendor service bridge for a game and routes game-info updates and system-data
 * queries through it. checkAvailableVendorBridge turns an ordered list of bridge types into a
 * linked chain of nodes that share one callback, then starts the check from a placeholder head
 * node. The type list comes from the caller or is derived from the device manufacturer. The
 * callback stores the bridge that reports success in a static field and clears it when that bridge
 * breaks. It also caches the unique id and parsed strategy/scene support in VendorDataHolder and
 * relays events to the caller's listener, while the forwarding methods and support queries only
 * read this shared state.
 */
package com.belmeno.mgpa.vendor;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.vendor.utils.AppUtil;
import com.belmeno.mgpa.vendor.utils.ConfigUtil;
import com.belmeno.mgpa.vendor.utils.LogUtil;
import com.belmeno.mgpa.vendor.utils.OSUtil;
import com.belmeno.mgpa.vendor.utils.VendorBridgeChainNode;
import com.belmeno.mgpa.vendor.utils.SamsungInternationalBridge;
import com.belmeno.mgpa.vendor.utils.XiaomiBridge;
import com.belmeno.mgpa.vendor.utils.VendorBridgeCheckCallback;
import com.belmeno.mgpa.vendor.utils.StandardBinderV1Bridge;
import com.belmeno.mgpa.vendor.utils.KogHuaweiBridge;
import com.belmeno.mgpa.vendor.utils.HuaweiBridge;
import com.belmeno.mgpa.vendor.utils.StandardBinderV2Bridge;
import com.belmeno.mgpa.vendor.utils.TgpaBinderCommonBridge;
import com.belmeno.mgpa.vendor.utils.TgpaBinderInternationalBridge;
import com.belmeno.mgpa.vendor.utils.KogSocketBridge;
import com.belmeno.mgpa.vendor.utils.VivoBinderBridge;
import com.belmeno.mgpa.vendor.utils.SocketBridge;
import com.belmeno.mgpa.vendor.utils.VivoKogBinderBridge;
import com.belmeno.mgpa.vendor.utils.VivoSocketBridge;
import com.belmeno.mgpa.vendor.utils.OppoCosaBridge;
import com.belmeno.mgpa.vendor.utils.OppoBridge;
import com.belmeno.mgpa.vendor.utils.VendorDataHolder;
import com.belmeno.mgpa.vendor.utils.VendorSupportConfig;
import com.belmeno.mgpa.vendor.utils.SamsungCommonBridge;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class VendorBridgeManager {
    /**
     * vivo 权限码配置项
     */
    public static final int CONFIG_KEY_VIVO_PERMISSION_CODE = 1;
    /**
     * vivo 游戏标识配置项
     */
    public static final int CONFIG_KEY_VIVO_GAME_FLAGS = 2;

    private static final String TAG = "VendorBridge";
    /**
     * Shared by every static method: null means no bridge is connected, and each forwarding method
     * then logs and returns its fallback. It is written only inside the check callback under the
     * class lock, set on success and cleared on a matching break, and read without locking;
     * volatile makes a write from the callback's thread visible to later readers.
     */
    private static volatile IVendorBridge sAvailableVendorBridge = null;

    /**
     * Unwraps the enum to its int key, so both overloads reach the bridge the same way.
     */
    public static void updateGameInfo(GameKey key, String value) {
        updateGameInfo(key.getKey(), value);
    }

    /**
     * Forwards one key/value to the connected bridge; with no bridge the value is dropped after a
     * debug log, not queued for a later connection.
     */
    public static void updateGameInfo(int key, String value) {
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfo(key, value);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * The map must be non-null, since size() is called on it; an empty map returns before the
     * bridge check, so it is not even logged.
     */
    public static void updateGameInfo(HashMap<Integer, String> gameInfoMap) {
        if (gameInfoMap.size() <= 0) {
            return;
        }
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfo(gameInfoMap);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * Same forwarding as updateGameInfo but to the bridge's SSP channel; dropped with a log when
     * nothing is connected.
     */
    public static void updateGameInfoToSSP(int key, String value) {
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(key, value);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * An empty map returns silently; otherwise the map goes to the bridge whole, not split into
     * single-key calls.
     */
    public static void updateGameInfoToSSP(HashMap<Integer, String> gameInfoMap) {
        if (gameInfoMap.size() <= 0) {
            return;
        }
        if (getAvailableVendorBridgeAdapter() != null) {
            getAvailableVendorBridgeAdapter().updateGameInfoToSSP(gameInfoMap);
        } else {
            LogUtil.debug("no vendor bridge is available!");
        }
    }

    /**
     * Returns false both when no bridge is connected and when the connected bridge reports SSP
     * unavailable, so the result alone cannot tell the two apart.
     */
    public static boolean isSSPAvailable() {
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().isSSPAvailable();
        } else {
            LogUtil.debug("no vendor bridge is available!");
            return false;
        }
    }

    /**
     * UNIQUE_ID is answered from the value cached by onUpdatePhoneInfo without touching the
     * bridge, so it still works after the bridge breaks. Every other key, and UNIQUE_ID before any
     * id was cached, goes to the connected bridge, with null when none is connected. The value
     * argument is passed only to the bridge.
     */
    public static String getSystemData(VendorKey key, String value) {
        switch (key) {
            case UNIQUE_ID:
                String uniqueId = VendorDataHolder.getInstance().uniqueId;
                if (uniqueId != null) {
                    return uniqueId;
                }
                break;
            default:
                break;
        }
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().getSystemData(key, value);
        } else {
            LogUtil.debug("no vendor bridge is available!");
            return null;
        }
    }

    /**
     * A key that VendorKey cannot map returns null at once, before the cache or the bridge is
     * consulted.
     */
    public static String getSystemData(String key, String value) {
        VendorKey vendorKey = VendorKey.getVendorKey(key);
        if (vendorKey == VendorKey.UNKNOWN) {
            LogUtil.debug("don't support this vendor key to get system data! key: %s", key);
            return null;
        }
        return getSystemData(vendorKey, value);
    }

    /**
     * Returns the literal "ERROR" rather than null when no bridge is connected, so callers must
     * compare against that string.
     */
    public static String getSSPHardwareData() {
        if (getAvailableVendorBridgeAdapter() != null) {
            return getAvailableVendorBridgeAdapter().getSSPHardwareData();
        } else {
            LogUtil.debug("no vendor bridge is available!");
            return "ERROR";
        }
    }

    /**
     * Builds the default probe order: four binder-based types shared by all devices, then
     * vendor-specific types chosen by the lower-cased manufacturer, then one closing type. An
     * unmatched manufacturer gets five entries ending in SOCKET; a case that adds two types yields
     * seven, the four shared ones, two vendor types and the closing one. This order becomes the
     * link order of the chain in checkAvailableVendorBridge.
     */
    private static ArrayList<VendorBridgeType> getDefaultBridgeTypeList() {
        String manufacturer = OSUtil.getManufacturer().toLowerCase();
        ArrayList<VendorBridgeType> list = new ArrayList<>();
        list.add(VendorBridgeType.TGPABINDER_INTERNATIONAL);
        list.add(VendorBridgeType.TGPABINDER_COMMON);
        list.add(VendorBridgeType.STANDARD_BINDER_V2);
        list.add(VendorBridgeType.STANDARD_BINDER_V1);
        // The initial value equals the default branch and every case overwrites it, so exactly one
        // closing type is appended after the switch.
        VendorBridgeType lastType = VendorBridgeType.SOCKET;
        switch (manufacturer) {
            case "xiaomi":
            case "blackshark":
                list.add(VendorBridgeType.XIAOMI);
                lastType = VendorBridgeType.SOCKET;
                break;
            case "samsung":
                list.add(VendorBridgeType.SAMSUNG_INTERNATIONAL);
                lastType = VendorBridgeType.SAMSUNG_COMMON;
                break;
            case "oppo":
            case "realme":
            case "oneplus":
                list.add(VendorBridgeType.OPPO_COSA);
                list.add(VendorBridgeType.OPPO);
                lastType = VendorBridgeType.KOGSOCKET;
                break;
            case "vivo":
                list.add(VendorBridgeType.VIVO_SOCKET);
                list.add(VendorBridgeType.VIVO_KOG_BINDER);
                lastType = VendorBridgeType.VIVO_BINDER;
                break;
            case "huawei":
            case "honor":
                list.add(VendorBridgeType.HUAWEI);
                lastType = VendorBridgeType.KOGSOCKET;
                break;
            default:
                lastType = VendorBridgeType.SOCKET;
                break;
        }
        list.add(lastType);
        return list;
    }

    /**
     * NONE means no connected bridge; it is also what is returned right after the connected bridge
     * reports a break.
     */
    public static VendorBridgeType getAvailableVendorBridgeType() {
        if (sAvailableVendorBridge == null) {
            return VendorBridgeType.NONE;
        } else {
            return sAvailableVendorBridge.getBridgeType();
        }
    }

    public static IVendorBridge getAvailableVendorBridgeAdapter() {
        return sAvailableVendorBridge;
    }

    /**
     * Creates a fresh node for each type, so every check builds new bridge objects. KOGHUAWEI has
     * a node here but is not in the default list, so it only reaches the chain through a
     * caller-supplied list.
     */
    private static VendorBridgeChainNode getVendorBridge(VendorBridgeType type) {
        VendorBridgeChainNode chainNode;
        switch (type) {
            case SOCKET:
                chainNode = new SocketBridge();
                break;
            case KOGSOCKET:
                chainNode = new KogSocketBridge();
                break;
            case XIAOMI:
                chainNode = new XiaomiBridge();
                break;
            case HUAWEI:
                chainNode = new HuaweiBridge();
                break;
            case KOGHUAWEI:
                chainNode = new KogHuaweiBridge();
                break;
            case OPPO:
                chainNode = new OppoBridge();
                break;
            case OPPO_COSA:
                chainNode = new OppoCosaBridge();
                break;
            case VIVO_BINDER:
                chainNode = new VivoBinderBridge();
                break;
            case VIVO_KOG_BINDER:
                chainNode = new VivoKogBinderBridge();
                break;
            case VIVO_SOCKET:
                chainNode = new VivoSocketBridge();
                break;
            case TGPABINDER_COMMON:
                chainNode = new TgpaBinderCommonBridge();
                break;
            case TGPABINDER_INTERNATIONAL:
                chainNode = new TgpaBinderInternationalBridge();
                break;
            case STANDARD_BINDER_V1:
                chainNode = new StandardBinderV1Bridge();
                break;
            case STANDARD_BINDER_V2:
                chainNode = new StandardBinderV2Bridge();
                break;
            case SAMSUNG_COMMON:
                chainNode = new SamsungCommonBridge();
                break;
            case SAMSUNG_INTERNATIONAL:
                chainNode = new SamsungInternationalBridge();
                break;
            // Types without a node class, such as NONE, yield null after an error log; the chain
            // builder skips null so the remaining types still link up.
            default:
                LogUtil.error("vendor bridge get instance failed, no bridge type is found, ple check the config!");
                chainNode = null;
        }
        return chainNode;
    }

    /**
     * Always uses the manufacturer-derived order; the overload below also falls back to it for a
     * null or empty list.
     */
    public static void checkAvailableVendorBridge(Context context, ServerConnectionListener serverConnectionListener) {
        ArrayList<VendorBridgeType> defaultList = getDefaultBridgeTypeList();
        checkAvailableVendorBridge(context, defaultList, serverConnectionListener);
    }

    public static void checkAvailableVendorBridge(Context context,
                                                  ArrayList<VendorBridgeType> bridgeTypes,
                                                  ServerConnectionListener connectionListener) {
        // While a bridge that reported success stays connected, later checks return at once and
        // do not rebuild the chain, whatever list is passed in.
        if (getAvailableVendorBridgeAdapter() != null) {
            LogUtil.debug("vendor bridge is connected, needn't check again! bridge type: %s",
                    getAvailableVendorBridgeType().getName());
            return;
        }
        // Context is checked before AppUtil.init, which needs it; the listener is checked only
        // afterwards, so AppUtil is initialized even when a null listener stops the check.
        if (context == null) {
            LogUtil.error("the context for check vendor bridge should not be null!");
            return;
        }
        AppUtil.init(context);
        if (connectionListener == null) {
            LogUtil.error("the listener should not be null!");
            return;
        }
        // A caller list replaces the default only when it has at least one entry; entries whose
        // type has no node are dropped later, during chain building, not here.
        if (bridgeTypes == null || bridgeTypes.size() == 0) {
            LogUtil.print("vendor bridge list is null or empty, use local default to check!");
            bridgeTypes = getDefaultBridgeTypeList();
        }
        //创建check回调
        VendorBridgeCheckCallback checkCallback = new VendorBridgeCheckCallback() {
            //check 成功回调
            @Override
            public void onConnectSuccess(IVendorBridge bridge) {
                // Success overwrites the shared field even if a bridge is already stored. The lock
                // pairs with the one in onConnectionBroken so a set and a matching clear do not
                // interleave, and the listener then reads the type back from the field just
                // written.
                LogUtil.print("vendor bridge check success! type: " + bridge.getBridgeType().getName());
                //设置当前可用的桥梁
                synchronized (VendorBridgeManager.class) {
                    sAvailableVendorBridge = bridge;
                }
                connectionListener.onConnectSuccess(getAvailableVendorBridgeType());
            }

            //check 失败回调
            @Override
            public void onConnectFail(IVendorBridge bridge) {
                // A node's failure reaches the listener as a bare event without the bridge; the
                // shared field is left unchanged.
                LogUtil.debug("vendor bridge check failed! type: %s", bridge.getBridgeType().getName());
                connectionListener.onConnectFail();
            }

            //check 结束回调
            @Override
            public void onConnectFinished() {
                // Passed through unchanged; when it fires relative to the success and fail events
                // is up to the chain nodes.
                connectionListener.onConnectFinished();
            }

            //桥梁断开连接回调
            @Override
            public void onConnectionBroken(IVendorBridge bridge) {
                // Clears the shared field only when the broken bridge is the stored one, so a late
                // break report from a different bridge leaves the current one in place. Once
                // cleared, the next checkAvailableVendorBridge call builds a new chain instead of
                // returning early.
                LogUtil.debug("vendor bridge is broken! type: %s", bridge.getBridgeType().getName());
                synchronized (VendorBridgeManager.class) {
                    if (sAvailableVendorBridge == bridge) {
                        sAvailableVendorBridge = null;
                    }
                }
                connectionListener.onConnectionBroken();
            }

            //设备信息更新的回调
            @Override
            public void onUpdatePhoneInfo(VendorKey key, String value) {
                // Caching happens before the forward decision below, so values that are never sent
                // to the app still update VendorDataHolder.
                switch (key) {
                    case UNIQUE_ID:
                        // An empty id is not cached, so any earlier id stays and getSystemData
                        // keeps returning it.
                        if (TextUtils.isEmpty(value)) {
                            LogUtil.error("the vendor unique id is empty, ple check!");
                        } else {
                            VendorDataHolder.getInstance().uniqueId = value;
                        }
                        break;
                    case STRATEGY_SUPPORT: {
                        VendorDataHolder dataHolder = VendorDataHolder.getInstance();
                        // An empty value leaves the previous supportConfig as it was.
                        if (TextUtils.isEmpty(value)) {
                            LogUtil.debug("the vendor strategy get null, maybe device is not support!");
                            break;
                        }
                        try {
                            LogUtil.debug("the vendor strategy json: %s", value);
                            // Parsing comes before the new config is assigned, so malformed JSON
                            // throws into the outer catch and keeps the previous config. Valid
                            // JSON always replaces it with a fresh config, even when it holds no
                            // known keys.
                            JSONObject strategyJson = new JSONObject(value);
                            dataHolder.supportConfig = new VendorSupportConfig();
                            //解析支持的策略列表
                            String funcStr = "";
                            // "SupportFunc" wins over the VendorKey key string when both are
                            // present; with neither, funcStr stays empty and no strategies are
                            // set.
                            if (strategyJson.has("SupportFunc")) {
                                funcStr = strategyJson.optString("SupportFunc");
                            } else if (strategyJson.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                                funcStr = strategyJson.optString(VendorKey.STRATEGY_SUPPORT.getKeyStr());
                            }
                            if (!TextUtils.isEmpty(funcStr)) {
                                // Brackets are stripped only when both kinds appear. Example:
                                // "[1,2]" becomes "1,2" and splits into "1" and "2", each looked
                                // up with VendorStrategy.getStrategy. Items that resolve to
                                // NOT_FOUND are skipped, and the list is created only on the first
                                // match, so it stays null when nothing matches.
                                String funcList = funcStr.contains("[") && funcStr.contains("]")
                                        ? funcStr.replace("[", "").replace("]", "") : funcStr;
                                VendorSupportConfig config = dataHolder.supportConfig;
                                for (String funcItem : funcList.split(",")) {
                                    VendorStrategy strategy = VendorStrategy.getStrategy(funcItem);
                                    if (strategy != VendorStrategy.NOT_FOUND) {
                                        if (config.supportedStrategies == null) {
                                            config.supportedStrategies = new ArrayList<>();
                                        }
                                        config.supportedStrategies.add(strategy);
                                    }
                                }
                            }
                            //解析支持的场景列表
                            String sceneStr = "";
                            if (strategyJson.has("SupportScene")) {
                                sceneStr = strategyJson.optString("SupportScene");
                            } else if (strategyJson.has(VendorKey.SCENE_SUPPORT.getKeyStr())) {
                                sceneStr = strategyJson.optString(VendorKey.SCENE_SUPPORT.getKeyStr());
                            }
                            if (!TextUtils.isEmpty(sceneStr)) {
                                VendorSupportConfig config = dataHolder.supportConfig;
                                // Scene items must be plain integers with no spaces or brackets,
                                // because the string is split on commas without trimming. Example:
                                // "3,x, 5" stores only 3, since "x" and " 5" make Integer.parseInt
                                // throw and the inner catch skips each one.
                                for (String sceneItem : sceneStr.split(",")) {
                                    try {
                                        int scene = Integer.parseInt(sceneItem);
                                        if (config.supportedScenes == null) {
                                            config.supportedScenes = new ArrayList<>();
                                        }
                                        config.supportedScenes.add(scene);
                                    } catch (Exception e) {
                                        //忽略无法解析的场景
                                    }
                                }
                            }
                            // IsSupport only produces a log line; the lists parsed above are kept
                            // whatever its value, and a missing field counts as 0.
                            if (strategyJson.optInt("IsSupport", 0) != 1) {
                                LogUtil.debug("this vendor device don't support any strategy!");
                            }
                        } catch (Exception e) {
                            LogUtil.error("the vendor strategy json parse exception!");
                        }
                        break;
                    }
                    default:
                        break;
                }
                //仅将可以发给app的数据发给App
                if (key.block()) {
                    // Keys flagged by block() stay inside this class and never reach the listener.
                    // All other keys are forwarded with the raw value, even when it was empty or
                    // failed to parse.
                    LogUtil.debug("this vendor data shouldn't send to app, key: %d", key.getKey());
                } else {    //应该发送给App的数据
                    connectionListener.onUpdatePhoneInfo(key, value);
                }
            }

            //未定义key的设备信息更新回调
            @Override
            public void onUpdatePhoneInfo(String key, String value) {
                // Keys outside VendorKey skip caching and the block() filter and always go to the
                // listener.
                connectionListener.onUpdatePhoneInfo(key, value);
                LogUtil.debug("the callback key is not found in vendor key definition, key: %s, value: %s", key, value);
            }
        };
        //创建责任链
        VendorBridgeChainNode firstBridge = new VendorBridgeChainNode();//第一个责任链节点为无效节点
        VendorBridgeChainNode previousBridge = firstBridge;
        VendorBridgeChainNode chainNode;
        for (VendorBridgeType type : bridgeTypes) {
            //根据类型获取对应的Bridge
            chainNode = getVendorBridge(type);
            // Each node gets the shared callback before linking, and null nodes are skipped so the
            // links stay contiguous; with no valid type, the head has no next node.
            if (chainNode != null) {
                //设置回调，并将节点接到链尾
                chainNode.callback = checkCallback;
                previousBridge.nextNode = chainNode;
                previousBridge = chainNode;
            }
        }
        //激活责任链，开始分发消息
        firstBridge.checkVendorServer();
    }

    /**
     * Accepts only the two CONFIG_KEY constants above and stores the value in ConfigUtil; any
     * other key is ignored without a log.
     */
    public static void setConfigData(int key, String value) {
        switch (key) {
            case CONFIG_KEY_VIVO_PERMISSION_CODE:
                ConfigUtil.setVivoPermissionCode(value);
                break;
            case CONFIG_KEY_VIVO_GAME_FLAGS:
                ConfigUtil.setVivoGameFlags(value);
                break;
        }
    }

    /**
     * 设置日志工具和系统工具的代理
     */
    public static void setProxyUtils(IVendorBridge.LogTool logTool, IVendorBridge.OSTool osTool) {
        // Both setters always run, so a null argument is handed to its util as it is.
        LogUtil.setProxy(logTool);
        OSUtil.setProxy(osTool);
    }

    /**
     * 策略支持情况
     */
    public static boolean isStrategySupported(VendorStrategy strategy) {
        // Returns false until a strategy payload with at least one recognised strategy has been
        // parsed, since supportConfig and its list both start out null. The result follows the
        // latest payload, which replaces the whole config.
        VendorSupportConfig config = VendorDataHolder.getInstance().supportConfig;
        return config != null && config.supportedStrategies != null && config.supportedStrategies.contains(strategy);
    }

    /**
     * 场景支持情况
     */
    public static boolean isSceneSupported(int scene) {
        // Same rule for scenes: contains autoboxes the int, so it matches the Integer values
        // parsed from the scene string.
        VendorSupportConfig config = VendorDataHolder.getInstance().supportConfig;
        return config != null && config.supportedScenes != null && config.supportedScenes.contains(scene);
    }
}
