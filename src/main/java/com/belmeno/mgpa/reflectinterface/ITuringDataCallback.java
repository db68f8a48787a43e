package com.belmeno.mgpa.reflectinterface;

/**
 * Callback that takes a finished flag and returns a boolean, and that receives an upload result
 * object.
 */
public interface ITuringDataCallback {
    boolean onDataCallBack(boolean isFinished);

    void onUploadResult(Object uploadResult);
}
