package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * Splash ad of the launch config: image, expiry in epoch milliseconds, and link.
 */
public class LaunchConfig implements NoProguard {
    private String imageUrl;
    private long expireTime;
    private String linkUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
