/*
 * Callback that receives an integer result and an accompanying string.
 */
package com.belmeno.mgpa.gradish;

public interface ProbeResultListener {

    void onResult(int result, String precontent);

}
