package com.tencent.turingsmi.sdk;

/** Stand-in for the Turing SDK's stop config. */
public class StopConfig {
    boolean needSamples;

    public static StopConfig build() {
        return new StopConfig();
    }

    public StopConfig setNeedSamples(boolean needSamples) {
        this.needSamples = needSamples;
        return this;
    }
}
