package com.sybenex.sdk.community.ges;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final long BUILD_TIME = 1740381786789L;

  public static final String BUILD_TYPE = "release";
  public static final String BUILD_NUMBER = "0";
  public static final String SDK_DISPLAY_VERSION_NAME = "2.0.9.0";
  public static final String SDK_VERSION_NAME = "2.0.9";
  public static final String LIBRARY_PACKAGE_NAME = "com.sybenex.sdk.community.ges";
}
