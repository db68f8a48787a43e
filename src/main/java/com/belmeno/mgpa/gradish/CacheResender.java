package com.belmeno.mgpa.gradish;

/**
 * Hands the game the vendor feature data that is still queued.
 */
public final class CacheResender {
    public static void resend() {
        String data;
        while ((data = VendorFeatureQueues.frameInterpolationData.poll()) != null) {
            MessageDispatcher.getInstance().dispatch(new DispatchMessage(MessageSource.VENDOR, data));
        }
        while ((data = VendorFeatureQueues.superResolutionData.poll()) != null) {
            MessageDispatcher.getInstance().dispatch(new DispatchMessage(MessageSource.VENDOR, data));
        }
    }
}
