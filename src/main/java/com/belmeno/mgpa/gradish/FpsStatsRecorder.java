/*
 * Builds per-key history strings of frame statistics. Each recordFrame call writes the current
 * time, frame count, average and match and scene values into the shared ChannelFlags.statValues
 * map. It then appends every entry of that map to a pipe-separated history in accumulated.
 * updateCount counts the calls, so slot n of every history belongs to the n-th call.
 */
package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Map;

class FpsStatsRecorder {
    private static final String TAG = Constants.TAG;
    public int index;
    public int updateCount = 0;
    public HashMap<String, String> accumulated;

    public FpsStatsRecorder(int index_){
        index = index_;
        accumulated = new HashMap<>();
    }

    public int getUpdateCount(){
        return updateCount;
    }

    public void recordFrame(String frameCount, String fpsAval) {
        // Incremented first, so the padding below pads for the calls before this one.
        updateCount += 1;
        String relativeTime = DeviceInfo.getRelativeTime();
        ChannelFlags.statValues.put(StatKey.TIME_RELATIVE.getKey(), relativeTime);
        ChannelFlags.statValues.put(DataType.FPS.getKeyStr(), frameCount);
        ChannelFlags.statValues.put(StatKey.FPS_AVG.getKey(), fpsAval);
        ChannelFlags.statValues.put(StatKey.MATCH_MARK.getKey(), String.valueOf(ChannelFlags.getMatchMark()));
        ChannelFlags.statValues.put(StatKey.SDK_SCENEID_SUPPORT.getKey(), String.valueOf(ChannelFlags.isSceneIdSupported(ChannelFlags.getSceneId())));

        String match_state = ChannelFlags.getMatchState();
        String temp_level = ChannelFlags.getTempLevel();
        String dynamic_setting = ChannelFlags.getDynamicSetting();
        // Optional values are written only when non-null, so a value left in statValues by an
        // earlier call stays and is recorded again.
        if(match_state != null){
            ChannelFlags.statValues.put(StatKey.MATCH_STATE.getKey(), match_state);
        }
        if(temp_level != null){
            ChannelFlags.statValues.put(StatKey.TEMP_LEVEL.getKey(), temp_level);
        }
        if(dynamic_setting != null){
            ChannelFlags.statValues.put(StatKey.DYNAMIC_SETTING.getKey(), dynamic_setting);
        }

        //append the current values to the accumulated records
        for (Map.Entry<String, String> entry : ChannelFlags.statValues.entrySet()) {
            String key = entry.getKey();
            String data = entry.getValue();
            StringBuilder values = new StringBuilder();
            String value = accumulated.get(key);

            // A key seen for the first time gets one empty slot per earlier call, e.g. first
            // appearing on the third call with "60" gives "||60".
            if( value == null){
                int m = updateCount - 1;
                for(int i=0; i<m; i++) {
                    values.append("|");
                }
            }
            else{
                values.append(value).append("|");
            }
            values.append(data);
            accumulated.put(key, values.toString());
            ChannelFlags.onStatRecorded(key);
        }
    }
}
