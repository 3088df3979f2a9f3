package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * Audio part of a song. The lyric (LRC text) comes with the song's detail only.
 */
public class SongAudioBean implements NoProguard {
    private String id;
    private String audioUrl;
    private String lyric;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getLyric() {
        return lyric;
    }
}
