package com.belmeno.mgpa.gradish;

/**
 * Scene values the game sends under DataType.SCENE.
 */
public enum GameStage {
    START("0"),
    MAIN_UI("1"),
    SCENE_LOAD("2"),
    PLAYING("3");

    private final String value;

    GameStage(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
