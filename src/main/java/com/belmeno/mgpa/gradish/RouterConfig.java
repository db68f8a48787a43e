/*
 * Router acceleration settings with defaults: timeouts and intervals in milliseconds, background
 * timeout in seconds, empty key and iv.
 */
package com.belmeno.mgpa.gradish;

import java.util.Collection;

public class RouterConfig {
    public Collection<Integer> routerPorts;
    public int probeTimeoutMs = 1000;
    public int heartbeatIntervalMs = 5000;
    public int sessionTimeoutMs = 2000;
    public int platform = 0;
    public long backgroundTimeoutSec = 30;
    public String key = "";
    public String iv = "";
}
