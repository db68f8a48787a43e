package com.tencent.turingsmi.sdk;

/**
 * Stand-in for the Turing SDK's touch wrapper interface (the SDK is not available here): the SDK
 * hands its touch listener to the wrapper.
 */
public interface ITuringTouchWrapper {
    boolean onTuringTouchListener(Object touchListener);
}
