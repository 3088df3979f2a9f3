/*
 * Plays a video stream through a PLMediaPlayer onto a TextureView that moves between a small and a
 * large container, and drives the play/pause button, progress bar, time labels, volume slider and
 * play-mode button around it. Playback can begin only once the player reports prepared and the
 * texture surface exists; whichever arrives second runs onPlayerSurfacePrepared, which binds the
 * surface and either starts or holds paused according to forcePause. One Handler schedules
 * progress ticks, the automatic switch to the large view, hiding of the volume slider and a
 * buffering watchdog, and reset cancels most of these. Player errors, quick repeated IO errors and
 * stalled buffering release the player, so the next prepare builds a new one.
 */
package com.cyvonex.song.play.controller;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.helper.SensorsClickHelper;
import com.cyvonex.song.helper.SensorsTriggerHelper;
import com.cyvonex.song.play.presenter.VideoPresenter;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.utils.SystemUtils;
import com.cyvonex.song.utils.TimeUtils;
import com.cyvonex.song.view.LargeVideoView;
import com.cyvonex.song.view.SmallVideoView;

import java.io.IOException;

/**
 * Every show* method dereferences largeVideoContainerRoot without a null check, so
 * setLargeVideoContainerRoot must run before any loading, content or error state is shown.
 */
public class VideoControllerView extends RelativeLayout {

  private static final String TAG = "VideoControllerView";

  /**
   * Handler message codes, each paired with its delay in milliseconds: progress ticks every
   * second, the small view expands after 5 s of playback, the volume slider hides after 2 s, and
   * buffering that has not ended after 10 s is treated as a network failure.
   */
  private static final int UPDATE_SEEK = 1;
  private static final int UPDATE_TIME_DURATION = 1000;

  private static final int EXPAND = 2;
  private static final int EXPAND_NOTIFY_DURATION = 5000;

  private static final int SOUND_SEEK_DISMISS = 3;
  private static final int SOUND_SEEK_DISMISS_DURATION = 2000;

  private static final int BUFFER_CHECK = 4;
  private static final int BUFFER_CHECK_DURATION = 10000;

  /**
   * Set on the first info code 10004 after preparation, and cleared by reset, pauses, loading and
   * errors, so the next 10004 shows content again.
   */
  private boolean playStarted = false;
  /**
   * True after a user pause; preparation, the first rendered content and seek completion then show
   * content but stay paused. Cleared by startPlay and prepare.
   */
  private boolean forcePause;

  /**
   * The most recently requested url; if it arrives while a preparation is running, it is applied
   * when that preparation finishes.
   */
  private String pendingUrl;
  private String currUrl;
  private int currPlayMode;

  private PlayListener playListener;
  private ModeSwitchListener modeSwitchListener;
  private Surface playSurface;
  /**
   * Player and surface readiness are tracked apart because the texture can appear before or after
   * the player finishes preparing.
   */
  private boolean surfacePrepared;
  private boolean playerPrepared;

  private PLMediaPlayer mediaPlayer;
  private AudioManager audioManager;

  private LargeVideoView largeVideoContainerRoot;
  private SmallVideoView smallVideoContainerRoot;
  private ImageView playPauseBtn;
  private ImageView modeSwitchBtn;
  private TextView currTimeText;
  private TextView totalTimeText;
  private SeekBar videoSeekBar;
  private ImageView soundCtlBtn;
  private VerticalSeekBar soundSeekBar;

  private TextureView textureView;

  private View soundSeekContainer;

  /**
   * True while the texture view sits in the large container.
   */
  private boolean currVideoLarge;

  public VideoControllerView(Context context) {
    super(context);
    init(context);
  }

  public VideoControllerView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  public void setLargeVideoContainerRoot(LargeVideoView largeVideoContainerRoot) {
    this.largeVideoContainerRoot = largeVideoContainerRoot;
  }

  /**
   * Returns null when no player exists, that is, before the first prepare or after a release or an
   * error.
   */
  public PlayerState getPlayerState() {
    return mediaPlayer != null ? mediaPlayer.getPlayerState() : null;
  }

  /**
   * Only PLAY_MODE_LOOP repeats the current item; PLAY_MODE_SEQUENCE and any other value play it
   * once. A player created later reads currPlayMode in initMedia, so a mode set before the player
   * exists still applies.
   */
  public void setPlayMode(int playMode) {
    currPlayMode = playMode;
    switch (currPlayMode) {
      case VideoPresenter.PLAY_MODE_SEQUENCE:
        modeSwitchBtn.setImageResource(R.drawable.mode_loop);
        break;
      case VideoPresenter.PLAY_MODE_LOOP:
        modeSwitchBtn.setImageResource(R.drawable.mode_one_loop);
        break;
      default:
        modeSwitchBtn.setImageResource(R.drawable.mode_random);
        break;
    }

    if (mediaPlayer != null) {
      if (currPlayMode == VideoPresenter.PLAY_MODE_LOOP) {
        mediaPlayer.setLooping(true);
      }
      else {
        mediaPlayer.setLooping(false);
      }
    }
  }

