/*
 * Holds a song's video id and url. SongsBean.Builder fills both from a PlayInfo, so either may be
 * null.
 */
package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * Video part of a song.
 */
public class SongVideoBean implements NoProguard {
    private String id;
    private String videoUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }
}
