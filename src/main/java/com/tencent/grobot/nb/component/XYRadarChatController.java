/*
 * Registers the "XYRadarChart" component with Hippy and creates XYRadarChart views. The "config"
 * prop string is forwarded to XYRadarChart.setConfig on the main thread, where it is parsed and
 * the chart redrawn.
 */
package com.tencent.grobot.nb.component;

import android.content.Context;

import com.tencent.grobot.system.Threads;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.annotation.HippyControllerProps;
import com.tencent.mtt.hippy.uimanager.HippyViewController;
import com.tencent.up.nb.core.utils.TLog;

@HippyController(name = "XYRadarChart")
public class XYRadarChatController extends HippyViewController<XYRadarChart> {
    @Override
    protected XYRadarChart createViewImpl(Context context) {
        return new XYRadarChart(context);
    }

    protected void onManageChildComplete(XYWaver waver) {
        TLog.d("XYRadarChatController", "onManageChildComplete");
    }

    @HippyControllerProps(name = "config", defaultType = "string")
    public void setConfig(final XYRadarChart view, final String config) {
        // Parsing and invalidation happen on the main thread after this setter returns, so the
        // view changes asynchronously.
        Threads.mainThread().post(new Runnable() {
            @Override
            public void run() {
                TLog.e("XYRadarChart", "config = " + config);
                view.setConfig(config);
            }
        });
    }
}
