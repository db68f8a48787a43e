/*
 * Supplies the device's brand and manufacturer strings to its caller.
 */
package com.belmeno.mgpa.reflectinterface;

public interface IDeviceTokenOS {
    String getBrand();

    String getManufacturer();
}
