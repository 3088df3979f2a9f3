/*
 * Publishes PlayService's play state and the current track to the system through a compat media
 * session, and sends the session's transport controls back to the service. The constructor creates
 * the session active with the callback attached. The two update methods each push a snapshot, so
 * the system sees a change only when they are called again. release detaches the callback before
 * the session is released.
 */
package com.cyvonex.song.play.session;

import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.cyvonex.song.bean.Music;
import com.cyvonex.song.cache.MusicCache;
import com.cyvonex.song.play.service.PlayService;

/**
 * 媒体会话：向系统（锁屏、耳机按键、蓝牙）报告当前歌曲和播放状态，并把它们的控制交给 PlayService。
 */
public class MediaSessionManager {
    /**
     * These are the actions the system may offer. Stop and seek are not listed, and the callback
     * handles only these.
     */
    private static final long MEDIA_SESSION_ACTIONS = PlaybackStateCompat.ACTION_PLAY
            | PlaybackStateCompat.ACTION_PAUSE
            | PlaybackStateCompat.ACTION_PLAY_PAUSE
            | PlaybackStateCompat.ACTION_SKIP_TO_NEXT
            | PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;

    private final PlayService mPlayService;
    private final MediaSessionCompat mMediaSession;

    public MediaSessionManager(PlayService playService) {
        mPlayService = playService;
        mMediaSession = new MediaSessionCompat(playService, "MediaSessionManager");
        mMediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mMediaSession.setCallback(callback);
        mMediaSession.setActive(true);
    }

    public void updatePlaybackState() {
        // Preparing counts as playing, so a loading track shows a pause control; every other state
        // reports paused.
        int state = (mPlayService.isPlaying() || mPlayService.isPreparing())
                ? PlaybackStateCompat.STATE_PLAYING : PlaybackStateCompat.STATE_PAUSED;
        // Speed 1 lets the system advance the shown position on its own from the position given
        // here.
        mMediaSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setActions(MEDIA_SESSION_ACTIONS)
                .setState(state, mPlayService.getCurrentPosition(), 1)
                .build());
    }

    public void updateMetaData() {
        // The title comes from the play list entry at MusicCache's current play position, and the
        // duration from the service.
        Music.MusicBean music = MusicCache.getInstance().getMusicData().getMusic()
                .get(MusicCache.getInstance().getCurrentPlayPosition());
        mMediaSession.setMetadata(new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, music.getTitle())
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, mPlayService.getDuration())
                .build());
    }

    public void release() {
        // The callback is detached first, so no control reaches the service while the session
        // shuts down.
        mMediaSession.setCallback(null);
        mMediaSession.setActive(false);
        mMediaSession.release();
    }

    private MediaSessionCompat.Callback callback = new MediaSessionCompat.Callback() {
        @Override
        public void onPlay() {
            // Play acts only when paused; while playing or preparing it does nothing.
            if (mPlayService.isPausing()) {
                mPlayService.start();
            }
        }

        @Override
        public void onPause() {
            mPlayService.pause();
        }

        @Override
        public void onSkipToNext() {
            mPlayService.next();
        }

        @Override
        public void onSkipToPrevious() {
            mPlayService.prev();
        }
    };
}