  /**
   * An empty or null url only shows the server error. While a preparation is in flight, the url is
   * just remembered in pendingUrl and onPlayerSurfacePrepared prepares it afterwards; otherwise
   * the current track is paused, the UI reset, and the player created if needed and prepared
   * asynchronously.
   */
  public void prepare(String url) {
    if (TextUtils.isEmpty(url)) {
      showServerError(null);
      return;
    }

    pendingUrl = url;
    if (mediaPlayer != null && mediaPlayer.getPlayerState() == PlayerState.PREPARING) {
      DebugLog.e(TAG, "pending url " + pendingUrl);
    }
    else {
      // Pauses while the old track still counts as prepared, so its audio focus is released and
      // the listener hears the pause before reset clears playerPrepared.
      pausePlayImp();
      currUrl = url;
      reset();
      showInitLoading();
      if (mediaPlayer == null) {
        initMedia(getContext());
      }
      try {
        // A used player (paused or completed) takes a new source only from idle.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
      } catch (IOException e) {
        showPlayerError();
        return;
      }
      // Completion arrives in preparedListener, and failures arrive in errorListener.
      mediaPlayer.prepareAsync();
      DebugLog.e(TAG, "prepare " + url + " pending " + pendingUrl);
      // A new track plays even if the previous one was paused by the user.
      forcePause = false;
      DebugLog.e(TAG, "prepare: " + mediaPlayer.getPlayerState());
    }
  }

  /**
   * Clears the progress, auto-expand and buffering messages but keeps any pending volume slider
   * dismissal. surfacePrepared is kept, because the texture surface stays valid across tracks,
   * while playerPrepared drops until the next onPrepared.
   */
  private void reset() {
    playPauseBtn.setSelected(false);
    videoSeekBar.setProgress(0);
    currTimeText.setText(TimeUtils.generateTime(0L));
    totalTimeText.setText(TimeUtils.generateTime(0L));
    handler.removeMessages(UPDATE_SEEK);
    handler.removeMessages(EXPAND);
    handler.removeMessages(BUFFER_CHECK);
    lastAudioFocusState = AudioManager.AUDIOFOCUS_NONE;
    playerPrepared = false;
    playStarted = false;
  }

  /**
   * Full teardown: notifies the listener, releases the player and clears both containers; a later
   * prepare builds a new player through initMedia.
   */
  public void releasePlay() {
    DebugLog.e(TAG, "on play release");
    pausePlayImp();
    if (playListener != null) {
      playListener.onPlayRelease();
    }
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    textureView = null;
    playSurface = null;
    reset();
    if (largeVideoContainerRoot != null) {
      largeVideoContainerRoot.release();
    }
    if (smallVideoContainerRoot != null) {
      smallVideoContainerRoot.release();
    }
  }

  /**
   * Clearing forcePause makes later preparation and seek completions resume playback instead of
   * holding paused.
   */
  public void startPlay() {
    forcePause = false;
    startPlayImp();
  }

  /**
   * The button is selected first to show the intent to play; the player starts only when both
   * player and surface are ready, and otherwise onPlayerSurfacePrepared calls this again later. A
   * denied audio focus request shows the player error and deselects the button.
   */
  private void startPlayImp() {
    playPauseBtn.setSelected(true);
    if (mediaPlayer != null && prepared()) {
      DebugLog.e(TAG, "on play start");
      if (!checkAudioFocus()) {
        showPlayerError();
        playPauseBtn.setSelected(false);
        return;
      }

      mediaPlayer.start();

      // A seek stored while paused is applied only after playback resumes.
      if (hasPendingSeek) {
        hasPendingSeek = false;
        seekToPosition(pendingSeekPosition);
      }
    }
  }

  /**
   * forcePause keeps the track paused through later preparation and seek completions until
   * startPlay is called.
   */
  public void pausePlay() {
    forcePause = true;
    pausePlayImp();
  }

  /**
   * Touches the player only when it is ready and not already paused, so repeated calls notify the
   * listener once. It also stops progress ticks and any pending expansion.
   */
  private void pausePlayImp() {
    playStarted = false;
    playPauseBtn.setSelected(false);
    if (mediaPlayer != null && prepared()
        && mediaPlayer.getPlayerState() != PlayerState.PAUSED) {
      DebugLog.e(TAG, "pausePlayImp " + mediaPlayer.getPlayerState());
      if (playListener != null) {
        playListener.onPlayPause();
      }
      DebugLog.e(TAG, "on play paused");
      // During a transient loss the focus is kept, so the focus listener can still receive the
      // gain that resumes playback.
      if (lastAudioFocusState != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
        audioManager.abandonAudioFocus(audioFocusListener);
      }

      mediaPlayer.pause();
      handler.removeMessages(UPDATE_SEEK);
      removeExpandVideo();
    }
  }

