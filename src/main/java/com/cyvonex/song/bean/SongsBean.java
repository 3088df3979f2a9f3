package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * A song as the song endpoints send it. songAudio or songVideo is null when the song lacks that
 * media.
 */
public class SongsBean implements NoProguard {
    private String id;
    private String title;
    private String coverUrl;
    private SongAudioBean songAudio;
    private SongVideoBean songVideo;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public SongAudioBean getSongAudio() {
        return songAudio;
    }

    public SongVideoBean getSongVideo() {
        return songVideo;
    }

    @Override
    public String toString() {
        return "SongsBean{id='" + id + "', title='" + title + "'}";
    }

    /**
     * Builds a song from the PlayInfo of a play route; both media parts are set, with the
     * PlayInfo's ids and urls (null where it has none).
     */
    public static class Builder {
        private PlayInfo playInfo;

        public Builder setPlayInfo(PlayInfo playInfo) {
            this.playInfo = playInfo;
            return this;
        }

        public SongsBean build() {
            SongsBean songsBean = new SongsBean();
            songsBean.id = playInfo.getId();
            songsBean.title = playInfo.getTitle();
            songsBean.coverUrl = playInfo.getCoverUrl();
            songsBean.songAudio = new SongAudioBean();
            songsBean.songAudio.setId(playInfo.getAudioId());
            songsBean.songAudio.setAudioUrl(playInfo.getAudioAudioUrl());
            songsBean.songVideo = new SongVideoBean();
            songsBean.songVideo.setId(playInfo.getVideoId());
            songsBean.songVideo.setVideoUrl(playInfo.getVideoVideoUrl());
            return songsBean;
        }
    }
}
