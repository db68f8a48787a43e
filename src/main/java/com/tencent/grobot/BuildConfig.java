package com.tencent.grobot;

/**
 * 打包信息配置
 */
public final class BuildConfig {
    public static final String BUILD_TYPE = "release";
    public static final String LIBRARY_PACKAGE_NAME = "com.tencent.grobot";
    public static final boolean DEBUG = false;
    public static final String BUILD_TIME = "2024/12/12 11:06";
    public static final String VERSION_NAME = "3.15.2a";
    public static final String FLAVOR = "gcloud";
}
