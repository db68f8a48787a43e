package com.tencent.grobot.core;

import com.tencent.grobot.image.ImageService;
import com.tencent.grobot.voice.VoiceService;

import java.util.HashMap;
import java.util.Map;

/**
 * The services of a GRobot run (voice, images), by their class's simple name. onDestroy ends the
 * run; the next getInstance starts a fresh one.
 */
public class GRobotManager {
    private static GRobotManager instance;
    private final Map<String, IService> services = new HashMap<>();

    private GRobotManager() {
        register(new VoiceService());
        register(new ImageService());
    }

    public static synchronized GRobotManager getInstance() {
        if (instance == null) {
            instance = new GRobotManager();
        }
        return instance;
    }

    public static synchronized void onDestroy() {
        instance = null;
    }

    private void register(IService service) {
        services.put(service.getClass().getSimpleName(), service);
    }

    public IService getServices(String simpleName) {
        return services.get(simpleName);
    }
}
