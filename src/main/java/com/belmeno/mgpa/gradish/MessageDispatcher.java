package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.IMGPAService;
import com.belmeno.mgpa.vendor.VendorKey;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * SDK to game: messages go to the game's callback. Game data to the phone's vendor service:
 * updateData and updateDataMap hand it to the vendor bridge.
 */
public final class MessageDispatcher {
    private static final MessageDispatcher INSTANCE = new MessageDispatcher();

    private volatile IMGPAService.Callback gameCallback;

    public static MessageDispatcher getInstance() {
        return INSTANCE;
    }

    public void setGameCallback(IMGPAService.Callback callback) {
        gameCallback = callback;
    }

    public void sendMessage(DispatchMessage message) {
        dispatch(message);
    }

    public void dispatch(DispatchMessage message) {
        if (message.source == MessageSource.VENDOR) {
            try {
                String level = new JSONObject(message.data).optString(VendorKey.FREQUENCY_LEVEL.getKeyStr(), null);
                if (level != null) {
                    ChannelFlags.setTempLevel(level);
                }
            } catch (Exception ignored) {
            }
        }
        IMGPAService.Callback callback = gameCallback;
        if (callback == null) {
            LogUtil.debug("no game callback, message dropped: %s", message.source);
            return;
        }
        callback.notifySystemInfo(message.source.name(), message.data);
    }

    /** Keys are game data numbers (Number or numeric String). */
    public void updateDataMap(HashMap<Object, String> data) {
        HashMap<String, String> map = new HashMap<>();
        for (Map.Entry<Object, String> entry : data.entrySet()) {
            map.put(String.valueOf(entry.getKey()), entry.getValue());
        }
        if (!map.isEmpty()) {
            VendorBridgeHelper.sendGameInfoMap(map);
        }
    }

    public void updateData(String key, String value) {
        try {
            VendorBridgeHelper.sendGameInfoItem(Integer.parseInt(key), value);
        } catch (NumberFormatException e) {
            LogUtil.debug("game data key is not a number: %s", key);
        }
    }

    /** Tells the vendor service which thread the game bound (it filters the keys it may see). */
    public void notifyThreadAffinity(int key, int tid) {
        updateData(String.valueOf(key), String.valueOf(tid));
    }
}
