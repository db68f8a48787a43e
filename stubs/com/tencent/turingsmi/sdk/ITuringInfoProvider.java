package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the Turing SDK's device-info provider interface (the SDK is not available here).
 */
public interface ITuringInfoProvider {
    String getImei();

    String getImsi();

    String getModel();

    String getAndroidId();

    String getSDCid(boolean upperCase);
}
