/*
 * Sets static flags in ChannelFlags for recognised channel names found in a JSON array.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONArray;

public class SspChannelParser {
    private static final String sspChannelOpenKey = Constants.prefix + "_sspChannelOpen";

    /**
     * Returns false only for a null or empty array and true otherwise, even when no name matched;
     * flags are only set, never cleared, so repeated calls accumulate.
     */
    public boolean enableChannels(JSONArray SspChannelOps) {
        if (SspChannelOps == null || SspChannelOps.length() <= 0) {
            return false;
        }
        for (int i = 0; i < SspChannelOps.length(); i++) {
            String channel = SspChannelOps.optString(i);
            if (channel == null) {
                continue;
            }
            if (channel.equals("samsung2")) {
                ChannelFlags.samsung2Enabled = true;
            }
            if (channel.equals("samsung_shm")) {
                ChannelFlags.samsungShmEnabled = true;
            }
        }
        return true;
    }
}
