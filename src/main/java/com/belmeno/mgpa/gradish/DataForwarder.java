/*
 * Acts as a DataObserver that hands key-string data and map data on to the TransceiverDispatcher
 * singleton, and drops float data. Any Throwable from the dispatcher is logged at debug level and
 * swallowed, so the code delivering the data never sees it.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;

/**
 * @file com.belmeno.mgpa.gradish/DataForwarder.java
 * @brief 参数传递器
 */
public class DataForwarder implements DataObserver {

    private static final String TAG = Constants.LOG_TAG;

    @Override
    public void onKeyData(int key, String data) {
        // Catching Throwable rather than Exception also absorbs Errors raised during dispatch.
        try {
            TransceiverDispatcher.getInstance().dispatch(key, data);
        } catch (Throwable e) {
            LogUtil.d(TAG , "TransceiverObserver key data run exception.");
        }
    }

    @Override
    public void onFloatData(int key, float[] data) {

    }

    @Override
    public void onMapData(HashMap<String, String> data) {
        try {
            TransceiverDispatcher.getInstance().dispatch(data);
        } catch (Throwable e) {
            LogUtil.d(TAG , "TransceiverObserver map data run exception.");
        }
    }
}
