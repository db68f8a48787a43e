// Stand-in for the Hippy JS engine (an engine no served package gives): it runs no JS; see HippyEngine.
package com.tencent.mtt.hippy.modules;

import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.annotation.HippyMethod;
import com.tencent.mtt.hippy.annotation.HippyNativeModule;
import com.tencent.mtt.hippy.modules.javascriptmodules.HippyJavaScriptModule;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** The native modules of one engine, by their @HippyNativeModule names, and the JS modules native code sends to. */
public class HippyModuleManager {
    private final HippyEngineContext context;
    private final Map<String, HippyNativeModuleBase> nativeModules = new LinkedHashMap<>();
    private final Map<Class<?>, HippyJavaScriptModule> jsModules = new HashMap<>();

    public HippyModuleManager(HippyEngineContext context) {
        this.context = context;
    }

    /** Builds a module class with the engine context and registers it under its JS name. */
    public void addNativeModule(Class<? extends HippyNativeModuleBase> cls) throws Exception {
        HippyNativeModule annotation = cls.getAnnotation(HippyNativeModule.class);
        if (annotation == null) {
            throw new IllegalArgumentException(cls.getName() + " has no @HippyNativeModule");
        }
        nativeModules.put(annotation.name(), cls.getConstructor(HippyEngineContext.class).newInstance(context));
    }

    /** The module of that class which this engine built, or null. */
    public <T extends HippyNativeModuleBase> T getNativeModule(Class<T> cls) {
        for (HippyNativeModuleBase module : nativeModules.values()) {
            if (cls.isInstance(module)) {
                return cls.cast(module);
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends HippyJavaScriptModule> T getJavaScriptModule(Class<T> cls) {
        HippyJavaScriptModule module = jsModules.get(cls);
        if (module == null) {
            try {
                module = cls.getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException(cls.getName(), e);
            }
            jsModules.put(cls, module);
        }
        return (T) module;
    }

    /**
     * A JS call: module and method by their JS names, the JS arguments in order. A Promise parameter is filled by the
     * engine and handed back (null when the method takes none). An exception of the method goes to the engine's
     * exception handler and rejects the promise.
     */
    public Promise callNatives(String moduleName, String methodName, Object... args) {
        HippyNativeModuleBase module = nativeModules.get(moduleName);
        if (module == null) {
            throw new IllegalArgumentException("no native module " + moduleName);
        }
        for (Method method : module.getClass().getMethods()) {
            HippyMethod annotation = method.getAnnotation(HippyMethod.class);
            if (annotation == null || !annotation.name().equals(methodName)) {
                continue;
            }
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            Promise promise = null;
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (types[i] == Promise.class) {
                    promise = new Promise();
                    values[i] = promise;
                } else {
                    values[i] = convert(next < args.length ? args[next] : null, types[i]);
                    next++;
                }
            }
            try {
                method.invoke(module, values);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                Exception error = cause instanceof Exception ? (Exception) cause : new RuntimeException(cause);
                context.getEngine().reportNativeException(error);
                if (promise != null) {
                    promise.reject(String.valueOf(cause));
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return promise;
        }
        throw new IllegalArgumentException("no method " + methodName + " in " + moduleName);
    }

    /** A JS value as the Java parameter type wants it (JS numbers come as any Number; null gives the type's zero). */
    public static Object convert(Object value, Class<?> type) {
        if (type == int.class || type == Integer.class) {
            return value instanceof Number ? ((Number) value).intValue() : 0;
        }
        if (type == long.class || type == Long.class) {
            return value instanceof Number ? ((Number) value).longValue() : 0L;
        }
        if (type == double.class || type == Double.class) {
            return value instanceof Number ? ((Number) value).doubleValue() : 0d;
        }
        if (type == float.class || type == Float.class) {
            return value instanceof Number ? ((Number) value).floatValue() : 0f;
        }
        if (type == boolean.class || type == Boolean.class) {
            return Boolean.TRUE.equals(value);
        }
        if (type == String.class && value != null && !(value instanceof String)) {
            return String.valueOf(value);
        }
        return value;
    }

    public void destroy() {
        for (HippyNativeModuleBase module : nativeModules.values()) {
            module.destroy();
        }
        nativeModules.clear();
    }
}
