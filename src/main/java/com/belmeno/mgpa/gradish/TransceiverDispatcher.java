package com.belmeno.mgpa.gradish;

import java.util.HashMap;
import java.util.Map;

/**
 * Game data to the task runner: a scene that the task config lists as a start scene starts it.
 */
public final class TransceiverDispatcher {
    private static final TransceiverDispatcher INSTANCE = new TransceiverDispatcher();

    public static TransceiverDispatcher getInstance() {
        return INSTANCE;
    }

    public void dispatch(int key, String data) {
        if (key == DataType.SCENE.getValue() && ConfigManager.getInstance().cloudConfig.taskConfig.containsScene(data)) {
            TransceiverTool.getInstance().start();
        }
    }

    public void dispatch(HashMap<String, String> data) {
        for (Map.Entry<String, String> entry : data.entrySet()) {
            try {
                dispatch(Integer.parseInt(entry.getKey()), entry.getValue());
            } catch (NumberFormatException ignored) {
            }
        }
    }
}
