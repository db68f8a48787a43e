package com.belmeno.mgpa.vendor;

/**
 * Game data keys, numbered as the game sends them.
 */
public enum GameKey {
    SCENE(1),
    FPS(2),
    CPU_LEVEL(3),
    GPU_LEVEL(4);

    private final int key;

    GameKey(int key) {
        this.key = key;
    }

    public int getKey() {
        return key;
    }
}
