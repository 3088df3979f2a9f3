package com.cyvonex.song.db;

import me.lanvitia.lib.autopreferences.annotations.Preferences;

/**
 * Setting.
 *
 */
@Preferences
public interface Setting {

    /**
     * Version.
     */
    int version = 0;

    /**
     * Audio play mode.
     */
    int audioPlayMode = 0;

    /**
     * Video play mode.
     */
    int videoPlayMode = 0;

    /**
     * Is video full screen first open.
     */
    boolean videoFullScreenFirstOpen = true;

    /**
     * Ad info.
     */
    String adInfo = "";

    /**
     * Checkout needUpdate times
     */
    int updateShowTimes = 0;

    /**
     * Checkout Whether the first startup
     */
    boolean isFirstLaunch = true;
}
