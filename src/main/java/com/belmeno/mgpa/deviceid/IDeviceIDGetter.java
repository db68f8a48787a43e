package com.belmeno.mgpa.deviceid;

/**
 * The device-id library's callback types (DeviceTokenHelper presents its own interfaces as these).
 */
public interface IDeviceIDGetter {
    void onComplete(Object certInfo, String result);

    interface LogTool {
        void debug(String msg);

        void error(String msg);

        void print(String msg);
    }

    interface OSTool {
        String getBrand();

        String getManufacturer();
    }
}
