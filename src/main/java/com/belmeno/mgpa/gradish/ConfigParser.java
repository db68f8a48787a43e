/*
 * Turns one cloud-control JSON document into fresh settings objects and swaps them into
 * ConfigManager at the end. Switches go straight into ChannelFlags and CloudConfig. The scene,
 * router, scene transform, data filter, vendor, task and thread-affinity sections are built into
 * new objects, while the game adaption, BiLink and pre-download sections are handed to their own
 * holders. The vendor bridge is initialised only after the manager fields are replaced. Text that
 * is not a JSON object changes nothing and returns a parse error.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Applies a cloud-control config (JSON) to ConfigManager, ChannelFlags and the feature configs.
 * Every section is optional; a missing section turns its feature off.
 */
public class ConfigParser {

    /**
     * A null array gives an empty int array; entries that are not numbers become 0 through optInt.
     */
    private static int[] ints(JSONArray array) {
        int[] out = new int[array == null ? 0 : array.length()];
        for (int i = 0; i < out.length; i++) {
            out[i] = array.optInt(i);
        }
        return out;
    }

    public ConfigResult parse(String data) {
        JSONObject root;
        try {
            root = new JSONObject(data);
        } catch (Exception e) {
            LogUtil.error("cloud config is not json: " + e.getMessage());
            return ConfigResult.VMP_PARSE_ERROR;
        }
        ConfigManager manager = ConfigManager.getInstance();
        JSONObject switches = root.optJSONObject("switches");
        // An empty object stands in for a missing switches section, so every switch below reads
        // false instead of keeping its previous value.
        if (switches == null) {
            switches = new JSONObject();
        }
        ChannelFlags.applySwitches(switches);
        CloudConfig.standardHapticEnforced = switches.optBoolean("standardHaptic");
        CloudConfig.androidHapticEnabled = switches.optBoolean("androidHaptic");

        ConfigManager.FuncConfig func = new ConfigManager.FuncConfig();
        func.biLinkFuncOpen = switches.optBoolean("biLink");
        func.gameAdaptionFuncOpen = switches.optBoolean("gameAdaption");
        ConfigManager.SwitchConfig switchConfig = new ConfigManager.SwitchConfig();
        switchConfig.oaidEnabled = switches.optBoolean("oaid");
        ConfigManager.FeatureConfig feature = new ConfigManager.FeatureConfig();
        feature.screenRecordEnabled = switches.optBoolean("screenRecord");

        // Built from scratch, so a section absent from this config leaves its field null or at its
        // default instead of carrying over the last config's value.
        ConfigManager.CloudSettings cloud = new ConfigManager.CloudSettings();
        JSONObject scene = root.optJSONObject("scene");
        if (scene != null) {
            cloud.sceneConfig.battleScene = scene.optString("battle");
            cloud.sceneConfig.gameScene = scene.optString("game");
        }
        JSONObject router = root.optJSONObject("router");
        if (router != null) {
            RouterConfig rc = new RouterConfig();
            JSONArray ports = router.optJSONArray("ports");
            if (ports != null) {
                rc.routerPorts = new ArrayList<>();
                for (int port : ints(ports)) {
                    rc.routerPorts.add(port);
                }
            }
            // Each fallback is the field's current value, so RouterConfig's own defaults survive
            // when a key is absent.
            rc.probeTimeoutMs = router.optInt("probeTimeoutMs", rc.probeTimeoutMs);
            rc.heartbeatIntervalMs = router.optInt("heartbeatIntervalMs", rc.heartbeatIntervalMs);
            rc.sessionTimeoutMs = router.optInt("sessionTimeoutMs", rc.sessionTimeoutMs);
            rc.backgroundTimeoutSec = router.optLong("backgroundTimeoutSec", rc.backgroundTimeoutSec);
            rc.platform = router.optInt("platform", rc.platform);
            rc.key = router.optString("key");
            rc.iv = router.optString("iv");
            cloud.routerConfig = rc;
        }
        JSONObject transform = root.optJSONObject("sceneTransform");
        if (transform != null) {
            cloud.sceneTransform = new ConfigManager.SceneTransform();
            for (Iterator<String> it = transform.keys(); it.hasNext(); ) {
                String key = it.next();
                // optString turns non-string values into text, so a numeric scene mapping still
                // works.
                cloud.sceneTransform.map.put(key, transform.optString(key));
            }
        }
        JSONObject filter = root.optJSONObject("dataFilter");
        if (filter != null) {
            cloud.dataFilter = new ConfigManager.DataFilter();
            for (Iterator<String> it = filter.keys(); it.hasNext(); ) {
                String key = it.next();
                HashSet<String> values = new HashSet<>();
                JSONArray array = filter.optJSONArray(key);
                // A key whose value is not an array gets an empty set, which isForbidden treats as
                // forbidding nothing.
                for (int i = 0; array != null && i < array.length(); i++) {
                    values.add(array.optString(i));
                }
                cloud.dataFilter.forbidden.put(key, values);
            }
        }
        JSONObject vendor = root.optJSONObject("vendor");
        // Assigned even when null, so a config without a vendor section clears the previous one.
        VendorConfig.config = vendor;
        if (vendor != null) {
            cloud.vendorConfig = new Config(vendor.optString("clientData"), vendor.optString("serverData"));
            JSONArray types = vendor.optJSONArray("types");
            if (types != null) {
                cloud.vendorTypeList.types = new ArrayList<>();
                for (int i = 0; i < types.length(); i++) {
                    cloud.vendorTypeList.types.add(types.optString(i));
                }
            }
        }
        // With null as the fallback, the field stays null when the key is absent.
        cloud.netLatencyOptScene = root.optString("netLatencyOptScene", null);
        cloud.taskConfig.parse(root);

        ConfigManager.StrategyConfig strategy = new ConfigManager.StrategyConfig();
        JSONObject affinity = root.optJSONObject("threadAffinity");
        if (affinity != null) {
            strategy.threadAffinity = new ConfigManager.ThreadAffinity();
            strategy.threadAffinity.threadCores = ints(affinity.optJSONArray("threadCores"));
            strategy.threadAffinity.lightThreadCores = ints(affinity.optJSONArray("lightThreadCores"));
            // Without coreCount, the number of processors available to the runtime is used.
            strategy.threadAffinity.coreCount = affinity.optInt("coreCount", Runtime.getRuntime().availableProcessors());
        }

        new GameAdaptionConfig().parseConfig(root.optJSONObject("gameAdaption"));
        ConfigLoader.biLinkConfig = root.optJSONObject("biLink");
        ProbeConfigHolder.getInstance().load(root.optJSONObject("preDownload"));

        // Each section object is complete before ConfigManager points to it; the switches at the
        // top, however, were applied before any of these fields changed.
        manager.config = func;
        manager.switchConfig = switchConfig;
        manager.featureConfig = feature;
        manager.cloudConfig = cloud;
        manager.strategyConfig = strategy;
        // The vendor check needs the cloud's bridge list; it runs once a bridge has connected.
        VendorBridgeHelper.initVendorBridge();
        return ConfigResult.VMP_SUCCESS;
    }
}
