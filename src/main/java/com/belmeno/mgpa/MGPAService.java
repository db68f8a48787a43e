/*
 * Routes each call of the SDK's public interface to the subsystems behind it. init prepares the
 * app context, the ini settings (which also set debug logging), network and foreground tracking
 * and the fold-screen helper before loading the native library, so it has to run before game data
 * arrives. Data reaches the three observers first, then the stats dealer picked at that moment,
 * and string data finally reaches the thread affinity manager. Activity callbacks go only to the
 * fold-screen helper.
 */
package com.belmeno.mgpa;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import com.belmeno.mgpa.foldscreen.FoldScreenHelper;
import com.belmeno.mgpa.gradish.BackgroundState;
import com.belmeno.mgpa.gradish.ChannelFlags;
import com.belmeno.mgpa.gradish.CloudConfigUpdater;
import com.belmeno.mgpa.gradish.ConfigManager2;
import com.belmeno.mgpa.gradish.DataDealer;
import com.belmeno.mgpa.gradish.DataForwarder;
import com.belmeno.mgpa.gradish.DataObserver;
import com.belmeno.mgpa.gradish.DeviceInfo;
import com.belmeno.mgpa.gradish.FrameDataDealer;
import com.belmeno.mgpa.gradish.MessageDispatcher;
import com.belmeno.mgpa.gradish.NetworkInfo2;
import com.belmeno.mgpa.gradish.PerfMonitorBase;
import com.belmeno.mgpa.gradish.SceneObserver;
import com.belmeno.mgpa.gradish.ThreadAffinityManager;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The implementation the game gets from IMGPAService.getInstance(). Game data goes to the
 * observers (task runner, scenes, cloud config), to the stats dealer (DataDealer, or
 * FrameDataDealer when the cloud's "frameReport" switch is on) and to the thread affinity.
 */
final class MGPAService implements IMGPAService {
    static final MGPAService INSTANCE = new MGPAService();

    private final DataObserver[] observers = {new DataForwarder(), new SceneObserver(), new CloudConfigUpdater()};
    private final DataDealer dataDealer = new DataDealer();
    private final FrameDataDealer frameDataDealer = new FrameDataDealer();

    /**
     * Picked anew on each call, so a cloud config that flips frameReport later sends all later
     * events to the other dealer.
     */
    private PerfMonitorBase dealer() {
        return ChannelFlags.isFrameReportEnabled() ? frameDataDealer : dataDealer;
    }

    @Override
    public boolean init(Context context) {
        AppUtil.init(context);
        ConfigManager2.getInstance().init();
        LogUtil.setDebugLogOpen(ConfigManager2.getInstance().isDebugEnabled());
        DeviceInfo.markStart();
        NetworkInfo2.init(context);
        BackgroundState.init(context);
        // startListening returns early for an Application it already listens to, so repeating init
        // adds no second listener.
        BackgroundState.startListening(context);
        FoldScreenHelper.getInstance().init(context);
        // False means the native library did not load, although every Java setup step above has
        // already run.
        return MGPANative.tryLoadLibrary();
    }

    @Override
    public void registerCallback(Callback callback) {
        MessageDispatcher.getInstance().setGameCallback(callback);
    }

    @Override
    public void updateGameInfo(int key, String value) {
        for (DataObserver observer : observers) {
            observer.onKeyData(key, value);
        }
        dealer().onStringEvent(key, value);
        // A value that cannot be parsed as a thread id is only logged; the observers and the
        // dealer have already received it.
        try {
            ThreadAffinityManager.getInstance().applyAffinity(key, value);
        } catch (NumberFormatException e) {
            LogUtil.error("thread id is not a number: " + value);
        }
    }

    @Override
    public void updateGameInfo(HashMap<String, String> data) {
        // A key that is not a number aborts the rest: the observers have seen the whole map,
        // entries iterated before it reached the dealer, and later entries and applyAffinities are
        // skipped.
        try {
            for (DataObserver observer : observers) {
                observer.onMapData(data);
            }
            for (Map.Entry<String, String> entry : data.entrySet()) {
                dealer().onStringEvent(Integer.parseInt(entry.getKey()), entry.getValue());
            }
            ThreadAffinityManager.getInstance().applyAffinities(data);
        } catch (NumberFormatException e) {
            LogUtil.error("game data keys must be numbers: " + data.keySet());
        }
    }

    @Override
    public void updateSampleData(int key, float[] samples) {
        for (DataObserver observer : observers) {
            observer.onFloatData(key, samples);
        }
        dealer().onSampleEvent(key, samples);
    }

    @Override
    public void onActivityStart(Activity activity) {
        FoldScreenHelper.getInstance().onActivityStart(activity);
    }

    @Override
    public void onActivityStop(Activity activity) {
        FoldScreenHelper.getInstance().onActivityStop(activity);
    }

    @Override
    public void onActivityConfigurationChanged(Activity activity, Configuration newConfig) {
        FoldScreenHelper.getInstance().onActivityConfigurationChange(activity, newConfig);
    }
}
