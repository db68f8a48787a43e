/*
 * Routes performance events into shared channel flags and batches FPS samples for reporting. Each
 * string event is stored in ChannelFlags under its own key. A scene change also updates the
 * monitor state, and a CPU or GPU level change also records the current command id. FPS sample
 * arrays are recorded with their two-decimal average and sent to DeviceInfo in groups of 12.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.ArrayUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.Locale;

public class FrameDataDealer extends PerfMonitorBase {

    private static final String LOG_TAG = Constants.TAG;

    private FpsStatsRecorder fpsData = null;

    @Override
    public void onStringEvent(int key, String data) {
        DataType type = DataType.fromValue(key);
        switch (type) {
            case SCENE:
                this.updateState(data);
                ChannelFlags.updateScene(data);
                break;
            case CPU_LEVEL:
            case GPU_LEVEL:
                ChannelFlags.put(DataType.COMMOND_ID.getValue(), CommandIdHolder.get() + "");
                break;
            default:
                break;
        }
        // Runs after the switch, so the scene state and command id are updated before the raw
        // value is stored.
        ChannelFlags.put(key, data);
    }

    @Override
    public void onSampleEvent(int key, float[] data) {
        try {
            if (key == DataType.FPS.getValue()) {
                if (fpsData == null) {
                    fpsData = new FpsStatsRecorder(0);
                }
                // Collect up to 12 samples, then report them and start a new batch
                if (fpsData.getUpdateCount() < 12) {
                    String averageValue = String.format(Locale.ENGLISH, "%.2f", average(data));
                    fpsData.recordFrame(ArrayUtil.floatArrayToString(data, "_"), averageValue);
                }
                // Checked after recording, so the 12th sample is reported in the same call and a
                // fresh recorder starts the next batch.
                if (fpsData.getUpdateCount() >= 12) {
                    DeviceInfo.reportFpsData(fpsData.accumulated);
                    fpsData = new FpsStatsRecorder(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(LOG_TAG, "DataDealer:dealData: exception2.");
        }
    }
}
