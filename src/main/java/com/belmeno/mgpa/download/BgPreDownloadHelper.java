package com.belmeno.mgpa.download;

import com.belmeno.mgpa.gradish.ChannelProbeManager;

/**
 * Background pre-download: looks for already downloaded copies of the configured files.
 */
public final class BgPreDownloadHelper {
    private static final BgPreDownloadHelper INSTANCE = new BgPreDownloadHelper();

    public static BgPreDownloadHelper getInstance() {
        return INSTANCE;
    }

    public void updateBgPreDownloadNewTask() {
        new ChannelProbeManager().startProbe();
    }
}
