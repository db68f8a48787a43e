package com.tdatamaster.tdm;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Stand-in for the TDM data SDK (TDataMaster), which is not served: the members that pixui's MSDKTDMNativeProxy calls
 * by reflection. It sends nothing; it keeps what is reported in {@link #reports}, in order, so it can be read back.
 */
public class TDataMaster {
    public static final int TDM_REPORT_STANDARD_MODE = 0;

    /** One report: binary data (reportBinary) or an event map (reportEvent). */
    public static final class Report {
        public final int srcId;
        public final String eventName;
        public final byte[] data;
        public final Map<String, String> eventInfo;

        Report(int srcId, String eventName, byte[] data, Map<String, String> eventInfo) {
            this.srcId = srcId;
            this.eventName = eventName;
            this.data = data;
            this.eventInfo = eventInfo;
        }
    }

    private static final TDataMaster INSTANCE = new TDataMaster();

    public volatile boolean initialized;
    public final BlockingQueue<Report> reports = new LinkedBlockingQueue<>();

    public static TDataMaster getInstance() {
        return INSTANCE;
    }

    public void initialize() {
        initialized = true;
    }

    public void reportBinary(int srcId, String eventName, byte[] data, int len) {
        reports.add(new Report(srcId, eventName, Arrays.copyOf(data, len), null));
    }

    public void reportEvent(int srcId, String eventName, Map<String, String> eventInfo) {
        reports.add(new Report(srcId, eventName, null, eventInfo == null ? null : new HashMap<>(eventInfo)));
    }
}
