package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The cloud-control config as the SDK reads it. ConfigParser replaces the sections; before a
 * config arrives every feature is off.
 */
public final class ConfigManager {
    private static final ConfigManager INSTANCE = new ConfigManager();

    public FuncConfig config = new FuncConfig();
    public CloudSettings cloudConfig = new CloudSettings();
    public SwitchConfig switchConfig = new SwitchConfig();
    public StrategyConfig strategyConfig = new StrategyConfig();
    public FeatureConfig featureConfig = new FeatureConfig();

    public static ConfigManager getInstance() {
        return INSTANCE;
    }

    public static final class FuncConfig {
        public boolean biLinkFuncOpen, gameAdaptionFuncOpen;
    }

    public static final class SwitchConfig {
        public boolean oaidEnabled;
    }

    public static final class FeatureConfig {
        public boolean screenRecordEnabled;
    }

    public static final class StrategyConfig {
        /** Null when the cloud gives no thread affinity. */
        public ThreadAffinity threadAffinity;
    }

    public static final class ThreadAffinity {
        public int[] lightThreadCores = new int[0];
        public int[] threadCores = new int[0];
        public int coreCount;
    }

    public static final class CloudSettings {
        public SceneConfig sceneConfig = new SceneConfig();
        public RouterConfig routerConfig;
        public SceneTransform sceneTransform;
        public DataFilter dataFilter;
        public Config vendorConfig;
        public VendorTypeList vendorTypeList = new VendorTypeList();
        public String netLatencyOptScene;
        public TaskConfig taskConfig = TaskConfig.create();
    }

    public static final class SceneConfig {
        String battleScene = "", gameScene = "";

        public String getBattleScene() {
            return battleScene;
        }

        public String getGameScene() {
            return gameScene;
        }
    }

    /** Game scene to the vendor's scene. */
    public static final class SceneTransform {
        final HashMap<String, String> map = new HashMap<>();

        /** Null when the scene has no mapping. */
        public String transform(String scene) {
            return map.get(scene);
        }
    }

    /** Per game key, the values never sent to the vendor ("*" = all). */
    public static final class DataFilter {
        final HashMap<String, HashSet<String>> forbidden = new HashMap<>();

        public boolean isForbidden(String key, String value) {
            HashSet<String> values = forbidden.get(key);
            return values != null && (values.contains("*") || values.contains(value));
        }
    }

    public static final class VendorTypeList {
        ArrayList<String> types;

        /** Null when the cloud gives no list. */
        public ArrayList<String> getTypes() {
            return types;
        }
    }
}
