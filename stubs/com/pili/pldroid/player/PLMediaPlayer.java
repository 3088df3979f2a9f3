/*
 * Stand-in for PLDroidPlayer's PLMediaPlayer, written from the app's callers: it hands the work
 * to android.media.MediaPlayer, keeps a PlayerState and reports through the PL listener
 * interfaces. After start, resume and seek completion it reports info 10004 (first frame
 * rendered); seek completion also reports 702 (buffering end).
 */
package com.pili.pldroid.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Surface;

import java.io.IOException;

public class PLMediaPlayer {
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    /** First frame rendered. */
    private static final int MEDIA_INFO_FRAME_RENDERED = 10004;
    /** Error codes as the callers read them: IO (network) error, anything else. */
    private static final int ERROR_CODE_IO_ERROR = -3;
    private static final int ERROR_CODE_UNKNOWN = -1;

    public interface OnPreparedListener {
        void onPrepared(PLMediaPlayer mp, int preparedTime);
    }

    public interface OnInfoListener {
        boolean onInfo(PLMediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(PLMediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(PLMediaPlayer mp, int errorCode);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(PLMediaPlayer mp, int percent);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(PLMediaPlayer mp);
    }

    private final MediaPlayer player = new MediaPlayer();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlayerState state = PlayerState.IDLE;
    private long prepareStart;

    private OnPreparedListener onPreparedListener;
    private OnInfoListener onInfoListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;
    private OnSeekCompleteListener onSeekCompleteListener;

    private final Runnable frameRendered = new Runnable() {
        @Override
        public void run() {
            if (onInfoListener != null) {
                onInfoListener.onInfo(PLMediaPlayer.this, MEDIA_INFO_FRAME_RENDERED, 0);
            }
        }
    };

    /**
     * The context and options are ignored here, while the real PLMediaPlayer applies the AVOptions
     * it is given to its playback.
     */
    public PLMediaPlayer(Context context, AVOptions options) {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                state = PlayerState.PREPARED;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(PLMediaPlayer.this,
                            (int) (SystemClock.elapsedRealtime() - prepareStart));
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                state = PlayerState.COMPLETED;
                if (onCompletionListener != null) {
                    onCompletionListener.onCompletion(PLMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                state = PlayerState.ERROR;
                handler.removeCallbacks(frameRendered);
                boolean io = extra == MediaPlayer.MEDIA_ERROR_IO || extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT;
                if (onErrorListener != null) {
                    onErrorListener.onError(PLMediaPlayer.this, io ? ERROR_CODE_IO_ERROR : ERROR_CODE_UNKNOWN);
                }
                // Handled: an error is not also reported as a completion.
                return true;
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(PLMediaPlayer.this, percent);
                }
            }
        });
        player.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {
                if (onSeekCompleteListener != null) {
                    onSeekCompleteListener.onSeekComplete(PLMediaPlayer.this);
                }
                // The seek's buffering is over.
                if (onInfoListener != null) {
                    onInfoListener.onInfo(PLMediaPlayer.this, MEDIA_INFO_BUFFERING_END, 0);
                }
                reportFrameRendered();
            }
        });
        player.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MEDIA_INFO_BUFFERING_START && state == PlayerState.PLAYING) {
                    state = PlayerState.BUFFERING;
                } else if (what == MEDIA_INFO_BUFFERING_END && state == PlayerState.BUFFERING) {
                    state = PlayerState.PLAYING;
                }
                return onInfoListener != null && onInfoListener.onInfo(PLMediaPlayer.this, what, extra);
            }
        });
    }

    /**
     * Resets first, so a used player can switch to another source.
     */
    public void setDataSource(String path) throws IOException {
        reset();
        player.setDataSource(path);
    }

    public void prepareAsync() {
        state = PlayerState.PREPARING;
        prepareStart = SystemClock.elapsedRealtime();
        player.prepareAsync();
    }

    public void start() {
        player.start();
        state = PlayerState.PLAYING;
        reportFrameRendered();
    }

    public void pause() {
        player.pause();
        state = PlayerState.PAUSED;
        handler.removeCallbacks(frameRendered);
    }

    public void stop() {
        handler.removeCallbacks(frameRendered);
        if (hasMedia()) {
            player.stop();
        }
        state = PlayerState.IDLE;
    }

    public void reset() {
        handler.removeCallbacks(frameRendered);
        player.reset();
        state = PlayerState.IDLE;
    }

    public void release() {
        handler.removeCallbacks(frameRendered);
        player.release();
        state = PlayerState.DESTROYED;
    }

    public void seekTo(long msec) {
        player.seekTo((int) msec);
    }

    /**
     * Position in milliseconds; 0 while no media is loaded.
     */
    public long getCurrentPosition() {
        return hasMedia() ? player.getCurrentPosition() : 0;
    }

    /**
     * Duration in milliseconds; 0 while no media is loaded.
     */
    public long getDuration() {
        return hasMedia() ? player.getDuration() : 0;
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setScreenOnWhilePlaying(boolean screenOn) {
        player.setScreenOnWhilePlaying(screenOn);
    }

    public PlayerState getPlayerState() {
        return state;
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnInfoListener(OnInfoListener listener) {
        onInfoListener = listener;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        onCompletionListener = listener;
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        onBufferingUpdateListener = listener;
    }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        onSeekCompleteListener = listener;
    }

    private boolean hasMedia() {
        return state != PlayerState.IDLE && state != PlayerState.PREPARING
                && state != PlayerState.ERROR && state != PlayerState.DESTROYED;
    }

    /** Posted, so it arrives after the call (or callback) that caused it, as a real frame would. */
    private void reportFrameRendered() {
        handler.removeCallbacks(frameRendered);
        handler.post(frameRendered);
    }
}
