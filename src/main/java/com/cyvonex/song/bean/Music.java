/*
 * Holds the audio player's play list as a list of MusicBean entries. MediaSessionManager and
 * Notifier read the title of the entry at MusicCache's current play position.
 */
package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

import java.util.List;

/**
 * The audio player's play list, built from pages of songs.
 */
public class Music implements NoProguard {
    /**
     * The list is in play order, and MusicCache's current play position is an index into it.
     */
    private List<MusicBean> music;

    public List<MusicBean> getMusic() {
        return music;
    }

    public void setMusic(List<MusicBean> music) {
        this.music = music;
    }

    /**
     * One playable track, with its id, title, audio url, cover url and lyric id, all as strings.
     */
    public static class MusicBean implements NoProguard {
        private String id;
        private String title;
        private String audio_url;
        private String cover_url;
        private String lrc_id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getAudio_url() {
            return audio_url;
        }

        public void setAudio_url(String audio_url) {
            this.audio_url = audio_url;
        }

        public String getCover_url() {
            return cover_url;
        }

        public void setCover_url(String cover_url) {
            this.cover_url = cover_url;
        }

        public void setLrc_id(String lrc_id) {
            this.lrc_id = lrc_id;
        }
    }
}
