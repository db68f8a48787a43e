/*
 * Watches incoming data for the scene key and compares the scene name with the battle and game
 * scene names from the cloud scene config. When one matches, it tells the SceneController
 * singleton which scene was entered. Key data is checked directly, map data is scanned for the
 * first entry whose key parses to the scene key, and float data is ignored.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Map;

/**
 * @file com.belmeno.mgpa.gradish/SceneObserver.java
 * @brief 场景检测器
 */
public final class SceneObserver implements DataObserver {

    /**
     * Matching is exact and case-sensitive, and an unknown name does nothing. Battle is tested
     * first, so if both configured names are equal only onBattleScene fires. A null scene throws
     * NullPointerException.
     */
    private void handleSceneName(String scene) {
        String battleScene = ConfigManager.getInstance().cloudConfig.sceneConfig.getBattleScene();
        String gameScene = ConfigManager.getInstance().cloudConfig.sceneConfig.getGameScene();
        if (scene.equals(battleScene)) {
            SceneController.getInstance().onBattleScene();
        } else if (scene.equals(gameScene)) {
            SceneController.getInstance().onGameScene();
        }
    }

    @Override
    public void onKeyData(int key, String value) {
        if (key == DataType.SCENE.getValue()) {
            handleSceneName(value);
        }
    }

    @Override
    public void onFloatData(int key, float[] value) {

    }

    @Override
    public void onMapData(HashMap<String, String> value) {
        for (Map.Entry<String, String> entry : value.entrySet()) {
            // Map keys must be decimal integers; a key such as "abc" throws NumberFormatException
            // out of this method.
            int key = Integer.parseInt(entry.getKey());
            String data  = entry.getValue();
            if(key == DataType.SCENE.getValue()){
                handleSceneName(data);
                break;
            }
        }

    }
}
