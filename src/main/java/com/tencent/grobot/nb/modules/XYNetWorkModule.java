/*
 * Reports the current network class to Hippy script as a label such as "wifi" or "4G".
 */
package com.tencent.grobot.nb.modules;

import com.tencent.grobot.common.NetworkUtils;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "XYNetWorkModule")
public class XYNetWorkModule extends HippyNativeModuleBase {
    public XYNetWorkModule(HippyEngineContext context) {
        super(context);
    }

    @HippyMethod(name = "getNetworkType")
    public void getNetworkType(Promise promise) {
        String type = "";
        // Codes -1, 1, 2, 3 and -101 map to "none", "2G", "3G", "4G" and "wifi"; any other code,
        // such as 0, gives "unknown".
        int netType = NetworkUtils.getNetworkClass();
        switch (netType) {
            case -1:
                type = "none";
                break;
            case 1:
                type = "2G";
                break;
            case 2:
                type = "3G";
                break;
            case 3:
                type = "4G";
                break;
            case -101:
                type = "wifi";
                break;
            default:
                type = "unknown";
                break;
        }

        // The promise must be non-null, because it is resolved without a check.
        promise.resolve(type);
    }
}
