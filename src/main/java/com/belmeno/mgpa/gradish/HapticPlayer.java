/*
 * Puts the two haptic back ends behind one player. A player is bound to a type when it is created;
 * for type 2, isReady, play and stop all go to VendorHapticEngine, and otherwise the vibrator
 * service from the given context is used. play turns a JSON pattern into one Android waveform that
 * covers every loop, so a single vibrate call plays the whole sequence and stop cancels it.
 */
package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays a haptic pattern. Type 1 is Android's vibrator; type 2 is the phone maker's haptic
 * engine (VendorHapticEngine).
 * Pattern JSON: {"timings":[off, on, off, on, ...] (ms), "amplitudes":[0..255, ...] (optional)}.
 */
public class HapticPlayer {
    public static final int TYPE_ANDROID = 1;
    public static final int TYPE_STANDARD = 2;

    private final int type;
    private final Vibrator vibrator;

    private HapticPlayer(Context context, int type) {
        this.type = type;
        // A null context leaves vibrator null, so for non-standard types play and stop do nothing
        // and isReady is false.
        this.vibrator = context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * A static check that works before a player exists; any type other than 1 or 2 is unsupported.
     */
    public static boolean supports(int type) {
        if (type == TYPE_STANDARD) {
            return VendorHapticEngine.isSupported();
        }
        if (type == TYPE_ANDROID) {
            Context context = AppUtil.getAppContext();
            Vibrator v = context == null ? null : (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            return v != null && v.hasVibrator();
        }
        return false;
    }

    public static HapticPlayer create(Context context, int type) {
        return new HapticPlayer(context, type);
    }

    public boolean isReady() {
        // Any type other than 2, including unknown ones, is treated here as the Android vibrator.
        return type == TYPE_STANDARD ? VendorHapticEngine.isSupported() : vibrator != null && vibrator.hasVibrator();
    }

    /**
     * The pattern is played loop times with interval ms between rounds; amplitudes are scaled by
     * amplitude/255 (a pattern without amplitudes plays at amplitude).
     */
    public void play(String json, int loop, int interval, int amplitude) {
        if (type == TYPE_STANDARD) {
            VendorHapticEngine.play(json, loop, interval, amplitude);
            return;
        }
        if (vibrator == null) {
            return;
        }
        try {
            JSONObject pattern = new JSONObject(json);
            JSONArray timings = pattern.getJSONArray("timings");
            JSONArray amplitudes = pattern.optJSONArray("amplitudes");
            ArrayList<Long> t = new ArrayList<>();
            ArrayList<Integer> a = new ArrayList<>();
            for (int round = 0; round < loop; round++) {
                // An off segment of interval ms goes between rounds; timings [0,100] with loop 2
                // and interval 50 give [0,100,50,0,100].
                if (round > 0) {
                    t.add((long) interval);
                    a.add(0);
                }
                for (int i = 0; i < timings.length(); i++) {
                    t.add(timings.getLong(i));
                    // Without amplitudes, odd indices (on segments) default to 255 and even ones
                    // to 0; an entry missing from a given amplitudes array reads as 0.
                    int level = amplitudes == null ? (i % 2 == 1 ? 255 : 0) : amplitudes.optInt(i, 0);
                    // Scaled by amplitude/255 with integer division and capped at 255; level 200
                    // with amplitude 128 gives 25600/255 = 100.
                    a.add(Math.min(255, level * amplitude / 255));
                }
            }
            long[] timingArray = new long[t.size()];
            int[] amplitudeArray = new int[a.size()];
            for (int i = 0; i < timingArray.length; i++) {
                timingArray[i] = t.get(i);
                amplitudeArray[i] = a.get(i);
            }
            // Repeat index -1 plays the waveform once, because looping is already unrolled above.
            vibrator.vibrate(VibrationEffect.createWaveform(timingArray, amplitudeArray, -1));
        } catch (Exception e) {
            // Bad JSON, a missing timings array or a waveform the platform rejects is logged, and
            // nothing plays.
            LogUtil.error("haptic pattern is not valid", e);
        }
    }

    public void stop() {
        if (type == TYPE_STANDARD) {
            VendorHapticEngine.stop();
        } else if (vibrator != null) {
            vibrator.cancel();
        }
    }
}
