/*
 * Fixed log tag and version text for the task runner.
 */
package com.belmeno.tgpatask.transceivertool.constant;

public final class ConfigConsts {
    public static final String LOG_TAG = "TGPATask";
    public static final String VERSION = "1.0.0";
}
