/*
 * Origins of dispatched messages; the game callback receives each constant's name.
 */
package com.belmeno.mgpa.gradish;

public enum MessageSource {
    RECODE_SCREEN_JSON,
    VENDOR,
    PRE_DOWNLOAD_SERVICE
}
