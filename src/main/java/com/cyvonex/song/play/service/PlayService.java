/*
 * Runs audio playback for the cached music list as a bound Android service. Clients get the
 * instance through PlayBinder and register one PlayerContract.MusicView for callbacks. startPlay
 * reads the current index from MusicCache, resets the player and prepares that track's URL
 * asynchronously; the prepared listener then calls start, which takes audio focus, begins a 100 ms
 * progress loop and registers the noisy-audio receiver. pause stops that loop and unregisters the
 * receiver, and stop pauses and then resets the player to idle. next, notiflerNext and prev pick a
 * new index from the saved play mode, store it in MusicCache and call startPlay, and the end of a
 * track calls next.
 */
package com.cyvonex.song.play.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.bean.Music;
import com.cyvonex.song.cache.MusicCache;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.play.PlayerContract;
import com.cyvonex.song.play.enums.PlayModeEnum;
import com.cyvonex.song.play.session.AudioFocusManager;
import com.cyvonex.song.play.session.MediaSessionManager;
import com.cyvonex.song.play.session.Notifier;
import com.cyvonex.song.utils.NetworkInfoUtils;
import com.cyvonex.song.utils.StringUtils;

import java.util.List;
import java.util.Random;

/**
 * 播放service
 */
public class PlayService extends Service {
    private static final String TAG = "PlayService";
    /**
     * Period of the progress loop in milliseconds, so the listener gets about ten position updates
     * per second.
     */
    private static final long TIME_UPDATE = 100L;


    private AudioFocusManager mAudioFocusManager;
    private MediaSessionManager mMediaSessionManager;

    /**
     * Created by initPlayer in onCreate; every public method assumes onCreate has already run.
     */
    private PLMediaPlayer mPlayer;
    /**
     * Built during service construction, so it uses the main thread's looper, and the progress
     * loop and delayed checks run there.
     */
    private final Handler mHandler = new Handler();
    /**
     * The single callback target; it may be null, so the calls here check it first.
     */
    private PlayerContract.MusicView mListener;

