package com.cyvonex.song.db;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Accessors for the "UserSetting" shared preferences.
 */
public class UserSettingPreferences {
    /**
     * Gets .
     *
     * @param context the context
     * @return the preferences
     */
    public static SharedPreferences getPreferences(Context context) {
        // These values live in their own private file, "UserSetting", apart from "Setting", so
        // their keys cannot collide with those.
        return context.getSharedPreferences("UserSetting", Context.MODE_PRIVATE);
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the phone number
     */
    public static String getPhoneNumber(Context context) {
        // Each string getter returns null when the key was never stored. A stored empty string
        // comes back as empty, so only null means unset.
        return getPreferences(context).getString("phoneNumber", null);
    }

    /**
     * Sets .
     *
     * @param context     the context
     * @param phoneNumber the phone number
     */
    public static void setPhoneNumber(Context context, String phoneNumber) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("phoneNumber", phoneNumber);
        // apply() makes the value visible in memory at once, but the disk write happens later and
        // may be lost if the process dies first.
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the name
     */
    public static String getName(Context context) {
        return getPreferences(context).getString("name", null);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param name    the name
     */
    public static void setName(Context context, String name) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("name", name);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the gender
     */
    public static int getGender(Context context) {
        // The int getters return 0 when unset, which cannot be told apart from a stored 0.
        return getPreferences(context).getInt("gender", 0);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param gender  the gender
     */
    public static void setGender(Context context, int gender) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("gender", gender);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the age
     */
    public static int getAge(Context context) {
        return getPreferences(context).getInt("age", 0);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param age     the age
     */
    public static void setAge(Context context, int age) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("age", age);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the id
     */
    public static int getId(Context context) {
        return getPreferences(context).getInt("id", 0);
    }

    /**
     * Sets .
     *
     * @param context the context
     * @param id      the id
     */
    public static void setId(Context context, int id) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("id", id);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the access token
     */
    public static String getAccessToken(Context context) {
        // Null here means no access token has been saved.
        return getPreferences(context).getString("accessToken", null);
    }

    /**
     * Sets .
     *
     * @param context     the context
     * @param accessToken the access token
     */
    public static void setAccessToken(Context context, String accessToken) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("accessToken", accessToken);
        editor.apply();
    }

    /**
     * Gets .
     *
     * @param context the context
     * @return the refresh token
     */
    public static String getRefreshToken(Context context) {
        return getPreferences(context).getString("refreshToken", null);
    }

    /**
     * Sets .
     *
     * @param context      the context
     * @param refreshToken the refresh token
     */
    public static void setRefreshToken(Context context, String refreshToken) {
        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putString("refreshToken", refreshToken);
        editor.apply();
    }

}
