/*
 * Groups small app and device queries: the version name, login state, duration formatting and
 * screen size in pixels.
 */
package com.cyvonex.song.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.cyvonex.song.db.UserSettingPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class SystemUtils {

    private SystemUtils() {
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package lookup fails, the result is an empty name instead of an exception.
            return "";
        }
    }

    /**
     * Logged in means an access token is stored.
     */
    public static boolean isLogin(Context context) {
        return !TextUtils.isEmpty(UserSettingPreferences.getAccessToken(context));
    }

    /**
     * Formats a duration in milliseconds with the pattern, for example "mm:ss".
     */
    public static String formatTime(String pattern, long milliseconds) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // UTC keeps the local offset out of the result: 125000 ms with "mm:ss" gives "02:05". With
        // "mm:ss" the hours are dropped, so 3725000 ms also gives "02:05".
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(milliseconds));
    }

    public static int getWidth(Context context) {
        // Width and height are pixel sizes taken from the resources' display metrics.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
