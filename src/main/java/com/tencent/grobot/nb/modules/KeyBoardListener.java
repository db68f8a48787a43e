package com.tencent.grobot.nb.modules;

/**
 * Told when the soft keyboard shows or hides; type 0 shown/hidden, 1 hidden after a resize;
 * height in dp.
 */
public interface KeyBoardListener {
    void onKeyBoardEvent(boolean showed, int type, int height);
}
