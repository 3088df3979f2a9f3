/*
 * Keeps one shared instance holding a current Music, a play position and a PlayService reference,
 * so separate callers can read and write them through getInstance(); the fields have no setup and
 * hold whatever was set last.
 */
package com.cyvonex.song.cache;

import com.cyvonex.song.bean.Music;
import com.cyvonex.song.play.service.PlayService;

/**
 * Music cache.
 *
 */

public class MusicCache {
    private static MusicCache sInstance;

    /**
     * Starts at 0 until set; no range check is made on the stored value.
     */
    private int currentPlayPosition = 0;

    private Music music;

    private PlayService mPlayService;

    private MusicCache() {

    }


    /**
     * Creates the instance lazily on first call; the second null check inside the lock keeps two
     * threads that both saw null from each building an instance.
     */
    public static MusicCache getInstance() {
        if (sInstance == null) {
            synchronized (MusicCache.class) {
                if (sInstance == null) {
                    sInstance = new MusicCache();
                }
            }
        }
        return sInstance;
    }

    public PlayService getPlayService() {
        return getInstance().mPlayService;
    }

    public void setPlayService(PlayService playService) {
        getInstance().mPlayService = playService;
    }

    public Music getMusicData() {
        return music;
    }

    public void setMusicData(Music music) {
        this.music = music;
    }

    public int getCurrentPlayPosition() {
        return currentPlayPosition;
    }

    public void setCurrentPlayPosition(int currentPlayPosition) {
        this.currentPlayPosition = currentPlayPosition;
    }
}
