/*
 * Registers a socket-style interface for Hippy script under the name "SMWebSocketModule" that
 * never opens a connection: every script method rejects its promise at once. connect, send,
 * closeConnect and reply reject with code "2003" and "connection not existed", while
 * createConnection rejects with "2001" and "connection existed". No argument is read, and codes
 * are sent as strings.
 */
package com.tencent.grobot.nb.modules;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

@HippyNativeModule(name = "SMWebSocketModule")
public class SalmonSocketModule extends HippyNativeModuleBase {
    static final String TAG = "SMWebSocketModule";

    public SalmonSocketModule(HippyEngineContext context) {
        super(context);
    }

    @Override
    public void destroy() {
        super.destroy();
    }


    @HippyMethod(name = "connect")
    public void connect(HippyMap host, Promise promise) {
        HippyMap rsp = new HippyMap();
        rsp.pushString("code", "2003");
        rsp.pushString("msg", "connection not existed");
        promise.reject(rsp);
    }

    @HippyMethod(name = "send")
    public void send(HippyMap data, Promise promise) {
        HippyMap rsp = new HippyMap();
        rsp.pushString("code", "2003");
        rsp.pushString("msg", "connection not existed");
        promise.reject(rsp);
    }

    @HippyMethod(name = "closeConnect")
    public void closeConnect(HippyMap data, Promise promise) {
        HippyMap rsp = new HippyMap();
        rsp.pushString("code", "2003");
        rsp.pushString("msg", "connection not existed");
        promise.reject(rsp);
    }

    @HippyMethod(name = "createConnection")
    public void createConnection(HippyMap data, Promise promise) {
        HippyMap rsp = new HippyMap();
        rsp.pushString("code", "2001");
        rsp.pushString("msg", "connection existed");
        promise.reject(rsp);
    }

    @HippyMethod(name = "reply")
    public void reply(HippyMap data, Promise promise) {
        HippyMap rsp = new HippyMap();
        rsp.pushString("code", "2003");
        rsp.pushString("msg", "connection not existed");
        promise.reject(rsp);
    }
}