  /**
   * Refetching is left to the listener; with no listener nothing happens, not even the loading
   * state.
   */
  private void reload() {
    if (playListener != null) {
      playListener.onReload();
      showLoading();
    }
  }

  private void init(Context context) {
    LayoutInflater.from(context).inflate(R.layout.view_video_controller, this, true);
    initView(context);
  }

  private void initMedia(Context context) {
    AVOptions options = new AVOptions();
    // The player is created with its "timeout" option set to 10000.
    options.setInteger("timeout", 10000);

    mediaPlayer = new PLMediaPlayer(context, options);

    mediaPlayer.setScreenOnWhilePlaying(true);
    // Every player callback is routed to the listeners held by this view, so the state flags are
    // updated only from these handlers.
    mediaPlayer.setOnPreparedListener(preparedListener);
    mediaPlayer.setOnBufferingUpdateListener(bufferingUpdateListener);
    mediaPlayer.setOnInfoListener(infoListener);
    mediaPlayer.setOnSeekCompleteListener(seekCompleteListener);
    mediaPlayer.setOnCompletionListener(completionListener);
    mediaPlayer.setOnErrorListener(errorListener);

    if (currPlayMode == VideoPresenter.PLAY_MODE_LOOP) {
      mediaPlayer.setLooping(true);
    }
    else {
      mediaPlayer.setLooping(false);
    }
  }

  /**
   * Looks up the child views, wires their listeners and sizes the small container; the player
   * itself is created lazily by prepare.
   */
  private void initView(Context context) {
    smallVideoContainerRoot = (SmallVideoView) findViewById(R.id.view_video_container_small_root);
    RelativeLayout.LayoutParams layoutParams = (LayoutParams) smallVideoContainerRoot.getLayoutParams();
    // Margins share the screen space left after the fixed 55 dp height and 205 dp width. For
    // example, with a 1920x1080 screen at density 3, the height left is 1920-165=1755, giving
    // bottom 1755*56/314=312 and top 1755*12/314=67; the width left is 1080-615=465, giving
    // 465*13.5/462.5=13 on each side.
    layoutParams.bottomMargin = (int) ((SystemUtils.getHeight(context) - DisplayUtil.dip2px(context, 55.0F)) * 56d / 314d);
    layoutParams.topMargin = (int) ((SystemUtils.getHeight(context) - DisplayUtil.dip2px(context, 55.0F)) * 12d / 314d);
    layoutParams.leftMargin = (int) ((SystemUtils.getWidth(context) - DisplayUtil.dip2px(context, 205.0F)) * 13.5d / 462.5d);
    layoutParams.rightMargin = (int) ((SystemUtils.getWidth(context) - DisplayUtil.dip2px(context, 205.0F)) * 13.5d / 462.5d);
    smallVideoContainerRoot.setLayoutParams(layoutParams);
    smallVideoContainerRoot.setClickListener(new SmallVideoView.SmallVideoClickListener() {
      @Override
      public void onExpand() {
        expandVideo();
      }

      @Override
      public void onReload() {
        reload();
      }
    });

    playPauseBtn = (ImageView) findViewById(R.id.iv_play);
    modeSwitchBtn = (ImageView) findViewById(R.id.iv_mode);
    currTimeText = (TextView) findViewById(R.id.tv_curr_time);
    totalTimeText = (TextView) findViewById(R.id.tv_total_time);
    videoSeekBar = (SeekBar) findViewById(R.id.seek_video);
    soundCtlBtn = (ImageView) findViewById(R.id.iv_sound);
    soundSeekBar = (VerticalSeekBar) findViewById(R.id.seek_sound);
    soundSeekContainer = findViewById(R.id.fl_sound_seek_container);

    // Starts selected, but disableControl below keeps the button inert until showContent runs.
    playPauseBtn.setSelected(true);
    playPauseBtn.setOnClickListener(playPauseClickListener);
    modeSwitchBtn.setOnClickListener(modeSwitchClickListener);
    videoSeekBar.setOnSeekBarChangeListener(videoSeekListener);
    // Progress is measured in thousandths of the duration; the handler tick and the seek listener
    // both use this 0 to 1000 scale.
    videoSeekBar.setMax(1000);
    videoSeekBar.setProgress(0);

    soundCtlBtn.setOnClickListener(soundCtlListener);
    audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    // The slider range equals the music stream's volume steps, so its progress is the volume index
    // itself.
    soundSeekBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
    soundSeekBar.setOnSeekBarChangeListener(soundSeekListener);
    updateSoundSeekBar();

    disableControl();
    textureView = (TextureView) findViewById(R.id.tv_player);
    // Player output can be bound only after this listener reports a texture.
    textureView.setSurfaceTextureListener(surfaceTextureListener);
  }

  /**
   * Enables both controls; loading and error states disable them again.
   */
  public void showContent() {
    DebugLog.e(TAG, "show content");
    largeVideoContainerRoot.showVideo();
    smallVideoContainerRoot.showVideo();
    enableControl();
  }

