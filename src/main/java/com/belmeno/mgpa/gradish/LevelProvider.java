package com.belmeno.mgpa.gradish;

/**
 * DataDealer's name for the command id of a level event (see CommandIdHolder).
 */
public final class LevelProvider {
    public static int getLevel() {
        return CommandIdHolder.get();
    }
}
