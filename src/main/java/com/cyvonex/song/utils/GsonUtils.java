package com.cyvonex.song.utils;

import com.google.gson.Gson;

/**
 * One Gson instance shared by the app.
 */
public final class GsonUtils {

    private static final Gson GSON = new Gson();

    private GsonUtils() {
    }

    public static Gson getGson() {
        return GSON;
    }
}
