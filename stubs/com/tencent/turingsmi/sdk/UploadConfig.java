package com.tencent.turingsmi.sdk;

/** Stand-in for the Turing SDK's upload config: the scene of the samples. */
public class UploadConfig {
    int scene;

    public static UploadConfig build() {
        return new UploadConfig();
    }

    public UploadConfig setScenes(int scene) {
        this.scene = scene;
        return this;
    }
}
