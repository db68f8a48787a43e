/*
 * Keeps one process-wide HapticManager that picks which HapticPlayer handles playback, using
 * device support for player types 2 and 1 and the CloudConfig flags. init() must run first: until
 * it assigns currentPlayer, every play and stop call does nothing. Requests flow from playPattern
 * through playFile, which reads the file, into playJson, which clamps the parameters and hands
 * them to currentPlayer. selectPlayer can later switch currentPlayer between the players init
 * created.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public final class HapticManager {
    private HapticPlayer standardPlayer = null;
    private HapticPlayer androidPlayer = null;
    /**
     * The player every play, stop and status call uses; null means playback is off.
     */
    private HapticPlayer currentPlayer = null;
    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built instance.
     */
    private static volatile HapticManager instance = null;

    private HapticManager() {
    }

    public static HapticManager getInstance() {
        if (instance == null) {
            synchronized (HapticManager.class) {
                if (instance == null) {
                    instance = new HapticManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent calls cannot interleave the player assignments. With neither
     * cloud flag set, currentPlayer is not assigned, but the created players remain available to
     * selectPlayer.
     */
    public synchronized void init() {
        if (HapticPlayer.supports(2)) {
            LogUtil.debug("this device support standard haptic player!");
            this.standardPlayer = HapticPlayer.create(AppUtil.getAppContext(), 2);
            this.androidPlayer = HapticPlayer.create(AppUtil.getAppContext(), 1);
            if (CloudConfig.isStandardHapticEnforced()) {
                LogUtil.debug("cloud config enforce using standard haptic player first!");
                this.currentPlayer = this.standardPlayer;
            } else if (CloudConfig.isAndroidHapticEnabled()) {
                LogUtil.debug("cloud config enforce using android haptic player first!");
                this.currentPlayer = this.androidPlayer;
            } else {
                LogUtil.print("haptic feature is not open in cloud config, ple call the team if need!");
            }
        } else {
            LogUtil.debug("this device don't support standard haptic player!");
            // Type 1 is created here without checking supports(1).
            this.androidPlayer = HapticPlayer.create(AppUtil.getAppContext(), 1);
            if (CloudConfig.isAndroidHapticEnabled()) {
                LogUtil.debug("cloud config enable using android haptic player!");
                this.currentPlayer = this.androidPlayer;
            } else {
                LogUtil.print("haptic feature is not open in cloud config, ple call the team if need!");
            }
        }
    }

    /**
     * Expects a JSON object, for example {"path":"a.json","loop":3}, which becomes
     * playFile("a.json", 3, 50, 255). An object with neither "json" nor "path" plays nothing.
     */
    public void playPattern(String pattern) {
        if (this.currentPlayer == null) {
            return;
        }
        // Kept as the log text for any failure that is not a JSON parse error.
        String message = "playPattern: run exception, ple check!";
        try {
            JSONObject patternJson = new JSONObject(pattern);
            int loop = patternJson.optInt("loop", 1);
            int amplitude = patternJson.optInt("amplitude", 255);
            int interval = patternJson.optInt("interval", 50);
            // an inline "json" pattern takes precedence over a "path" to a pattern file
            if (patternJson.has("json")) {
                playJson(patternJson.getString("json"), loop, interval, amplitude);
            } else if (patternJson.has("path")) {
                playFile(patternJson.getString("path"), loop, interval, amplitude);
            }
        } catch (JSONException e) {
            message = "playPattern: value parse to json exception, ple check!";
            LogUtil.error(message, e);
        } catch (Exception e2) {
            LogUtil.error(message, e2);
        }
    }

    /**
     * A standard request falls back to the android player when no standard player exists. If the
     * wanted player is null, currentPlayer is left unchanged. This can enable playback even when
     * init assigned no player.
     */
    public void selectPlayer(boolean useAndroid) {
        HapticPlayer player;
        if (useAndroid) {
            player = this.androidPlayer;
            if (player == null) {
                LogUtil.debug("android haptic player is null! maybe cloud config is not open!");
                return;
            }
        } else {
            HapticPlayer standard = this.standardPlayer;
            if (standard == null) {
                player = this.androidPlayer;
                if (player == null) {
                    return;
                }
            } else {
                player = standard;
            }
        }
        this.currentPlayer = player;
    }

    public void playFileWithDefaults(String path) {
        playFile(path, 1, 50, 255);
    }

    public void playFile(String path, int loop, int interval, int amplitude) {
        if (this.currentPlayer == null) {
            return;
        }
        try {
            // File read failures and player exceptions are both logged here rather than thrown.
            playJson(FileUtil.readFile(path), loop, interval, amplitude);
        } catch (Exception e) {
            LogUtil.error("HapticPlay: play file exception, ple check!", e);
        }
    }

    /**
     * Clamps the values before playing: loop to at least 1, interval to at least 50, and any
     * amplitude outside 1..255 to 255. For example, (0, 20, 300) becomes (1, 50, 255).
     */
    public void playJson(String json, int loop, int interval, int amplitude) {
        if (loop < 1) {
            loop = 1;
        }
        if (interval < 50) {
            interval = 50;
        }
        if (amplitude <= 0 || amplitude > 255) {
            amplitude = 255;
        }
        // Reads the field once so the null check and the call use the same player.
        HapticPlayer player = this.currentPlayer;
        if (player != null) {
            player.play(json, loop, interval, amplitude);
        }
    }

    public void playJsonWithDefaults(String json) {
        playJson(json, 1, 50, 255);
    }

    public void stop() {
        HapticPlayer player = this.currentPlayer;
        if (player != null) {
            player.stop();
        }
    }

    // 1: standard player supported, 3: only android player supported, 0: none
    public int getSupportedType() {
        // Asks the device on every call, independent of what init chose.
        if (HapticPlayer.supports(2)) {
            return 1;
        }
        return HapticPlayer.supports(1) ? 3 : 0;
    }

    // 1: standard player enforced, 3: android player enabled, -1: android enabled but unsupported, 0: off
    public int getEnforcedType() {
        // An enforced standard player that the device does not support falls through to the
        // android check.
        if (CloudConfig.isStandardHapticEnforced() && HapticPlayer.supports(2)) {
            return 1;
        }
        if (CloudConfig.isAndroidHapticEnabled()) {
            return HapticPlayer.supports(1) ? 3 : -1;
        }
        return 0;
    }

    // 1: current player ready, -1: not ready, 0: no player selected
    public int getPlayStatus() {
        HapticPlayer player = this.currentPlayer;
        if (player != null) {
            return player.isReady() ? 1 : -1;
        }
        return 0;
    }
}
