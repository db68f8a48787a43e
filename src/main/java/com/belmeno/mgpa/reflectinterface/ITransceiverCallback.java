/*
 * Receives a system info string and answers with an int result.
 */
package com.belmeno.mgpa.reflectinterface;

public interface ITransceiverCallback {
    int notifySystemInfo(String info);
}
