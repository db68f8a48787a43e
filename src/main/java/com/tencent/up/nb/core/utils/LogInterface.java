package com.tencent.up.nb.core.utils;

/**
 * A log sink the host hands in through NBCoreInit.initSDK; TLog writes each line to it.
 */
public interface LogInterface {
    void d(String tag, String msg);

    void i(String tag, String msg);

    void w(String tag, String msg);

    void e(String tag, String msg);
}
