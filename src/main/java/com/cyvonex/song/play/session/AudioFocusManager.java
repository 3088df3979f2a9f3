/*
 * Requests lasting audio focus on the music stream for PlayService, and pauses the service when
 * focus is lost.
 */
package com.cyvonex.song.play.session;

import android.content.Context;
import android.media.AudioManager;

import com.cyvonex.song.play.service.PlayService;

/**
 * 音频焦点：播放前申请，失去焦点时暂停播放。
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    private final PlayService mPlayService;
    private final AudioManager mAudioManager;

    public AudioFocusManager(PlayService playService) {
        mPlayService = playService;
        mAudioManager = (AudioManager) playService.getSystemService(Context.AUDIO_SERVICE);
    }

    public boolean requestAudioFocus() {
        // Returns true only if the request is granted. Because this object is the listener, later
        // focus changes come to onAudioFocusChange.
        return mAudioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
    }

    public void abandonAudioFocus() {
        mAudioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Only full and transient loss pause playback. A duck loss or a gain is ignored, so play
        // does not resume by itself.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            mPlayService.pause();
        }
    }
}
