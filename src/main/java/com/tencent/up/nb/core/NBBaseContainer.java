/*
 * A FrameLayout that shows a Hippy JS page. On the first attach it gets a bundle config, either
 * from ResManager's current result or by waiting for onResDownloadFinish. It then builds a
 * HippyEngine from that config and, once the engine reports it is ready, loads the business module
 * and adds its root view at full size. configBean is the state every step reads, and a finished
 * download replaces it. Failures go through goBackUrl, which reports a numeric code to the
 * optional monitor. Detaching tears the engine down and unregisters from ResManager.
 */
package com.tencent.up.nb.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.mtt.hippy.HippyAPIProvider;
import com.tencent.mtt.hippy.HippyEngine;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorEvent;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.up.nb.core.hippyext.ExtendPackages;
import com.tencent.up.nb.core.hippyext.NBExceptionHandler;
import com.tencent.up.nb.core.hippyext.image.DrawableTarget;
import com.tencent.up.nb.core.manager.ConfigBean;
import com.tencent.up.nb.core.manager.ResFileManager;
import com.tencent.up.nb.core.resdownload.IResDealResultListener;
import com.tencent.up.nb.core.resdownload.ResManager;
import com.tencent.up.nb.core.utils.GlobalUtil;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NBBaseContainer extends FrameLayout implements IResDealResultListener, HippyEngine.EngineListener,
        HippyEngine.BackPressHandler, NBExceptionHandler.NBExceptionListener {

    private static final String TAG = "NBBaseContainer";

    /**
     * Starts as an empty bean so fields such as requireDownload can be read before any bundle is
     * known. getPageData, initData (debug) and onResDownloadFinish replace it.
     */
    private ConfigBean configBean = new ConfigBean();
    public HippyEngine mHippyEngine;
    public HippyRootView hippyRootView;
    private String params;
    public Object userData = null;
    public NBCoreListener coreListener = null;

    private String md5;
    private String downloadUrl;
    public String backUrl;
    public String moduleName;
    protected boolean debug;
    /**
     * Makes the init in onAttachedToWindow run once per instance. Detach destroys the engine, and
     * a later re-attach does not rebuild it.
     */
    private boolean firstAttach = true;
    /**
     * Runs when the root view has finished loading. If the config came from ResManager with
     * requireDownload set, a new bundle download starts only after the page is already showing.
     * The monitor gets 2001, and coreListener is told the load succeeded.
     */
    private HippyRootView.OnLoadCompleteListener loadCompleteListener = new HippyRootView.OnLoadCompleteListener() {
        @Override
        public void onLoadComplete(int onLoadCompleteTime,
                List<HippyEngineMonitorEvent> hippyEngineMonitorEvents) {
            TLog.d(TAG,"onHippyRootViewLoadComplete: hippy engine "
                    + " HippyRootView onLoadComplete=timeused=" + onLoadCompleteTime);
            if (configBean.requireDownload) {
                ResManager.getInstance().downloadJsBundle(downloadUrl, md5, moduleName, false);
            }

            if (monitorListener != null) {
                monitorListener.onMonitor(2001, "");
            }

            if (coreListener != null) {
                coreListener.afterLoaded(true,NBBaseContainer.this);
            }

        }
    };

    /**
     * oldState and oldPath hold the last download callback, so a repeated identical callback can
     * be dropped in onResDownloadFinish.
     */
    private int oldState;
    private String oldPath ="";

    private HippyMonitorListener monitorListener;


    /**
     * Uses ResManager's config at once if it carries a non-empty path. Otherwise this view
     * registers as a listener and continues in onResDownloadFinish.
     */
    private void getPageData() {
        showLoading();
        ConfigBean lastConfigBean = ResManager.getInstance()
                .checkAndDownloadRes(downloadUrl, md5, moduleName, !GlobalUtil.getInstance().isDebug(), true);

        if ((lastConfigBean != null)&& (!TextUtils.isEmpty(lastConfigBean.path))) {
            configBean = lastConfigBean;
            initNBRes(lastConfigBean.path);
        } else {
            ResManager.getInstance().addListener(this);
        }
    }


    /**
     * Only reports and may request a download; backUrl is not read here. In debug nothing is
     * reported at all. Outside debug, requireDownload on the current config triggers a bundle
     * download first, and the monitor receives the code with md5 as the message.
     */
    private void goBackUrl(int errorCode) {
        if (debug) {
            return;
        }
        if (configBean.requireDownload) {
            ResManager.getInstance().downloadJsBundle(downloadUrl, md5, moduleName, false);
        }
        TLog.e(TAG, "goBackUrl: errorCode =  " + errorCode);
        if (monitorListener != null) {
            monitorListener.onMonitor(errorCode, "" + md5);
        }
    }

    /**
     * Outside debug, backUrl takes the bundle's webUrl. A bundle whose miniSdkVersion is above 1
     * (for example 2) is refused with code 1000, and no engine is created.
     */
    private void initNBRes(String path) {

        if (!debug) {
            backUrl = configBean.webUrl;
            if (configBean.miniSdkVersion > 1) {
                goBackUrl(1000);
                return;
            }
        }

        try {
            HippyEngine.EngineInitParams initParams = new HippyEngine.EngineInitParams();
            // The cast holds because newInstance accepts only Activity contexts; any exception in
            // this block is reported as 1006.
            initParams.context = ((Activity) this.getContext()).getApplication();
            initParams.imageLoader = new DrawableTarget();
            initParams.debugMode = debug;
            initParams.enableLog = true;

            // In debug path is null, so the name becomes "null" plus baseEntry. When no such file
            // exists, baseEntry is loaded from assets instead.
            File coreJSFile = new File(path + configBean.baseEntry);

            if (!coreJSFile.exists()) {
                initParams.coreJSAssetsPath = configBean.baseEntry;
                TLog.d(TAG, "coreJSAssetsPath");
            } else {
                initParams.coreJSFilePath = coreJSFile.getPath();
                TLog.d(TAG, "coreJSFilePath");
            }
            // Engine exceptions come back to exception() on this object.
            initParams.exceptionHandler = new NBExceptionHandler(this);

            List<HippyAPIProvider> providers = new ArrayList<>();
            providers.add(new ExtendPackages());
            providers.addAll(GlobalUtil.getInstance().getHippyPackages());
            initParams.providers = providers;


            mHippyEngine = HippyEngine.create(initParams);
            // The engine reports back through onInitialized(int, String) below.
            mHippyEngine.initEngine(this);
        } catch (Exception e) {
            goBackUrl(1006);
            TLog.e(TAG, "initNBRes fail: " + e);
            if(monitorListener !=null){
                monitorListener.onMonitor(1006, e.toString());
            }
        }
    }


    /**
     * Throws for a non-Activity context because engine setup and back handling cast it. debug is
     * on only if the global debug flag is set and the argument is exactly "1"; for example, "true"
     * gives false.
     */
    public static NBBaseContainer newInstance(Context context, String url, String md5, String webUrl,
            String debug, String moduleName, String params) {


        if(!(context instanceof Activity)){
            throw new  IllegalArgumentException ("Context must be activity.");
        }
        NBBaseContainer scrollView = new NBBaseContainer(context);
        scrollView.downloadUrl = url;
        scrollView.backUrl = webUrl;
        scrollView.md5 = md5;
        scrollView.moduleName = moduleName;
        scrollView.params = params;
        scrollView.debug = GlobalUtil.getInstance().isDebug() && TextUtils.equals("1", debug);
        return scrollView;
    }

    private NBBaseContainer(Context context) {
        super(context);
    }

    protected void initViews() {

    }

    /**
     * Called by NBExceptionHandler. Logs the module id, URL and params, then reports code 1006.
     */
    @Override
    public void exception(String jntInRoom, String s) {
        TLog.e(TAG, "type =  " + jntInRoom + "\nexception = " + s + "\nmoudleId = "
                + configBean.moduleId + "\ndownloadUrl = " + downloadUrl + "\ndata = "
                + params);
        goBackUrl(1006);
    }

    /**
     * Hosts should call this from the Activity's back handling. It returns false when no engine
     * exists, for example after detach.
     */
    public boolean onBackPressed() {
        return mHippyEngine != null && mHippyEngine.onBackPressed(this);
    }

    @Override
    public void handleBackPress() {
        ((Activity)this.getContext()).onBackPressed();
    }


    protected void initData() {
        if(debug){
            configBean = new ConfigBean();
            configBean.moduleId = GlobalUtil.getInstance().defaultModuleID();
            initNBRes(null);
        }else{
            getPageData();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(firstAttach){
            // No download URL but a back URL reports 1001. Initialization still goes on
            // afterwards.
            if (TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(backUrl)) {
                goBackUrl(1001);
            }
            initViews();
            initData();
            firstAttach = false;
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pauses, destroys the module's root view and then the engine. The fields are nulled so
        // that onBackPressed returns false.
        if (mHippyEngine != null) {
            mHippyEngine.onEnginePause();
            mHippyEngine.destroyModule(hippyRootView);
            mHippyEngine.destroyEngine();
            mHippyEngine = null;
            hippyRootView = null;
        }

        // Stops ResManager from calling a view that is already detached.
        ResManager.getInstance().removeListener(this);
    }

    @Override
    public void onInitialized(int status, String statusMsg) {
        try {
            HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
            String compName = configBean.moduleId;
            TLog.d(TAG, "onInitialized： statusCode = " + status
                    + " msg = " + statusMsg + "   configBean.moduleId = " + compName);

            // Status 0 means the engine is ready. Any other status, or an exception, reports 1006.
            if (status == 0) {

                if (TextUtils.isEmpty(compName)) {
                    goBackUrl(1005);
                    return;
                }

                loadParams.context = this.getContext();
                // The module id is trimmed, and an empty id stops with 1005 before this point. The
                // page JS is path plus businessEntry.
                loadParams.componentName = compName.trim();
                loadParams.jsFilePath = configBean.path + configBean.businessEntry;
                if (loadParams.jsParams == null) {
                    loadParams.jsParams = new HippyMap();
                }
                if (!TextUtils.isEmpty(params)) {
                    // params reaches JS under the key "params" only when it is non-empty.
                    loadParams.jsParams.pushString("params", params);
                }
                mHippyEngine.loadModule(loadParams, moduleListener, loadCompleteListener);
            } else {
                goBackUrl(1006);
            }

        } catch (Exception e) {
            goBackUrl(1006);
            hideLoading();
            TLog.e(TAG, moduleName + " onInitialized fail: " + e.toString());
        }

    }

    /**
     * Adds the module's root view to fill this container, hides loading and reports 2000. JS
     * exceptions are reported as 1008, and returning false leaves them unhandled here.
     */
    public HippyEngine.ModuleListener moduleListener = new HippyEngine.ModuleListener() {

        @Override
        public void onInitialized(int status, String s, HippyRootView hippyRootView) {

            if (hippyRootView != null) {
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                NBBaseContainer.this.hippyRootView = hippyRootView;
                NBBaseContainer.this.addView(hippyRootView, params);
            }

            hideLoading();
            TLog.d(TAG, "onModuleInitialized: hippy engine " + "loadModule statusCode code:" + status
                    + ", msg=" + s + " ");
            if (monitorListener != null) {
                monitorListener.onMonitor(2000, s);
            }
        }

        @Override
        public boolean onJsException(HippyJsException e) {
            if (monitorListener != null) {
                monitorListener
                        .onMonitor(1008, e != null ? e.toString() : "");
            }

            return false;
        }
    };


    @Override
    public void onResDownloadFinish(String s, int state, String path) {
        TLog.d(TAG, "onResDownloadFinish: " + s + " " + state + " "
                + getClass().getSimpleName() + "，downloadUrl=" + downloadUrl);
        // Dedup state is updated before the URL check, so callbacks for other URLs change it too.
        // oldPath only takes non-empty paths and never becomes null. A failure with a null path
        // therefore never matches, and is never dropped as a repeat.
        if((oldState == state) && TextUtils.equals(oldPath,path)){
            return;
        }
        oldState = state;
        if (!TextUtils.isEmpty(path)) {
            oldPath = path;
        }

        // ResManager is shared, so callbacks for other URLs are ignored.
        if (!TextUtils.isEmpty(s) && s.equals(downloadUrl)) {
            if (state >= 0) {
                // A config read from a freshly downloaded path gets requireDownload set to false.
                // That stops loadCompleteListener and goBackUrl from downloading again.
                configBean = ResFileManager.getConfig(path);
                if (configBean.errorCode != 0) {
                    goBackUrl(configBean.errorCode);
                    return;
                }
                configBean.path = path;
                configBean.requireDownload = false;
                initNBRes(path);
            } else {
                TLog.e(TAG, "onResDownloadFinish: " + s + " " + state + " "+ "，downloadUrl=" + downloadUrl);
                // State -1 maps to 1004; any other negative state, such as -2, maps to 1007.
                goBackUrl(state == -1 ? 1004 : 1007);
            }
        }
    }

    private void showLoading(){

    }

    private void hideLoading(){

    }

    /**
     * Optional. Every report checks it for null first.
     */
    public void setMonitorListener(HippyMonitorListener monitorListener) {
        this.monitorListener = monitorListener;
    }

    /**
     * Codes reported: 1000 (SDK too new), 1001 (no URL), 1004/1007 (download failed), 1005 (no
     * module id), 1006 (engine or JS error), 1008 (JS exception), 2000 (module ready), 2001 (load
     * complete), plus bundle config error codes.
     */
    public interface HippyMonitorListener{
        void onMonitor(int code, String message);
    }

}
