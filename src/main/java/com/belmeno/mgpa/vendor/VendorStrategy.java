package com.belmeno.mgpa.vendor;

/**
 * Strategies a phone's game service may support, by the number it reports.
 */
public enum VendorStrategy {
    NOT_FOUND(-1),
    CPU_BOOST(1),
    GPU_BOOST(2),
    THREAD_AFFINITY(3),
    FRAME_INTERPOLATION(4),
    SUPER_RESOLUTION(5),
    NETWORK_ACCELERATION(6);

    private final int code;

    VendorStrategy(int code) {
        this.code = code;
    }

    /** NOT_FOUND for anything but a known number. */
    public static VendorStrategy getStrategy(String code) {
        try {
            int value = Integer.parseInt(code.trim());
            for (VendorStrategy strategy : values()) {
                if (strategy.code == value && strategy != NOT_FOUND) {
                    return strategy;
                }
            }
        } catch (Exception ignored) {
        }
        return NOT_FOUND;
    }
}
