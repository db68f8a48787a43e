package com.belmeno.mgpa.reflectinterface;

/**
 * Supplies device identifiers and the model; getSDCid takes an upper-case flag.
 */
public interface ITuringDeviceInfoProvider {
    String getImei();

    String getImsi();

    String getModel();

    String getAndroidId();

    String getSDCid(boolean upperCase);
}
