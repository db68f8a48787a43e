/*
 * Lists of supported strategies and scene numbers; both stay null until assigned.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorStrategy;

import java.util.ArrayList;

public class VendorSupportConfig {
    public ArrayList<VendorStrategy> supportedStrategies;
    public ArrayList<Integer> supportedScenes;

    public VendorSupportConfig() {
    }
}
