package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * The new token pair returned by the refresh_token endpoint.
 */
public class RefreshToken implements NoProguard {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }
}
