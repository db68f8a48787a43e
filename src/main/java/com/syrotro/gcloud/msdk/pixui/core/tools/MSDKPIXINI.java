package com.syrotro.gcloud.msdk.pixui.core.tools;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * The host game's INI settings of the part: the raw resource "msdkpix" (res/raw/msdkpix.ini, which the game's own
 * file overrides), lines "key=value"; "[section]" lines and ";" or "#" comments are skipped. Read by init
 * (MSDKTDMNativeProxy.initialize calls it).
 */
public final class MSDKPIXINI {
    private static volatile int gameId = -1;

    private MSDKPIXINI() {
    }

    public static void init(Context context) {
        int id = context.getResources().getIdentifier("msdkpix", "raw", context.getPackageName());
        if (id == 0) {
            MSDKLog.w("", "no msdkpix.ini");
            return;
        }
        try (InputStream in = context.getResources().openRawResource(id);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int eq = line.indexOf('=');
                if (eq > 0 && "GameID".equals(line.substring(0, eq).trim())) {
                    gameId = Integer.parseInt(line.substring(eq + 1).trim());
                }
            }
        } catch (IOException | NumberFormatException e) {
            MSDKLog.e("", "msdkpix.ini: " + e.getMessage());
        }
    }

    /** The game id, -1 when the INI names none. */
    public static int getGameID() {
        return gameId;
    }
}
