/*
 * Stand-in for PLDroidPlayer's PlayerState: the states the PLMediaPlayer stand-in reports.
 */
package com.pili.pldroid.player;

public enum PlayerState {
    /** No media, or stopped or reset. */
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    /** Playing from a local cache; the stand-in never enters it, callers treat it as PLAYING. */
    PLAYING_CACHE,
    /** Playing but stalled until the buffer refills. */
    BUFFERING,
    PAUSED,
    COMPLETED,
    ERROR,
    /** Released. */
    DESTROYED
}