    /**
     * Registered by start and unregistered by pause, so it listens only while playback runs; its
     * broadcast pauses playback.
     */
    private final NoisyAudioStreamReceiver mNoisyReceiver = new NoisyAudioStreamReceiver();
    private final IntentFilter mNoisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);

    @Override
    public void onCreate() {
        super.onCreate();

        //音频焦点处理类
        mAudioFocusManager = new AudioFocusManager(this);
        // 远程进度条
        mMediaSessionManager = new MediaSessionManager(this);
        // 通知
        Notifier.init(this);
        // 初始化播放器
        initPlayer();
    }

    /**
     * 初始化播放器
     */
    private void initPlayer() {
        AVOptions options = new AVOptions();
        options.setInteger("timeout", 10 * 1000);
        options.setInteger("timeout", 10 * 1000);
        mPlayer = new PLMediaPlayer(this, options);
        // The listener fields are set by field initializers, which run before onCreate, so none of
        // these calls passes null.
        mPlayer.setOnPreparedListener(this.onPreparedListener);
        mPlayer.setOnBufferingUpdateListener(this.onBufferingUpdateListener);
        mPlayer.setOnCompletionListener(this.onCompletionListener);
        mPlayer.setOnErrorListener(this.onErrorListener);
        mPlayer.setOnInfoListener(this.onInfoListener);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Returns the base class's default start mode; all control goes through the binder.
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder, and every binder hands back this same service instance.
        return new PlayBinder();
    }

    @Override
    public void onDestroy() {
        // A completed track leaves the publish loop and the noisy receiver of its start behind,
        // since only pause() ends them.
        mHandler.removeCallbacks(mPublishRunnable);
        try {
            unregisterReceiver(mNoisyReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        // The player is released only after the loop is removed, so no queued run reads a released
        // player.
        mPlayer.release();
        mAudioFocusManager.abandonAudioFocus();
        mMediaSessionManager.release();
        Notifier.cancelAll();
        super.onDestroy();
    }

    /**
     * 启动Player
     */
    public void startPlay() {
        String music_url = "";
        // The cached position must be a valid index into the cached music list, or get() throws.
        // A list left empty by its first page has nothing to play yet.
        int currentPlayPosition = MusicCache.getInstance().getCurrentPlayPosition();
        if (MusicCache.getInstance().getMusicData().getMusic().isEmpty()) {
            return;
        }
        music_url = MusicCache.getInstance().getMusicData().getMusic().get(currentPlayPosition).getAudio_url();
        // Loading and change are signalled before the URL is checked, so an empty URL leaves the
        // view loading with nothing prepared.
        if (mListener != null) {
            mListener.showPlayerLoading();
            mListener.onChange();
        }
        if (!StringUtils.isEmpty(music_url)) {
            // A failure from setDataSource or prepareAsync shows the player error.
            try {
                // A used player (playing, paused or completed) takes a new source only from idle.
                stop();
                mPlayer.setDataSource(music_url);
                // Preparation is asynchronous; onPreparedListener calls start when it finishes, so
                // playback does not begin here.
                mPlayer.prepareAsync();
                // The notification shows the paused state during loading; start switches it to the
                // playing state.
                Notifier.showPause();

                mMediaSessionManager.updateMetaData();
                mMediaSessionManager.updatePlaybackState();
            } catch (Exception e) {
                e.printStackTrace();
                if (mListener != null) {
                    mListener.showPlayerError();
                    mListener.setPlayerErrorMessage("播放器打开失败");
                }
            }
        }
    }

    /**
     * 播放 or 暂停
     */
    public void playPause() {

        // Preparing cancels the load through stop, playing pauses, and paused resumes; any other
        // state does nothing.
        if (isPreparing()) {
            stop();
        } else if (isPlaying()) {
            pause();
        } else if (isPausing()) {
            start();
        }
    }

    /**
     * 开始播放
     */
    public void start() {
        // If focus is refused, nothing else happens: no player start, loop, receiver or
        // notification update.
        if (!mAudioFocusManager.requestAudioFocus()) {
            return;
        }
        mPlayer.start();
        // Runs the loop at once; after that the runnable reposts itself every TIME_UPDATE.
        mHandler.post(mPublishRunnable);
        if (mListener != null) {
            mListener.onPlayerStart();
        }
        Notifier.showPlay();
        registerReceiver(mNoisyReceiver, mNoisyFilter);
        mMediaSessionManager.updatePlaybackState();
    }

    /**
     * 定时更新播放进度
     */
    private Runnable mPublishRunnable = new Runnable() {
        @Override
        public void run() {
            // A position is sent only while playing, but the loop keeps rescheduling itself in
            // every state until pause or onDestroy removes it.
            if (isPlaying() && mListener != null) {
                long currentPosition = mPlayer.getCurrentPosition();
                // Positions are held back while isBuffering is set, which happens in seekTo and on
                // buffering-start info and is cleared on buffering-end info.
                if (!isBuffering)
                    mListener.onPublish((int) currentPosition);
            }
            mHandler.postDelayed(this, TIME_UPDATE);
        }
    };

    /**
     * 是否正在缓冲
     */
    private boolean isBuffering;

    /**
     * 暂停
     */
    public void pause() {
        // isPlaying includes BUFFERING, so a stalled track can be paused too; in other states this
        // does nothing, which lets stop call it from any state.
        if (isPlaying()) {
            mPlayer.pause();
            mHandler.removeCallbacks(mPublishRunnable);
            if (mListener != null) {
                mListener.onPlayerPause();
            }
            Notifier.showPause();
            // Undoes the registerReceiver call made in start.
            unregisterReceiver(mNoisyReceiver);
            mMediaSessionManager.updatePlaybackState();
        }
    }

    /**
     * 停止播放
     */
    public void stop() {
        // An idle player has no source loaded, so there is nothing to reset.
        if (isIdle()) {
            return;
        }
        pause();
        // Returns the player to idle, the state startPlay needs before setDataSource.
        mPlayer.reset();
    }

    /**
     * 退出应用
     */
    public void quit() {
        // Quitting only stops playback; the notifier, session and player are released in
        // onDestroy.
        stop();
    }

    /**
     * seekTo
     */
    public void seekTo(long progress) {
        // Seeks are ignored while idle or preparing.
        if (isPlaying() || isPausing()) {
            // A target at or past the end skips ahead: with a duration of 180000, a request for
            // 180000 calls next() instead of seeking.
            if (progress >= getDuration()) {
                next();
            } else {
                mPlayer.seekTo(progress);
                // Set right after the seek so that the progress loop stops publishing until
                // buffering-end info clears it.
                isBuffering = true;
                mMediaSessionManager.updatePlaybackState();
            }
        }
    }

    /**
     * 下一曲
     */
    public void next() {
        // The stored mode string must name a PlayModeEnum constant, or valueOf throws.
        PlayModeEnum mode = PlayModeEnum.valueOf(SettingPreferences.getAudioPlayMode(getApplicationContext()));
        List<Music.MusicBean> music = MusicCache.getInstance().getMusicData().getMusic();
        int playingPosition = MusicCache.getInstance().getCurrentPlayPosition();
        // Only SHUFFLE and LOOP move the index; any other mode, SINGLE included, keeps it, so a
        // completed track restarts.
        switch (mode) {
            case SHUFFLE:
                // Any index from 0 to size - 1, possibly the current one; an empty list makes
                // nextInt throw.
                playingPosition = new Random().nextInt(music.size());
                break;
            case LOOP:
                // Wraps past the end: with 5 tracks, index 4 becomes 0 and index 2 becomes 3.
                if (playingPosition == music.size() - 1) {
                    playingPosition = 0;
                } else {
                    playingPosition++;
                }
                break;
        }
        MusicCache.getInstance().setCurrentPlayPosition(playingPosition);
        startPlay();
        DebugLog.e(TAG, "next" + playingPosition);
    }

    /**
     * 下一曲（通知栏）
     */
    public void notiflerNext() {
        // Works like next except that SINGLE also advances, so the notification's next action
        // moves on even in single-track mode.
        PlayModeEnum mode = PlayModeEnum.valueOf(SettingPreferences.getAudioPlayMode(getApplicationContext()));
        List<Music.MusicBean> music = MusicCache.getInstance().getMusicData().getMusic();
        int playingPosition = MusicCache.getInstance().getCurrentPlayPosition();
        switch (mode) {
            case SHUFFLE:
                playingPosition = new Random().nextInt(music.size());
                break;
            case SINGLE:
            case LOOP:
                if (playingPosition == music.size() - 1) {
                    playingPosition = 0;
                } else {
                    playingPosition++;
                }
                break;
        }
        MusicCache.getInstance().setCurrentPlayPosition(playingPosition);
        startPlay();
        DebugLog.e(TAG, "notiflerNext" + playingPosition);
    }

    /**
     * 上一曲
     */
    public void prev() {

        PlayModeEnum mode = PlayModeEnum.valueOf(SettingPreferences.getAudioPlayMode(getApplicationContext()));
        List<Music.MusicBean> music = MusicCache.getInstance().getMusicData().getMusic();
        int playingPosition = MusicCache.getInstance().getCurrentPlayPosition();
        // Wraps backward: with 5 tracks, index 0 becomes 4; modes other than SHUFFLE and LOOP keep
        // the index and restart the same track.
        switch (mode) {
            case SHUFFLE:
                playingPosition = new Random().nextInt(music.size());
                break;
            case LOOP:
                if (playingPosition == 0) {
                    playingPosition = music.size() - 1;
                } else {
                    playingPosition--;
                }
                break;
        }
        MusicCache.getInstance().setCurrentPlayPosition(playingPosition);
        startPlay();

        DebugLog.e(TAG, "next" + playingPosition);
    }

    /**
     * 获取current position
     */
    public long getCurrentPosition() {
        return mPlayer.getCurrentPosition();
    }

    /**
     * 获取duration
     */
    public long getDuration() {
        // Read by seekTo to spot an end-of-track target and by onPrepared to size the view's
        // progress.
        return mPlayer.getDuration();
    }

    /*
        判断是否在播放
     */
    public boolean isPlaying() {
        // BUFFERING and PLAYING_CACHE count as playing, so pause, seekTo and the progress loop
        // treat a stalled track as running.
        return mPlayer.getPlayerState() == PlayerState.PLAYING || mPlayer.getPlayerState() == PlayerState.PLAYING_CACHE || mPlayer.getPlayerState() == PlayerState.BUFFERING;
    }

    public boolean isPausing() {
        return mPlayer.getPlayerState() == PlayerState.PAUSED;
    }

    public boolean isPreparing() {
        return mPlayer.getPlayerState() == PlayerState.PREPARING;
    }

    public boolean isIdle() {
        return mPlayer.getPlayerState() == PlayerState.IDLE;
    }


    /**
     * 设置回调
     */
    public void setOnPlayEventListener(PlayerContract.MusicView listener) {
        // Replaces any earlier listener; passing null stops the callbacks that check for a
        // listener.
        this.mListener = listener;
    }

    public void pauseAndCloseNotify() {
        // Pauses, refreshes session metadata and closes the notification, while the player keeps
        // its source so start can resume it.
        pause();
        mMediaSessionManager.updateMetaData();
        Notifier.close();
    }

    class NoisyAudioStreamReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Every broadcast received pauses playback; the receiver is registered only with the
            // noisy-audio filter.
            pause();
        }
    }

    /**
     * Assigned anew on each -3 error, so it holds only the handler of the latest delayed network
     * check.
     */
    private Handler handlerNetWork;

    /**
     * 通过Binder拿到Service
     */
    public class PlayBinder extends Binder {

        public PlayService getPlayService() {
            // Returns the outer service itself, so clients call its methods directly.
            return PlayService.this;
        }

    }


    private PLMediaPlayer.OnPreparedListener onPreparedListener = new PLMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(PLMediaPlayer plMediaPlayer, int preparedTime) {
            if (mListener != null) {
                // The duration is narrowed to int for the view before start begins playback.
                mListener.onChangeImpl((int) getDuration());
                mListener.showPlayerContent();
            }
            start();
        }
    };

    private PLMediaPlayer.OnBufferingUpdateListener onBufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
            DebugLog.e("OnBufferingUpdateListener", percent + "");
            // Updates at zero percent are only logged, not forwarded.
            if (mListener != null && percent != 0) {
                mListener.onBufferingUpdate(percent);
            }
        }
    };

    private PLMediaPlayer.OnCompletionListener onCompletionListener = new PLMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(PLMediaPlayer plMediaPlayer) {
            // The play mode picks the following track, so in SINGLE mode the same index plays
            // again.
            next();
        }
    };

    private PLMediaPlayer.OnErrorListener onErrorListener = new PLMediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
            // Only codes -3, -4, -2003 and -1 are handled, and only when a listener is set; other
            // codes change nothing.
            if (mListener != null) {
                // The network is checked after 1000 ms; only if it is down does playback pause and
                // the view show the network error.
                if (errorCode == -3) {  //播放出错
                    handlerNetWork = new Handler();
                    handlerNetWork.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            boolean networkConnected = NetworkInfoUtils.isNetworkConnected(PlayService.this);
                            if (!networkConnected) {
                                pause();
                                mListener.showPlayerNetError();
                                mListener.onPlayerPause();
                            }
                        }
                    }, 1000);
                } else if (errorCode == -4) {
                    mListener.showPlayerError();
                    mListener.setPlayerErrorMessage("拖动失败");
                } else if (errorCode == -2003) {
                    mListener.showPlayerError();
                    mListener.setPlayerErrorMessage("硬解失败");
                } else if (errorCode == -1) {
                    mListener.showPlayerError();
                    mListener.setPlayerErrorMessage("播放器打开失败");
                }
            }
            return false;
        }
    };
    private PLMediaPlayer.OnInfoListener onInfoListener = new PLMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
            // Buffering start and end switch both the flag read by the progress loop and the
            // view's loading display.
            if (what == PLMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                isBuffering = true;
                if (mListener != null) {
                    mListener.showPlayerLoading();
                }
            } else if (what == PLMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                isBuffering = false;
                if (mListener != null) {
                    mListener.showPlayerContent();
                }
            }
            return false;
        }
    };
}
