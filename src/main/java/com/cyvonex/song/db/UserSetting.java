package com.cyvonex.song.db;

import me.lanvitia.lib.autopreferences.annotations.Preferences;

/**
 * User setting.
 *
 */
@Preferences
public interface UserSetting {

    /**
     * Phone number.
     */
    String phoneNumber = "";

    /**
     * Name.
     */
    String name = "";

    /**
     * Gender.
     */
    int gender = 0;

    /**
     * Age.
     */
    int age = 0;

    /**
     * Id.
     */
    int id = 0;

    /**
     * Access token.
     */
    String accessToken = "";

    /**
     * Refresh token.
     */
    String refreshToken = "";
}
