/*
 * Logs the APK path and id, then hands reading the channel string to ApkChannelReader.
 */
package com.belmeno.mgpa.gradish;

import java.io.File;

public class ApkChannelInfoReader {

    public static String readChannelInfoFromApk(File file, int id) {
        SdkLogger.log("try to read channel info from apk : " + file.getAbsolutePath() + " , id: " + id);
        return ApkChannelReader.readChannel(file, id);
    }
}
