/*
 * Maps engine labels to constants. fromLabel needs an exact, case-sensitive match; an unknown or
 * null label gives UNKNOWN, because equals(null) is false.
 */
package com.belmeno.mgpa.gradish;

public enum GameEngine {
    UNKNOWN("Unknown"),
    ANDROID("Android"),
    UNITY("Unity"),
    UNREAL("UE"),
    COCOS("Cocos"),
    UFO("UFO");

    String label;

    GameEngine(String label) {
        this.label = label;
    }

    public static GameEngine fromLabel(String label) {
        for (GameEngine candidate : values()) {
            if (candidate.label.equals(label)) {
                return candidate;
            }
        }
        return UNKNOWN;
    }

    public String getLabel() {
        return label;
    }

}
