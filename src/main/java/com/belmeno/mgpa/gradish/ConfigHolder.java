package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The pre-download section: files by md5, and the providers to ask.
 */
public class ConfigHolder {
    public HashMap<String, ConfigItem> configItems = new HashMap<>();
    public ArrayList<ProbeChannelInfo> probeChannels = new ArrayList<>();

    public static class ConfigItem {
        public String fileMd5;
        public String fileName;
    }

    public static class ProbeChannelInfo {
        public String channel, providerUri, supportQueryUri, preDownloadQueryUri, deleteUri;

        /** A channel needs a name and a provider. */
        public boolean isValid() {
            return !StringUtil.isEmpty(channel) && !StringUtil.isEmpty(providerUri);
        }
    }
}
