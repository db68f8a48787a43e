/*
 * Collects FPS samples into segments of 12 and reports the completed segments through DeviceInfo
 * when certain scenes arrive or 360 samples have been counted. It also forwards every string event
 * through ChannelFlags. onStringEvent handles SCENE events by optionally flushing, then updating
 * state and the scene. It answers CPU or GPU level events with the level from LevelProvider.
 * onSampleEvent and flushSegments share frameCount, segments and currentSegment.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.ArrayUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;
import java.util.Locale;

public class DataDealer extends PerfMonitorBase {
    private static final String logTag = Constants.LOG_TAG;

    private int frameCount = 0;
    private ArrayList<FpsStatsRecorder> segments = new ArrayList<>();
    private FpsStatsRecorder currentSegment = null;

    @Override
    public void onStringEvent(int type, String data) {
        DataType dataType = DataType.fromValue(type);
        switch (dataType) {
            case SCENE:
                try {
                    // scene "4" flushes only while playing, scene "5" always flushes
                    boolean flush = false;
                    switch (data) {
                        case "4":
                            // The check runs before updateScene below, so it sees the stage as it
                            // stood before this scene event.
                            if (ChannelFlags.currentStage.compareTo(GameStage.PLAYING.getValue()) == 0) {
                                flush = true;
                            }
                            break;
                        case "5":
                            flush = true;
                            break;
                    }
                    if (flush) flushSegments();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtil.d(logTag, "DataDealer:dealData: exception.");
                }
                // Runs even when the flush above threw, so the state and scene always follow the
                // incoming data.
                updateState(data);
                ChannelFlags.updateScene(data);
                break;
            case CPU_LEVEL:
            case GPU_LEVEL:
                // Either level event is answered with LevelProvider's level under the COMMOND_ID
                // type; the original event is still forwarded at the end.
                ChannelFlags.send(DataType.COMMOND_ID.getValue(), String.valueOf(LevelProvider.getLevel()));
                break;
        }
        // Reached for every event type, including SCENE and the level events handled above.
        ChannelFlags.send(type, data);
    }

    @Override
    public void onSampleEvent(int type, float[] data) {
        try {
            if (type == DataType.FPS.getValue()) {
                // Budget of 12 * 30 = 360 samples. At stage "7" the sample is dropped and nothing
                // is flushed, so frameCount stays at or above 360 and later samples are dropped
                // too until a flush resets it.
                if (frameCount >= 12 * 30) {
                    if (ChannelFlags.currentStage.equals("7")) {
                        return;
                    }
                    flushSegments();
                }
                frameCount++;
                if (currentSegment == null) {
                    // Each new segment is created with the running frameCount at the moment it
                    // starts.
                    currentSegment = new FpsStatsRecorder(frameCount);
                }
                if (currentSegment.getUpdateCount() < 12) {
                    // Formatted with Locale.ENGLISH so the average always uses a dot as the
                    // decimal separator, for example 59.50, whatever the device locale is.
                    String avg = String.format(Locale.ENGLISH, "%.2f", average(data));
                    currentSegment.recordFrame(ArrayUtil.floatArrayToString(data, "_"), avg);
                }
                // When the 12th sample is recorded, the segment moves to the completed list and a
                // fresh one starts. With samples 1 to 12 filling the first segment, the next one
                // is created at frameCount 12.
                if (currentSegment.getUpdateCount() >= 12) {
                    segments.add(currentSegment);
                    currentSegment = new FpsStatsRecorder(frameCount);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(logTag, "DataDealer:dealData: exception2.");
        }
    }

    /**
     * Reports only completed segments; the in-progress currentSegment is neither reported nor
     * replaced, so its samples carry over after frameCount returns to 0.
     */
    private void flushSegments() {
        for (FpsStatsRecorder seg : segments) {
            DeviceInfo.report(seg.accumulated);
        }
        segments.clear();
        frameCount = 0;
    }
}
