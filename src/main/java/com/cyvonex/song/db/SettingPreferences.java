package com.cyvonex.song.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Accessors for the "Setting" shared preferences.
 */
public class SettingPreferences {

    /**
     * Gets .
     *
     * @param context the context
     * @return the preferences
     */
    public static SharedPreferences getPreferences(Context context) {
        // Every accessor uses the private preferences file "Setting". The key strings below must
        // match the ones already stored, or saved values will read back as defaults.
        return context.getSharedPreferences("Setting", Context.MODE_PRIVATE);
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the version
     */
    public static int getVersion(Context context) {
        // Returns 0 when no version has been saved yet.
        return getPreferences(context).getInt("version", 0);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param version the version
     */
    public static void setVersion(Context context, int version) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("version", version);
        // apply() updates the in-memory values at once and writes to disk in the background. A
        // read right after sees the new value, but it can be lost if the process dies before the
        // write.
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the audio play mode
     */
    public static int getAudioPlayMode(Context context) {
        return getPreferences(context).getInt("audioPlayMode", 0);
    }

    /**
     * Sets .
     *
     * @param context       the context
     * @param audioPlayMode the audio play mode
     */
    public static void setAudioPlayMode(Context context, int audioPlayMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("audioPlayMode", audioPlayMode);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the video play mode
     */
    public static int getVideoPlayMode(Context context) {
        return getPreferences(context).getInt("videoPlayMode", 0);
    }

    /**
     * Sets .
     *
     * @param context       the context
     * @param videoPlayMode the video play mode
     */
    public static void setVideoPlayMode(Context context, int videoPlayMode) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("videoPlayMode", videoPlayMode);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the video full screen first open
     */
    public static boolean getVideoFullScreenFirstOpen(Context context) {
        // Defaults to true when the key has never been written, so a fresh install reports a first
        // open.
        return getPreferences(context).getBoolean("videoFullScreenFirstOpen", true);
    }

    /**
     * Sets .
     *
     * @param context                the context
     * @param videoFullScreenFirstOpen the video full screen first open
     */
    public static void setVideoFullScreenFirstOpen(Context context, boolean videoFullScreenFirstOpen) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("videoFullScreenFirstOpen", videoFullScreenFirstOpen);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the ad info
     */
    public static String getAdInfo(Context context) {
        // Returns null, not an empty string, when no ad info has been stored, so callers must
        // handle null.
        return getPreferences(context).getString("adInfo", null);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param adInfo  the ad info
     */
    public static void setAdInfo(Context context, String adInfo) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("adInfo", adInfo);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the NeedUpdate times
     */
    public static int getUpdateShowTimes(Context context) {
        // Defaults to 0 until a count has been saved.
        return getPreferences(context).getInt("updateShowTimes", 0);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param times  the update times
     */
    public static void setUpdateShowTimes(Context context, int times) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("updateShowTimes", times);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return whether first launch
     */
    public static boolean isFirstLaunch(Context context) {
        // Stays true until setFirstLaunch(context, false) has been applied.
        return getPreferences(context).getBoolean("isFirstLaunch", true);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param isFirstLaunch  the bool value
     */
    public static void setFirstLaunch(Context context, boolean isFirstLaunch) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putBoolean("isFirstLaunch", isFirstLaunch);
        editor.apply();
    }
}
