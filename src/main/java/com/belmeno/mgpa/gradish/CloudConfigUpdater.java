/*
 * Reacts to scene-change key data by downloading the cloud control config at most once per
 * 86400-second window and, when the channel flag allows, refreshing background pre-download tasks.
 * The throttle timestamp is a static field, so every instance in the process shares it. Map and
 * float data are ignored.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.download.BgPreDownloadHelper;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

public class CloudConfigUpdater implements DataObserver {
    /**
     * Epoch seconds of the last download attempt; it starts at 0, so the first qualifying scene
     * event downloads.
     */
    public static long lastUpdateTime;

    private void updateCloudConfig() {
        // Update at most once a day.
        if ((System.currentTimeMillis() / 1000) - lastUpdateTime < 86400L) {
            return;
        }
        // The timestamp is set before the download starts, so a failed download still blocks
        // another try for a full day.
        lastUpdateTime = System.currentTimeMillis() / 1000;
        ConfigRequest request = new ConfigRequest(ConfigRequest.ConfigType2.CloudContrl);
        request.download(new ConfigCallback() {
            @Override
            public boolean onConfigResult(ConfigResult result, String data) {
                // The callback returns true only when the result is success, the data is non-null
                // and ConfigParser also reports success.
                if (result != ConfigResult.VMP_SUCCESS) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("download config failed, result: ");
                    sb.append(result.getCode());
                    LogUtil.error(sb.toString());
                    return false;
                } else if (data == null) {
                    LogUtil.error("download config failed, data is null.");
                    return false;
                } else {
                    ConfigParser parser = new ConfigParser();
                    if (parser.parse(data) != ConfigResult.VMP_SUCCESS) {
                        return false;
                    }
                    return true;
                }
            }
        });
    }

    @Override
    public void onMapData(HashMap<String, String> hashMap) {
    }

    @Override
    public void onKeyData(int dataType, String current) {

        // Only scene data whose value is the main UI or scene-load stage triggers work; a null
        // current here would throw from equals.
        if (dataType == DataType.SCENE.getValue() && (current.equals(GameStage.MAIN_UI.getValue()) || current.equals(GameStage.SCENE_LOAD.getValue()))) {
            updateCloudConfig();
            if (ChannelFlags.isBgPreDownloadEnabled()) {
                LogUtil.debug("updateBgPreDownloadNewTask is doing ");
                BgPreDownloadHelper.getInstance().updateBgPreDownloadNewTask();
            }
        }
    }

    @Override
    public void onFloatData(int dataType, float[] values) {
    }
}