  public void showLoading() {
    DebugLog.e(TAG, "loading... ");
    largeVideoContainerRoot.showLoading();
    smallVideoContainerRoot.showLoading();
    // Once prepared, loading locks only the play/pause button and leaves the seek bar usable, for
    // example during a seek; before preparation both controls are locked.
    if (prepared()) {
      disableControlOnLoading();
      enableControlOnLoading();
    }
    else {
      disableControl();
    }
    if (playListener != null) {
      playListener.onPlayLoading();
    }
    // Cleared so the next 10004 info code shows content again.
    playStarted = false;
  }

  public void showInitLoading() {
    DebugLog.e(TAG, "init loading... ");
    largeVideoContainerRoot.showInitLoading();
    smallVideoContainerRoot.showInitLoading();
    if (prepared()) {
      disableControlOnLoading();
      enableControlOnLoading();
    }
    else {
      disableControl();
    }
    playStarted = false;
  }

  /**
   * Clears playerPrepared, so a pausePlayImp called after this would not touch the player; the
   * player itself is not released here.
   */
  public void showPlayerError() {
    DebugLog.e(TAG, "player error");
    largeVideoContainerRoot.showPlayerError();
    smallVideoContainerRoot.showPlayerError();
    disableControl();
    playerPrepared = false;
    playStarted = false;
  }

  public void showServerError(String msg) {
    DebugLog.e(TAG, "server error");
    largeVideoContainerRoot.showServerError(msg);
    smallVideoContainerRoot.showServerError(msg);
    disableControl();
    playerPrepared = false;
    playStarted = false;
  }

  public void showNetworkError() {
    DebugLog.e(TAG, "network error");
    largeVideoContainerRoot.showNetError();
    smallVideoContainerRoot.showNetError();
    disableControl();
    playerPrepared = false;
    playStarted = false;
  }

