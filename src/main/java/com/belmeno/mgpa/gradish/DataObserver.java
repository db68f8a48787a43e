package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/**
 * Receives the game data the SDK is given: a key with a string, a key with samples, or a map of
 * number keys (as strings) to values.
 */
public interface DataObserver {
    void onKeyData(int key, String data);

    void onFloatData(int key, float[] data);

    void onMapData(HashMap<String, String> data);
}
