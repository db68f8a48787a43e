package com.belmeno.mgpa.reflectinterface;

/**
 * Accepts a touch listener object and returns a boolean outcome.
 */
public interface ITuringTouchEventWrapper {
    boolean onTuringTouchListener(Object listener);
}
