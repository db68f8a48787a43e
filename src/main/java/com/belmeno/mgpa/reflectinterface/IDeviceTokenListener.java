/*
 * Callback that receives certificate info and a result string on completion.
 */
package com.belmeno.mgpa.reflectinterface;

public interface IDeviceTokenListener {
    void onComplete(Object certInfo, String result);
}
