package com.tencent.turingsmi.sdk;

/** Stand-in for the Turing SDK's gesture types. */
public enum GestureType {
    GESTURETYPE_MULTI
}
