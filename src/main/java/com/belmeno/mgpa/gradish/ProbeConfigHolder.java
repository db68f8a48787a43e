/*
 * Parses the pre-download section of the cloud config into a ConfigHolder and publishes it through
 * one volatile reference. load builds a fresh holder and swaps it in only at the end, so readers
 * see either the old config or the complete new one, never a half-filled one. Files are stored
 * under their md5, and channels are kept in list order.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The cloud config's "preDownload" section:
 * {"files":[{"md5","name"}], "channels":[{"channel","providerUri","supportQueryUri","preDownloadQueryUri","deleteUri"}]}.
 */
public final class ProbeConfigHolder {
    private static final ProbeConfigHolder INSTANCE = new ProbeConfigHolder();

    private volatile ConfigHolder config;

    public static ProbeConfigHolder getInstance() {
        return INSTANCE;
    }

    void load(JSONObject section) {
        if (section == null) {
            // A null section clears any earlier config, which makes isValid false.
            config = null;
            return;
        }
        ConfigHolder holder = new ConfigHolder();
        JSONArray files = section.optJSONArray("files");
        for (int i = 0; files != null && i < files.length(); i++) {
            JSONObject file = files.optJSONObject(i);
            // Entries without an md5 are skipped, since the md5 is the key the item is stored
            // under.
            if (file == null || file.optString("md5").isEmpty()) {
                continue;
            }
            ConfigHolder.ConfigItem item = new ConfigHolder.ConfigItem();
            item.fileMd5 = file.optString("md5");
            item.fileName = file.optString("name");
            holder.configItems.put(item.fileMd5, item);
        }
        JSONArray channels = section.optJSONArray("channels");
        for (int i = 0; channels != null && i < channels.length(); i++) {
            JSONObject c = channels.optJSONObject(i);
            if (c == null) {
                continue;
            }
            ConfigHolder.ProbeChannelInfo info = new ConfigHolder.ProbeChannelInfo();
            // Missing channel fields become empty strings through optString, not null.
            info.channel = c.optString("channel");
            info.providerUri = c.optString("providerUri");
            info.supportQueryUri = c.optString("supportQueryUri");
            info.preDownloadQueryUri = c.optString("preDownloadQueryUri");
            info.deleteUri = c.optString("deleteUri");
            holder.probeChannels.add(info);
        }
        config = holder;
    }

    public boolean isValid() {
        // Channels alone don't make the config valid; at least one file entry is needed.
        return config != null && !config.configItems.isEmpty();
    }

    public ConfigHolder getConfig() {
        return config;
    }
}
