// Stand-in for the Hippy JS engine, which no served package gives (the real one is an AAR with a native JS runtime).
// It runs no JS. It does the part of the engine that the project's code relies on: init answers the listener once
// the core JS is there; loadModule gives a HippyRootView and calls the module and load-complete listeners; the
// native modules and view controllers of the providers are built, and a JS call by module and method name, a prop
// by name or a view function reaches them; events sent to JS are kept by the EventDispatcher; the back key goes
// to the page first.
package com.tencent.mtt.hippy;

import android.content.Context;
import android.view.View;

import com.tencent.mtt.hippy.adapter.exception.HippyExceptionHandlerAdapter;
import com.tencent.mtt.hippy.adapter.image.HippyImageLoader;
import com.tencent.mtt.hippy.adapter.monitor.HippyEngineMonitorEvent;
import com.tencent.mtt.hippy.annotation.HippyController;
import com.tencent.mtt.hippy.common.HippyArray;
import com.tencent.mtt.hippy.common.HippyJsException;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.modules.Promise;
import com.tencent.mtt.hippy.modules.javascriptmodules.EventDispatcher;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;
import com.tencent.mtt.hippy.uimanager.HippyViewController;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class HippyEngine {
    public static final int STATUS_OK = 0;
    public static final int STATUS_ERROR = -1;

    public interface EngineListener {
        void onInitialized(int status, String msg);
    }

    public interface BackPressHandler {
        void handleBackPress();
    }

    public interface ModuleListener {
        void onInitialized(int status, String msg, HippyRootView rootView);

        boolean onJsException(HippyJsException exception);
    }

    public static class EngineInitParams {
        public Context context;
        public HippyImageLoader imageLoader;
        public boolean debugMode;
        public boolean enableLog;
        public String coreJSAssetsPath;
        public String coreJSFilePath;
        public HippyExceptionHandlerAdapter exceptionHandler;
        public List<HippyAPIProvider> providers;
    }

    public static class ModuleLoadParams {
        public Context context;
        public String componentName;
        public String jsFilePath;
        public HippyMap jsParams;
    }

    private static final Map<View, HippyEngine> VIEW_OWNERS = Collections.synchronizedMap(new WeakHashMap<>());

    private final EngineInitParams params;
    private final HippyEngineContext engineContext;
    @SuppressWarnings("rawtypes")
    private final Map<String, HippyViewController> controllers = new HashMap<>();
    private ModuleListener moduleListener;
    private BackPressHandler backPressHandler;
    private boolean backPressListened;
    private boolean inDefaultBackPress;
    private boolean initialized;

    protected HippyEngine(EngineInitParams params) {
        this.params = params;
        this.engineContext = new HippyEngineContext(this);
    }

    public static HippyEngine create(EngineInitParams params) {
        if (params == null || params.context == null) {
            throw new IllegalArgumentException("EngineInitParams with a context are needed");
        }
        return new HippyEngine(params);
    }

    /** The engine that made a view (root views and views of its controllers), or null. */
    public static HippyEngine ownerOf(View view) {
        return VIEW_OWNERS.get(view);
    }

    public HippyEngineContext getEngineContext() {
        return engineContext;
    }

    /** Outside debug mode the core JS must be there (a file, else an asset); then the providers' modules and controllers are built. */
    public void initEngine(EngineListener listener) {
        if (!params.debugMode && !readable(params.coreJSFilePath, params.coreJSAssetsPath)) {
            listener.onInitialized(STATUS_ERROR, "core js not found: " + params.coreJSFilePath + " / " + params.coreJSAssetsPath);
            return;
        }
        try {
            if (params.providers != null) {
                for (HippyAPIProvider provider : params.providers) {
                    for (Class<? extends HippyNativeModuleBase> module : provider.getNativeModules()) {
                        engineContext.getModuleManager().addNativeModule(module);
                    }
                    for (@SuppressWarnings("rawtypes") Class<? extends HippyViewController> controller : provider.getControllers()) {
                        controllers.put(controller.getAnnotation(HippyController.class).name(),
                                controller.getDeclaredConstructor().newInstance());
                    }
                }
            }
        } catch (Exception e) {
            reportNativeException(e);
            listener.onInitialized(STATUS_ERROR, e.toString());
            return;
        }
        initialized = true;
        listener.onInitialized(STATUS_OK, "engine initialized");
    }

    /** Outside debug mode the module's JS file must be there; then a root view for the component is handed out. */
    public HippyRootView loadModule(ModuleLoadParams load, ModuleListener listener,
                                    HippyRootView.OnLoadCompleteListener loadCompleteListener) {
        long start = System.currentTimeMillis();
        if (!initialized) {
            listener.onInitialized(STATUS_ERROR, "engine not initialized", null);
            return null;
        }
        if (!params.debugMode && !readable(load.jsFilePath, null)) {
            listener.onInitialized(STATUS_ERROR, "module js not found: " + load.jsFilePath, null);
            return null;
        }
        moduleListener = listener;
        HippyRootView root = new HippyRootView(load.context, load.componentName, load.jsParams);
        VIEW_OWNERS.put(root, this);
        listener.onInitialized(STATUS_OK, "module loaded: " + load.componentName, root);
        if (loadCompleteListener != null) {
            long end = System.currentTimeMillis();
            List<HippyEngineMonitorEvent> events = new ArrayList<>();
            events.add(new HippyEngineMonitorEvent("loadModule", start, end));
            loadCompleteListener.onLoadComplete((int) (end - start), events);
        }
        return root;
    }

    /** JS calls a native module method (see HippyModuleManager.callNatives). */
    public Promise callNativeModule(String moduleName, String methodName, Object... args) {
        return engineContext.getModuleManager().callNatives(moduleName, methodName, args);
    }

    /** JS renders a component of a registered controller. */
    @SuppressWarnings("unchecked")
    public View createView(String componentName, Context context) {
        HippyViewController<?> controller = controllers.get(componentName);
        if (controller == null) {
            throw new IllegalArgumentException("no controller " + componentName);
        }
        View view = controller.createView(context);
        VIEW_OWNERS.put(view, this);
        return view;
    }

    public void setProp(String componentName, View view, String prop, Object value) {
        controllers.get(componentName).setProp(view, prop, value);
    }

    @SuppressWarnings("unchecked")
    public void callUIFunction(String componentName, View view, String functionName, HippyArray args) {
        controllers.get(componentName).dispatchFunction(view, functionName, args);
    }

    /** A JS error of the loaded page: the module listener and the exception handler are told. */
    public void reportJsException(HippyJsException exception) {
        if (moduleListener != null) {
            moduleListener.onJsException(exception);
        }
        if (params.exceptionHandler != null) {
            params.exceptionHandler.handleJsException(exception);
        }
    }

    public void reportNativeException(Exception exception) {
        if (params.exceptionHandler != null) {
            params.exceptionHandler.handleNativeException(exception, true);
        }
    }

    /**
     * The back key goes to the page as "hardwareBackPress"; it is the page's when the page listens for it (true),
     * else the caller's default applies (false). Inside the default handler it is always the caller's.
     */
    public boolean onBackPressed(BackPressHandler handler) {
        if (inDefaultBackPress) {
            return false;
        }
        backPressHandler = handler;
        engineContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("hardwareBackPress", null);
        return backPressListened;
    }

    /** The page starts or stops listening for the back key. */
    public void setBackPressListened(boolean listened) {
        backPressListened = listened;
    }

    /** The page hands a back press it got back to the native default. */
    public void invokeDefaultBackPressHandler() {
        if (backPressHandler != null) {
            inDefaultBackPress = true;
            try {
                backPressHandler.handleBackPress();
            } finally {
                inDefaultBackPress = false;
            }
        }
    }

    public void onEnginePause() {
        engineContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("onPause", null);
    }

    public void onEngineResume() {
        engineContext.getModuleManager().getJavaScriptModule(EventDispatcher.class).receiveNativeEvent("onResume", null);
    }

    public void destroyModule(HippyRootView root) {
        if (root != null) {
            VIEW_OWNERS.remove(root);
            root.removeAllViews();
        }
    }

    public void destroyEngine() {
        initialized = false;
        engineContext.getModuleManager().destroy();
        controllers.clear();
    }

    public boolean isInitialized() {
        return initialized;
    }

    private boolean readable(String filePath, String assetPath) {
        if (filePath != null && new File(filePath).isFile()) {
            return true;
        }
        if (assetPath != null) {
            try (InputStream in = params.context.getAssets().open(assetPath)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }
        return false;
    }
}
