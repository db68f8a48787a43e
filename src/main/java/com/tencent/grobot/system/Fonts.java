/*
 * Keeps a process-wide cache of Typefaces by name, filled from font files in the app's inner files
 * directory. LoadExtraFonts reloads every name recorded in the preferences. findAndDownloadFont
 * tries the cache or the recorded path first; otherwise it downloads to a temporary file, renames
 * it and records the name and path, so later calls and later starts find the font.
 */
package com.tencent.grobot.system;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.tencent.grobot.common.Const;
import com.tencent.up.nb.core.utils.TLog;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pages' extra fonts: each downloaded once to files/grobot/font/<name>, remembered in the
 * preferences "settings_grobot" (the name set and the path of each) and loaded as a Typeface
 * that get(name) hands out.
 */
public class Fonts {
    private static final String TAG = "Fonts";
    /**
     * This map is filled from download callbacks as well as from callers, hence the concurrent
     * map; get returns null for a font not loaded yet.
     */
    private static final Map<String, Typeface> LOADED = new ConcurrentHashMap<>();

    private Fonts() {
    }

    /** Loads every font downloaded before. */
    public static void LoadExtraFonts(Context context) {
        SharedPreferences sp = prefs(context);
        for (String name : sp.getStringSet(Const.SP_ARGS_FONT_SET, new HashSet<String>())) {
            // A name without a stored path gets "", which load rejects.
            load(name, sp.getString(Const.SP_ARGS_FONT + name, ""));
        }
    }

    public static Typeface get(String name) {
        return LOADED.get(name);
    }

    /**
     * True when the font is already on the device (and loaded); otherwise its download starts
     * and false is returned.
     */
    public static boolean findAndDownloadFont(final Context context, final String name, String url) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            return false;
        }
        final SharedPreferences sp = prefs(context);
        // load answers true at once for a cached name, so a font already loaded never starts a
        // second download.
        if (load(name, sp.getString(Const.SP_ARGS_FONT + name, ""))) {
            return true;
        }
        String dir = Files.getInnerFilesDir(Const.DIR_DATA + File.separator + Const.DIR_FONT);
        if (dir == null) {
            return false;
        }
        final File target = new File(dir, name);
        // The download is written under a ".temp" name and renamed only after it succeeds, so a
        // broken download never sits at the path load reads.
        HTTPS.download(url, target.getPath() + ".temp", new HTTPS.Listener() {
            @Override
            public void onHttpResponse(int code, String path) {
                if (code == 0 && new File(path).renameTo(target) && load(name, target.getPath())) {
                    // The set from getStringSet is copied before adding to it, because
                    // SharedPreferences must not have its returned set changed.
                    Set<String> names = new HashSet<>(sp.getStringSet(Const.SP_ARGS_FONT_SET, new HashSet<String>()));
                    names.add(name);
                    sp.edit().putStringSet(Const.SP_ARGS_FONT_SET, names)
                            .putString(Const.SP_ARGS_FONT + name, target.getPath()).apply();
                } else {
                    TLog.d(TAG, "font download failed, name=" + name + ", code=" + code);
                }
            }
        });
        // This returns false while the download runs; the caller has to ask again later to get
        // true.
        return false;
    }

    private static boolean load(String name, String path) {
        if (LOADED.containsKey(name)) {
            return true;
        }
        // A stored path whose file is gone counts as not downloaded, so findAndDownloadFont
        // fetches the font again.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            return false;
        }
        try {
            LOADED.put(name, Typeface.createFromFile(path));
            return true;
        } catch (RuntimeException e) {
            TLog.d(TAG, "font unreadable, name=" + name + ", ex=" + e);
            return false;
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(Const.SP_SDK, Context.MODE_PRIVATE);
    }
}
