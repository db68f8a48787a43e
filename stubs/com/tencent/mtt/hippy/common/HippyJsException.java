// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.common;

public class HippyJsException extends RuntimeException {
    public HippyJsException(String message) {
        super(message);
    }
}