  /**
   * After the release, the next prepare creates a fresh player.
   */
  public void showNetworkErrorAndReset() {
    // Paused while still prepared, so audio focus is abandoned and the listener hears the pause.
    pausePlayImp();
    showNetworkError();
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
      mediaPlayer = null;
    }
    playerPrepared = false;
    playStarted = false;
  }

  /**
   * True only after both onPrepared and onSurfaceTextureAvailable have fired for the current track
   * and surface.
   */
  private boolean prepared() {
    return playerPrepared && surfacePrepared;
  }

  /**
   * Called from both the prepared callback and the surface callback, and returns until the second
   * of them arrives. The surface is bound on every call, so a texture recreated by a move between
   * containers is bound again.
   */
  private void onPlayerSurfacePrepared() {
    if (!prepared() || mediaPlayer == null) {
      return;
    }

    if (playListener != null) {
      playListener.onPlayPrepared();
    }
    if (mediaPlayer != null) {
      mediaPlayer.setSurface(playSurface);
    }
    // If a different url was requested while preparing, that url is prepared at once instead of
    // playing this one. currUrl is non-null here because the prepare that led here set it.
    if (!TextUtils.isEmpty(pendingUrl) && !currUrl.equals(pendingUrl)) {
      prepare(pendingUrl);
    }
    else {
      DebugLog.e(TAG, "player prepared.");
      totalTimeText.setText(TimeUtils.generateTime(mediaPlayer.getDuration()));
      DebugLog.e(TAG, "videoSeekDragging: " + videoSeekDragging);
      // While the user drags the seek bar nothing starts; releasing the bar issues the seek, and
      // its completion starts playback.
      if (!videoSeekDragging) {
        DebugLog.e(TAG, "forcePause: " + forcePause);
        if (forcePause) {
          showContent();
          pausePlayImp();
        }
        else {
          startPlayImp();
        }
      }
    }
  }

  /**
   * Sends the player error code as an analytics event.
   */
  private void sensorPlayerError(int errorCode){
    SensorsTriggerHelper.Builder builder = new SensorsTriggerHelper.Builder("app_song_player_error");
    builder.statusCode(errorCode);
    SensorsTriggerHelper.sensorTrigger(builder);
  }

  // Reports a network error only when two IO errors arrive within one second.
  private void checkNetwork() {
    DebugLog.e(TAG, "check network " + lastIOErrorTime);
    if (lastIOErrorTime == 0) {
      lastIOErrorTime = System.currentTimeMillis();
    }
    else {
      // For example, a first IO error at t=0 records its time; a second one at t=400 ms reports
      // the network error and clears the timer, while a second one at t=1500 ms only starts a new
      // one-second window.
      if (System.currentTimeMillis() - lastIOErrorTime > 1000) {
        lastIOErrorTime = System.currentTimeMillis();
      }
      else {
        lastIOErrorTime = 0;
        showNetworkErrorAndReset();
      }
    }
  }

  private TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
      // A move between containers brings a new texture; the old one's surface goes.
      if (playSurface != null) {
        playSurface.release();
      }
      // Setting surfacePrepared and then calling onPlayerSurfacePrepared lets a texture that
      // arrives after onPrepared start playback.
      playSurface = new Surface(surface);
      surfacePrepared = true;
      onPlayerSurfacePrepared();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
      DebugLog.e(TAG, "surface texture destroyed");
      // With the surface gone, prepared() is false and nothing starts until a new texture arrives.
      surfacePrepared = false;
      pausePlayImp();
      // The view releases the texture; a new one comes when it is attached again.
      return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
  };

  private PLMediaPlayer.OnPreparedListener preparedListener = new PLMediaPlayer.OnPreparedListener() {
    @Override
    public void onPrepared(PLMediaPlayer plMediaPlayer, int preparedTime) {
      // The prepared flag is set before the shared check, which starts playback only if the
      // surface is also ready.
      playerPrepared = true;

      onPlayerSurfacePrepared();
    }
  };

  private PLMediaPlayer.OnBufferingUpdateListener bufferingUpdateListener = new PLMediaPlayer.OnBufferingUpdateListener() {
    @Override
    public void onBufferingUpdate(PLMediaPlayer plMediaPlayer, int percent) {
      DebugLog.e(TAG, "player buffer updated percent " + percent);
    }
  };

  private boolean bufferLoaded = false;
  private PLMediaPlayer.OnInfoListener infoListener = new PLMediaPlayer.OnInfoListener() {
    @Override
    public boolean onInfo(PLMediaPlayer plMediaPlayer, int what, int extra) {
      // Every buffering start re-arms the 10 s watchdog; if no buffering end arrives before it
      // fires, the handler reports a network error.
      if (what == PLMediaPlayer.MEDIA_INFO_BUFFERING_START) {
        DebugLog.e(TAG, "buffer start");
        bufferLoaded = false;
        handler.removeMessages(BUFFER_CHECK);
        handler.sendEmptyMessageDelayed(BUFFER_CHECK, BUFFER_CHECK_DURATION);
      }
      if (what == PLMediaPlayer.MEDIA_INFO_BUFFERING_END) {
        DebugLog.e(TAG, "buffer end");
        bufferLoaded = true;
      }
      if (what == PLMediaPlayer.MEDIA_INFO_BUFFERING_START) {
        // Loading is shown only for buffering after playback has begun; buffering during initial
        // preparation keeps the init loading view.
        if (playStarted) {
          showLoading();
          DebugLog.e(TAG, "showLoading: info connected or buffer start");
          playPauseBtn.setSelected(false);
        }
      }
      else if (what == 10004) {
        if (!playStarted && prepared()) {
          DebugLog.e(TAG, "show content: info video or audio frame rendering");
          playStarted = true;
          if (forcePause) {
            showContent();
            pausePlayImp();
          }
          else {
            if (mediaPlayer == null) {
              return false;
            }
            if (playListener != null) {
              playListener.onPlayStart();
            }
            playPauseBtn.setSelected(true);
            showContent();
            handler.removeMessages(UPDATE_SEEK);
            handler.sendEmptyMessageDelayed(UPDATE_SEEK, UPDATE_TIME_DURATION);
            // Auto-expansion is scheduled only while the small container is shown.
            if (!currVideoLarge) {
              postExpandVideo();
            }
          }
        }
      }
      return false;
    }
  };

  /**
   * Seek queueing: a drag released while a seek is running, or while paused, is stored in
   * pendingSeekPosition instead of being sent at once.
   */
  private boolean isSeeking;
  private boolean hasPendingSeek;
  private long pendingSeekPosition;
  private PLMediaPlayer.OnSeekCompleteListener seekCompleteListener = new PLMediaPlayer.OnSeekCompleteListener() {
    @Override
    public void onSeekComplete(PLMediaPlayer plMediaPlayer) {
      DebugLog.e(TAG, "player seek complete.");
      // A queued seek is chained straight away and isSeeking stays true, so only the last drag
      // position ends the seek.
      if (hasPendingSeek) {
        hasPendingSeek = false;
        seekToPosition(pendingSeekPosition);
      }
      else {
        isSeeking = false;
        // After a seek that the user started while paused, only content is shown; otherwise
        // playback restarts.
        if (forcePause) {
          DebugLog.e(TAG, "seek complete and pause");
          showContent();
        }
        else {
          DebugLog.e(TAG, "seek complete and play");
          startPlayImp();
        }
      }
    }
  };

  private PLMediaPlayer.OnCompletionListener completionListener = new PLMediaPlayer.OnCompletionListener() {
    @Override
    public void onCompletion(PLMediaPlayer plMediaPlayer) {
      // Pauses, resets the bar and notifies the listener, which may then prepare another track.
      pausePlayImp();
      videoSeekBar.setProgress(0);
      if (playListener != null) {
        playListener.onPlayComplete();
      }
    }
  };

  private PLMediaPlayer.OnErrorListener errorListener = new PLMediaPlayer.OnErrorListener() {
    @Override
    public boolean onError(PLMediaPlayer plMediaPlayer, int errorCode) {
      DebugLog.e(TAG, "error code: " + errorCode);
      sensorPlayerError(errorCode);
      // Code -3 goes only to checkNetwork and returns false, keeping the player. All other codes
      // fall through to the pause, the error view and the player release, and the method returns
      // true.
      switch (errorCode) {
        case -3:
          DebugLog.e(TAG, "ERROR_CODE_IO_ERROR");
          checkNetwork();
          return false;

        case -2:
          DebugLog.e(TAG, "failed to open player !");
          break;
        case -4:
          DebugLog.e(TAG, "failed to seek !");
          // Clearing the seek state keeps later drags from being queued behind a seek that will
          // never complete.
          isSeeking = false;
          hasPendingSeek = false;
          break;
        default:
          DebugLog.e(TAG, "unknown error !");
          break;
      }
      // Paused before showPlayerError clears the prepared flag, so audio focus is abandoned and
      // the listener hears the pause.
     pausePlayImp();
      showPlayerError();
      if (mediaPlayer != null) {
        mediaPlayer.stop();
        mediaPlayer.release();
        mediaPlayer = null;
      }
      return true;
    }
  };

  /**
   * Zero means no IO error is being timed.
   */
  private long lastIOErrorTime = 0;

  private View.OnClickListener playPauseClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      SensorsClickHelper.Builder builder = new SensorsClickHelper.Builder("app_song_video_paly_stop_button");
      SensorsClickHelper.sensorClick(builder);

      // The button's selected state stands for the current play intent. In the completed,
      // destroyed or error state, the button disables the controls and asks the listener to reload
      // instead of toggling.
      if (mediaPlayer.getPlayerState() != PlayerState.COMPLETED
          && mediaPlayer.getPlayerState() != PlayerState.DESTROYED
          && mediaPlayer.getPlayerState() != PlayerState.ERROR) {
        if (playPauseBtn.isSelected()) {
          pausePlay();
        }
        else {
          startPlay();
        }
      }
      else {
        disableControl();
        reload();
      }
    }
  };

  private View.OnClickListener modeSwitchClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      SensorsClickHelper.Builder builder = new SensorsClickHelper.Builder("app_song_video_play_mode_button");
      SensorsClickHelper.sensorClick(builder);

      // The listener returns the new mode; looping is set to match, and only PLAY_MODE_LOOP
      // repeats the track.
      if (modeSwitchListener != null) {
        int mode = modeSwitchListener.onSwitch();
        switch (mode) {
          case VideoPresenter.PLAY_MODE_SEQUENCE:
            modeSwitchBtn.setImageResource(R.drawable.mode_loop);
            if (mediaPlayer != null) {
              mediaPlayer.setLooping(false);
            }
            break;
          case VideoPresenter.PLAY_MODE_LOOP:
            modeSwitchBtn.setImageResource(R.drawable.mode_one_loop);
            if (mediaPlayer != null) {
              mediaPlayer.setLooping(true);
            }
            break;
          default:
            modeSwitchBtn.setImageResource(R.drawable.mode_random);
            if (mediaPlayer != null) {
              mediaPlayer.setLooping(false);
            }
        }
      }

    }
  };

  private boolean videoSeekDragging;
  private SeekBar.OnSeekBarChangeListener videoSeekListener = new SeekBar.OnSeekBarChangeListener() {
    public void onProgressChanged(SeekBar seekBar, int currProgress, boolean fromUser) {
      if (mediaPlayer != null && mediaPlayer.getPlayerState() != PlayerState.PREPARING) {
        // Shows the time under the thumb, e.g. a 200000 ms duration at progress 250 gives
        // 200000*250/1000=50000 ms. The 1000L keeps the arithmetic in long.
        currTimeText.setText(TimeUtils.generateTime(mediaPlayer.getDuration() * currProgress / 1000L));
      }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
      DebugLog.e(TAG, "video seek start");
      videoSeekDragging = true;
      // Stopping ticks keeps the handler from moving the thumb under the user's finger.
      handler.removeMessages(UPDATE_SEEK);
      removeExpandVideo();
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
      videoSeekDragging = false;
      DebugLog.e(TAG, "seek bar stop drag");
      if (isSeeking) {
        hasPendingSeek = true;
        // Converts progress to milliseconds, e.g. progress 500 of max 1000 on a 180000 ms track is
        // 90000 ms.
        pendingSeekPosition = mediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax();
      }
      else if (mediaPlayer.getPlayerState() == PlayerState.PAUSED) {
        // A seek released while paused is stored, and startPlayImp applies it once playback
        // resumes.
        hasPendingSeek = true;
        pendingSeekPosition = mediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax();
      }
      else {
        seekToPosition(mediaPlayer.getDuration() * seekBar.getProgress() / seekBar.getMax());
      }
    }
  };

  /**
   * Skipped when there is no player or it is idle or preparing. isSeeking stays set until
   * seekCompleteListener finishes, and showLoading locks the play button meanwhile.
   */
  private void seekToPosition(long position) {
    if (mediaPlayer == null
        || mediaPlayer.getPlayerState() == PlayerState.PREPARING
        || mediaPlayer.getPlayerState() == PlayerState.IDLE) {
      return;
    }
    DebugLog.e(TAG, "player seeking");
    showLoading();
    isSeeking = true;
    mediaPlayer.seekTo(position);
  }

  private void disableControl() {
    playPauseBtn.setEnabled(false);
    videoSeekBar.setEnabled(false);
  }

  private void enableControl() {
    playPauseBtn.setEnabled(true);
    videoSeekBar.setEnabled(true);
  }

  private void disableControlOnLoading() {
    playPauseBtn.setEnabled(false);
  }

  private void enableControlOnLoading() {
    videoSeekBar.setEnabled(true);
  }

  private View.OnClickListener soundCtlListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      SensorsClickHelper.Builder builder = new SensorsClickHelper.Builder("app_song_video_volume_control_button");
      SensorsClickHelper.sensorClick(builder);
      if (soundSeekContainer.getVisibility() == View.GONE) {
        soundSeekContainer.setVisibility(View.VISIBLE);
        postSoundSeekDismiss();
      }
      else {
        soundSeekContainer.setVisibility(View.GONE);
        removeSoundSeekDismiss();
      }
    }
  };

  private SeekBar.OnSeekBarChangeListener soundSeekListener = new SeekBar.OnSeekBarChangeListener() {
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      if (fromUser) {
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
        if (progress == 0) {
          soundCtlBtn.setBackgroundResource(R.drawable.bg_no_sound);
        }
        else {
          soundCtlBtn.setBackgroundResource(R.drawable.icon_mute_defult);
        }
      }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
      // While the volume slider is held, neither the expansion nor the slider dismissal may fire.
      removeExpandVideo();
      removeSoundSeekDismiss();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
      // Resyncs with the real stream volume, then restarts both timers.
      updateSoundSeekBar();
      postExpandVideo();
      postSoundSeekDismiss();
    }
  };


  private Handler handler = new Handler() {
    public void handleMessage(Message msg) {
      DebugLog.e(TAG, "handle msg " + msg.what);
      if (mediaPlayer != null) {
        DebugLog.e(TAG, msg.what + " " + mediaPlayer.getPlayerState());
      }
      // Ticks continue only in the playing, cached-playing or buffering states and with a known
      // duration, which also prevents dividing by zero. While buffering the labels freeze but
      // ticks keep coming.
      if (msg.what == UPDATE_SEEK
          && mediaPlayer != null
          && (mediaPlayer.getPlayerState() == PlayerState.PLAYING
          || mediaPlayer.getPlayerState() == PlayerState.PLAYING_CACHE
          || mediaPlayer.getPlayerState() == PlayerState.BUFFERING)
          && mediaPlayer.getDuration() != 0) {
        if (mediaPlayer.getPlayerState() != PlayerState.BUFFERING) {
          // For example, position 12340 ms of a 200000 ms track gives progress
          // 12340*1000/200000=61.
          videoSeekBar.setProgress((int) (mediaPlayer.getCurrentPosition() * 1000 / mediaPlayer.getDuration()));
          totalTimeText.setText(TimeUtils.generateTime(mediaPlayer.getDuration()));
        }
        // The next tick lands on the next whole second of playback: at 12340 ms it comes
        // 1000-340=660 ms later.
        sendMessageDelayed(obtainMessage(UPDATE_SEEK),
            UPDATE_TIME_DURATION
                - mediaPlayer.getCurrentPosition() % UPDATE_TIME_DURATION);
      }
      else if (msg.what == EXPAND) {
        expandVideo();
      }
      else if (msg.what == SOUND_SEEK_DISMISS) {
        soundSeekContainer.setVisibility(View.GONE);
      }
      else if (msg.what == BUFFER_CHECK) {
        // Reports a network error and releases the player if no buffering end arrived within 10 s.
        if (!bufferLoaded) {
          showNetworkErrorAndReset();
        }
      }
      else {
        super.handleMessage(msg);
      }
    }
  };

  /**
   * Acts only while playing in small mode. The same texture view moves to the large container, and
   * the texture is then recreated there and bound again through the surface listener.
   */
  public void expandVideo() {
    if (!currVideoLarge
        && mediaPlayer != null
        && (mediaPlayer.getPlayerState().equals(PlayerState.PLAYING)
        || mediaPlayer.getPlayerState().equals(PlayerState.PLAYING_CACHE))) {

      DebugLog.e(TAG, "video onExpand");
      currVideoLarge = true;
      largeVideoContainerRoot.setVisibility(View.VISIBLE); //show large container
      smallVideoContainerRoot.setVisibility(View.GONE); //hide small container

      smallVideoContainerRoot.removeVideoView(); //remove from small container
      largeVideoContainerRoot.addVideoView(textureView); //add video view to large container

      removeExpandVideo();

      largeVideoContainerRoot.setFocusableInTouchMode(true);
      // The large container takes focus so it receives key and touch input while shown.
      largeVideoContainerRoot.requestFocus();
      largeVideoContainerRoot.showLock();
    }
  }

  /**
   * Moves the texture view back and schedules the automatic expansion again, which happens only if
   * the track is still playing.
   */
  public void shrinkVideo() {
    if (currVideoLarge) {
      currVideoLarge = false;
      smallVideoContainerRoot.setVisibility(View.VISIBLE); //show small container
      largeVideoContainerRoot.setVisibility(View.GONE); //hide large container

      largeVideoContainerRoot.removeVideoView();
      smallVideoContainerRoot.addVideoView(textureView);

      postExpandVideo();
    }
  }

  public void postExpandVideo() {
    // Any earlier request is removed first, so at most one EXPAND message is queued.
    removeExpandVideo();
    if (!currVideoLarge
        && mediaPlayer != null
        && (mediaPlayer.getPlayerState().equals(PlayerState.PLAYING)
        || mediaPlayer.getPlayerState().equals(PlayerState.PLAYING_CACHE))) {
      Message msg = Message.obtain();
      msg.what = EXPAND;
      handler.sendMessageDelayed(msg, EXPAND_NOTIFY_DURATION);
    }
  }

  public void removeExpandVideo() {
    handler.removeMessages(EXPAND);
  }

  /**
   * Each call restarts the 2 s countdown, so the slider hides 2 s after the last interaction.
   */
  private void postSoundSeekDismiss() {
    handler.removeMessages(SOUND_SEEK_DISMISS);
    Message msg = Message.obtain();
    msg.what = SOUND_SEEK_DISMISS;
    handler.sendMessageDelayed(msg, SOUND_SEEK_DISMISS_DURATION);
  }

  private void removeSoundSeekDismiss() {
    handler.removeMessages(SOUND_SEEK_DISMISS);
  }

  /**
   * Reads the system music volume so that changes made outside the slider are shown; the icon
   * switches to the mute image at zero.
   */
  public void updateSoundSeekBar() {
    int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    if (volume == 0) {
      soundCtlBtn.setBackgroundResource(R.drawable.bg_no_sound);
    }
    else {
      soundCtlBtn.setBackgroundResource(R.drawable.icon_mute_defult);
    }
    soundSeekBar.setProgress(volume);
  }

  /**
   * The last focus change seen; reset sets it to AUDIOFOCUS_NONE, and pausePlayImp reads it to
   * keep the focus during a transient loss.
   */
  private int lastAudioFocusState;
  private AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

    // The volume saved before ducking and restored on gain. For example, 9 ducks to 9/2=4 and
    // returns to 9; a volume of 1 ducks to 0.
    private int lastVolume = 0;

    @Override
    public void onAudioFocusChange(int focusChange) {
      switch (focusChange) {
        case AudioManager.AUDIOFOCUS_GAIN:
          DebugLog.e(TAG, "audio focus gain");
          if (lastAudioFocusState == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, lastVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            lastVolume = 0;
          }
          lastAudioFocusState = AudioManager.AUDIOFOCUS_GAIN;
          // Every focus gain calls startPlayImp, which starts the player only if the player and
          // surface are ready.
          startPlayImp();
          break;

        case AudioManager.AUDIOFOCUS_LOSS:
          DebugLog.e(TAG, "audio focus loss");
          lastAudioFocusState = AudioManager.AUDIOFOCUS_LOSS;
          pausePlayImp();
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
          DebugLog.e(TAG, "audio focus loss transient can duck");
          lastAudioFocusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK;
          int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
          if (volume > 0) {
            lastVolume = volume;
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
                volume / 2, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
          }
          break;
        case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
          DebugLog.e(TAG, "audio focus loss transient");
          lastAudioFocusState = AudioManager.AUDIOFOCUS_LOSS_TRANSIENT;
          pausePlayImp();
          break;
        default:
      }
    }
  };

  /**
   * Requests lasting focus on the music stream at each start; any result other than granted counts
   * as a failure.
   */
  private boolean checkAudioFocus() {
    int focusRequest = audioManager.requestAudioFocus(audioFocusListener,
        AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    return focusRequest == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
  }

  public void setModeSwitchListener(ModeSwitchListener modeSwitchListener) {
    this.modeSwitchListener = modeSwitchListener;
  }

  public void setPlayListener(PlayListener playListener) {
    this.playListener = playListener;
  }

  /**
   * onSwitch advances the mode on the listener's side and returns the new one, which sets the icon
   * and looping.
   */
  public interface ModeSwitchListener {
    int onSwitch();
  }

  /**
   * Lifecycle callbacks that this view fires around loading, preparation, start, pause,
   * completion, release and reload.
   */
  public interface PlayListener {
    void onPlayLoading();
    void onPlayPrepared();
    void onPlayStart();
    void onPlayPause();
    void onPlayComplete();
    void onPlayRelease();
    void onReload();
  }
}
