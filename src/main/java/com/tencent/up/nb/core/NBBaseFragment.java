/*
 * A Fragment that runs the same Hippy bundle flow. Its settings travel in the arguments Bundle and
 * are read in onAttach. onCreateView builds a RelativeLayout root and starts the bundle lookup.
 * From the config it gets, initNBRes creates a HippyEngine, whose readiness triggers the module
 * load into that root. The engine is paused in onStop, resumed in onStart and destroyed in
 * onDestroy. There is no monitor, so goBackUrl only logs and may request a download.
 */
package com.tencent.up.nb.core;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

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

public class NBBaseFragment extends Fragment implements IResDealResultListener, HippyEngine.EngineListener,
    HippyEngine.BackPressHandler, NBExceptionHandler.NBExceptionListener {

  private static final String TAG = "NBBaseFragment";

  /**
   * Shared by every step and replaced when a bundle config is found or downloaded.
   */
  private ConfigBean configBean = new ConfigBean();
  public HippyEngine mHippyEngine;
  public HippyRootView hippyRootView;
  private String params;

  /**
   * Set in onAttach. The root view, engine context, module context and back handling all depend on
   * it, so those steps must run after attach.
   */
  protected Activity mContext;

  public NBCoreListener coreListener = null;

  private String md5;
  private String downloadUrl;
  public String backUrl;
  public String moduleName;

  protected ViewGroup mRootView;
  protected boolean debug;

  /**
   * After the first render, a cached bundle marked requireDownload starts a background download,
   * and coreListener is told of success.
   */
  private HippyRootView.OnLoadCompleteListener loadCompleteListener = new HippyRootView.OnLoadCompleteListener() {
    @Override
    public void onLoadComplete(int onLoadCompleteTime,
        List<HippyEngineMonitorEvent> hippyEngineMonitorEvents) {
      TLog.d(TAG, "onHippyRootViewLoadComplete: hippy engine "
          + " HippyRootView onLoadComplete=timeused=" + onLoadCompleteTime);
      if (configBean.requireDownload) {
        ResManager.getInstance().downloadJsBundle(downloadUrl, md5, moduleName, false);
      }

      if (coreListener != null) {
        coreListener.afterLoaded(true, NBBaseFragment.this);
      }
    }
  };

  /**
   * oldState and oldPath hold the last download callback for dropping exact repeats.
   */
  private int oldState;
  private String oldPath = "";

  /**
   * Public and overridable. Produces the full-size container that the module view is added into.
   */
  public ViewGroup generateRootView() {
    RelativeLayout mRootView = new RelativeLayout(mContext);
    mRootView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT));
    return mRootView;
  }

  /**
   * Uses ResManager's config at once when it has a path. Otherwise this fragment waits for
   * onResDownloadFinish.
   */
  private void getPageData() {
    showLoading();
    ConfigBean lastConfigBean = ResManager.getInstance()
        .checkAndDownloadRes(downloadUrl, md5, moduleName, !GlobalUtil.getInstance().isDebug(), true);

    if ((lastConfigBean != null) && (!TextUtils.isEmpty(lastConfigBean.path))) {
      configBean = lastConfigBean;
      initNBRes(lastConfigBean.path);
    } else {
      ResManager.getInstance().addListener(this);
    }
  }


  /**
   * In debug it does nothing. Otherwise it may request a bundle download and logs the code;
   * backUrl is not used.
   */
  private void goBackUrl(int errorCode) {
    if (debug) {
      return;
    }
    if (configBean.requireDownload) {
      ResManager.getInstance().downloadJsBundle(downloadUrl, md5, moduleName, false);
    }
    TLog.e(TAG, "goBackUrl: errorCode =  " + errorCode);
  }


  /**
   * Outside debug, a bundle with miniSdkVersion above 1 stops with 1000. A core JS file missing
   * under path (including the debug path "null") falls back to assets.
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
      initParams.context = mContext.getApplication();
      initParams.imageLoader = new DrawableTarget();
      initParams.debugMode = debug;
      initParams.enableLog = true;

      File coreJSFile = new File(path + configBean.baseEntry);

      if (!coreJSFile.exists()) {
        initParams.coreJSAssetsPath = configBean.baseEntry;
        TLog.d(TAG, "coreJSAssetsPath");
      } else {
        initParams.coreJSFilePath = coreJSFile.getPath();
        TLog.d(TAG, "coreJSFilePath");
      }
      initParams.exceptionHandler = new NBExceptionHandler(this);

      List<HippyAPIProvider> providers = new ArrayList<>();
      providers.add(new ExtendPackages());
      providers.addAll(GlobalUtil.getInstance().getHippyPackages());
      initParams.providers = providers;


      // Destroys any earlier engine and module before building the new one. This covers
      // onCreateView running again, or a second download callback with a new path.
      if (mHippyEngine != null) {
        mHippyEngine.destroyModule(hippyRootView);
        mHippyEngine.destroyEngine();
        hippyRootView = null;
      }
      mHippyEngine = HippyEngine.create(initParams);
      mHippyEngine.initEngine(this);
    } catch (Exception e) {
      goBackUrl(1006);
      TLog.e(TAG, "initNBRes fail: " + e);
    }
  }


  /**
   * Values go into arguments, so they can be read back again in onAttach when the fragment is
   * recreated.
   */
  public static NBBaseFragment newInstance(String url, String md5, String webUrl, String debug,
      String moduleName, String params) {

    Bundle args = new Bundle();
    args.putString("url", url);
    args.putString("md5", md5);
    args.putString("webUrl", webUrl);
    args.putBoolean("isTab", false);
    args.putString("debug", debug);
    args.putString("moduleName", moduleName);
    args.putString("params", params);
    NBBaseFragment scrollView = new NBBaseFragment();
    scrollView.setArguments(args);
    return scrollView;
  }

  @Override
  public void exception(String jntInRoom, String s) {
    TLog.e(TAG, "type =  " + jntInRoom + "\nexception = " + s + "\nmoudleId = "
        + configBean.moduleId + "\ndownloadUrl = " + downloadUrl + "\ndata = "
        + params);
    goBackUrl(1006);
  }

  /**
   * The host must forward back presses here. It returns false before the engine exists or after
   * onDestroy.
   */
  public boolean onBackPressed() {
    return mHippyEngine != null && mHippyEngine.onBackPressed(this);
  }

  @Override
  public void handleBackPress() {
    // Reached when JS does not take the back press.
    mContext.onBackPressed();
  }

  protected void initViews() {
  }

  protected void initData() {
    // Debug uses the default module id and no download lookup.
    if (debug) {
      configBean = new ConfigBean();
      configBean.moduleId = GlobalUtil.getInstance().defaultModuleID();
      initNBRes(null);
    } else {
      getPageData();
    }
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    this.mContext = activity;
    Bundle data = getArguments();
    if (data != null) {
      downloadUrl = data.getString("url");
      backUrl = data.getString("webUrl");
      md5 = data.getString("md5");
      moduleName = data.getString("moduleName");
      params = data.getString("params");
      // debug needs the global debug flag and the argument to be exactly "1".
      debug = GlobalUtil.getInstance().isDebug() && TextUtils.equals("1", data.getString("debug"));
    }

    // Reports 1001 without stopping; onCreateView still loads.
    if (TextUtils.isEmpty(downloadUrl) && !TextUtils.isEmpty(backUrl)) {
      goBackUrl(1001);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Each call rebuilds the root and reloads. For example, after returning from the back stack a
    // fresh engine replaces the old one in initNBRes.
    mRootView = generateRootView();
    initViews();
    initData();

    return mRootView;
  }


  @Override
  public void onDestroy() {
    // The engine is destroyed before super.onDestroy(), and the ResManager listener is removed so
    // no callback reaches a destroyed fragment.
    if (mHippyEngine != null) {
      mHippyEngine.destroyModule(hippyRootView);
      mHippyEngine.destroyEngine();
      mHippyEngine = null;
      hippyRootView = null;
    }

    ResManager.getInstance().removeListener(this);
    super.onDestroy();

  }

  @Override
  public void onInitialized(int status, String statusMsg) {
    try {
      HippyEngine.ModuleLoadParams loadParams = new HippyEngine.ModuleLoadParams();
      String compName = configBean.moduleId;
      TLog.d(TAG, "onInitialized： statusCode = " + status
          + " msg = " + statusMsg + "   configBean.moduleId = " + compName);

      // Status 0 loads the module named by the trimmed moduleId. An empty id gives 1005, and any
      // other status gives 1006.
      if (status == 0) {

        if (TextUtils.isEmpty(compName)) {
          goBackUrl(1005);
          return;
        }

        loadParams.context = mContext;
        loadParams.componentName = compName.trim();
        // Page JS is path plus businessEntry; params is added under "params" only when non-empty.
        loadParams.jsFilePath = configBean.path + configBean.businessEntry;
        if (loadParams.jsParams == null) {
          loadParams.jsParams = new HippyMap();
        }
        if (!TextUtils.isEmpty(params)) {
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

  public HippyEngine.ModuleListener moduleListener = new HippyEngine.ModuleListener() {

    @Override
    public void onInitialized(int status, String s, HippyRootView hippyRootView) {

      // A null root view means nothing is added, but loading is still hidden.
      if (hippyRootView != null) {
        NBBaseFragment.this.hippyRootView = hippyRootView;
        mRootView.addView(hippyRootView);
      }

      hideLoading();
      TLog.d(TAG, "onModuleInitialized: hippy engine " + "loadModule statusCode code:" + status
          + ", msg=" + s + " ");
    }

    @Override
    public boolean onJsException(HippyJsException e) {
      // JS exceptions are not handled or reported here.
      return false;
    }
  };


  @Override
  public void onResDownloadFinish(String s, int state, String path) {
    TLog.d(TAG, "onResDownloadFinish: " + s + " " + state + " "
        + getClass().getSimpleName() + "，downloadUrl=" + downloadUrl);
    // The dedup check runs before the URL check. oldPath ignores empty paths, so failures with a
    // null path are never treated as repeats.
    if ((oldState == state) && TextUtils.equals(oldPath, path)) {
      return;
    }
    oldState = state;
    if (!TextUtils.isEmpty(path)) {
      oldPath = path;
    }

    if (!TextUtils.isEmpty(s) && s.equals(downloadUrl)) {
      // On success the downloaded config becomes current with requireDownload off. -1 maps to
      // 1004, and other negative states map to 1007.
      if (state >= 0) {
        configBean = ResFileManager.getConfig(path);
        if (configBean.errorCode != 0) {
          goBackUrl(configBean.errorCode);
          return;
        }
        configBean.path = path;
        configBean.requireDownload = false;
        initNBRes(path);
      } else {
        TLog.e(TAG, "onResDownloadFinish: " + s + " " + state + " " + "，downloadUrl="
            + downloadUrl);
        goBackUrl(state == -1 ? 1004 : 1007);
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Resumes the engine paused in onStop. Before the first init the engine is null, so nothing
    // happens.
    if (mHippyEngine != null) {
      mHippyEngine.onEngineResume();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    // The engine is paused on every stop and resumed on start; it is destroyed in onDestroy or
    // when initNBRes replaces it.
    if (mHippyEngine != null) {
      mHippyEngine.onEnginePause();
    }
  }


  private void showLoading() {

  }

  private void hideLoading() {

  }


}
