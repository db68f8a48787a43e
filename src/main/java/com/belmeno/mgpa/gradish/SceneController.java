package com.belmeno.mgpa.gradish;

/**
 * The cloud-named battle scene prepares the router acceleration and detects the router on the
 * worker thread; the game (lobby) scene pauses the router session.
 */
public final class SceneController {
    private static final SceneController INSTANCE = new SceneController();

    public static SceneController getInstance() {
        return INSTANCE;
    }

    public void onBattleScene() {
        if (!ChannelFlags.Switches.routerEnabled) {
            return;
        }
        MessageDispatcher2.getInstance().post(new Runnable() {
            @Override
            public void run() {
                RouterAccelerator.prepare();
                RouterAccelerator.detectAndConnect();
            }
        });
    }

    public void onGameScene() {
        RouterAccelerator.notifyRouterPause();
    }
}
