/*
 * Logging sink with debug, error and print methods, each taking one string.
 */
package com.belmeno.mgpa.reflectinterface;

public interface IDeviceTokenLog {
    void debug(String msg);

    void error(String msg);

    void print(String msg);
}
