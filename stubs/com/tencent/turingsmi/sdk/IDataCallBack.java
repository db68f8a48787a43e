package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the Turing SDK's sampling callback interface (the SDK is not available here).
 */
public interface IDataCallBack {
    boolean onDataCallBack(boolean isFinished);

    void onUploadResult(Object uploadResult);
}
