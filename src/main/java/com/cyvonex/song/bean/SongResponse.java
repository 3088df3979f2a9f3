package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

import java.util.List;

/**
 * A page of songs. total is the number of songs in this page, sent as a string.
 */
public class SongResponse implements NoProguard {
    private List<SongsBean> songs;
    private String total;

    public List<SongsBean> getSongs() {
        return songs;
    }

    public String getTotal() {
        return total;
    }
}
