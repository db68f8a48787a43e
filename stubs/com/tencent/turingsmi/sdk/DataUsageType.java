package com.tencent.turingsmi.sdk;

/** Stand-in for the Turing SDK's data usage types. */
public enum DataUsageType {
    DATA_USAGE_TYPE_IDENTIFY_TRAIN
}
