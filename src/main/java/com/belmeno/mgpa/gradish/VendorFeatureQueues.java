package com.belmeno.mgpa.gradish;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Vendor frame-interpolation and super-resolution data, kept until CacheResender hands it on.
 */
public final class VendorFeatureQueues {
    public static final Queue<String> frameInterpolationData = new ConcurrentLinkedQueue<>();
    public static final Queue<String> superResolutionData = new ConcurrentLinkedQueue<>();
}
