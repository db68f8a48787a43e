/*
 * Receives a config download's result code and raw response text.
 */
package com.belmeno.mgpa.gradish;

public interface ConfigCallback {
    boolean onConfigResult(ConfigResult result, String data);
}
