/*
 * Full-screen video overlay that hosts a TextureView, shows loading and error panels, and turns
 * touches into brightness, volume, lock and shrink actions. Touches on the controller layer go
 * through onTouch. It works out whether the press began in the left or right border strip, then
 * passes the event to lockGestureDetector for the lock-icon corner or to gestureDetector for
 * everything else. Vertical scrolls in the left strip change brightness through
 * AdjustLightListener, and in the right strip they change music-stream volume through
 * AudioManager. A selected lock icon means locked: adjustments and the back-key shrink are
 * blocked, and showLock hides the icon again five seconds after it is shown.
 */
package com.cyvonex.song.view;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.utils.ToastUtil;

public class LargeVideoView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {

	private static final String TAG = "LargeVideoView";
	/**
	 * Width of the left and right strips where a vertical drag adjusts brightness or volume;
	 * initParams converts it to pixels.
	 */
	private static final int TRIGGER_ADJUST_BORDER_WIDTH_IN_DP = 200;
	/**
	 * A scroll of this many pixels counts as a whole 1.0 change; half that distance gives a delta
	 * of 0.5 to adjustLight or addProgress.
	 */
	private static final int DRAG_MAX_DISTANCE_IN_DP = 100;

	/**
	 * Message code and delay in ms after which the handler hides the lock icon.
	 */
	private static final int LOCK_DISMISS = 1;
	private static final int LOCK_DISMISS_DURATION = 5000;

	/** 1、视频容器的父容器 */
	private FrameLayout largeVideoContainerParent;
	/** 2、视频容器 */
	private FrameLayout largeVideoContainer;
	/** 3、控制容器 */
	private RelativeLayout largeVideoControllerFloat;
	/** 4、亮度进度条 */
	private LightProgressBar lightProgressBar;
	/** 5、音量进度条 */
	private SoundProgressBar soundProgressBar;
	/** 6、锁定引导视图 */
	private View lockGuideView;
	/** 7、关闭按钮 */
	private ImageView dismissBtn;
	/** 8、锁定 */
	private ImageView lockImg;

	/** 9、加载视图 */
	private LoadingView largeLoadingView;
	/** 10、播放器错误视图 */
	private PlayerErrorView largePlayerErrorView;
	/** 11、服务器错误视图 */
	private ServerErrorView largeServerErrorView;
	/** 12、网络错误视图 */
	private NetErrorView largeNetErrorView;

	private ShrinkListener shrinkListener;
	private AdjustLightListener adjustLightListener;

	/** 非锁定状态——触发调节音量/亮度的窗口宽度 */
	private float triggerAdjustBorderWidth;
	private float dragMaxDistance;
	/**
	 * Raw X of the last ACTION_DOWN, which decides which strip a gesture belongs to;
	 * resetAdjustParams sets it back to 0.
	 */
	private float downX;

	/**
	 * Set while a gesture that began in the left strip (light) or right strip (sound) is being
	 * handled, so onTouch can end it when the finger leaves that strip.
	 */
	private boolean adjustingLight;
	private boolean adjustingSound;

	private TextureView videoView;

	AudioManager audioManager;
	/**
	 * Highest music-stream index, used to convert between the bar's 0..1 progress and a volume
	 * index.
	 */
	private int MAX_VOLUME;

	public interface ShrinkListener {
		void shrink();
	}

	/**
	 * Host callbacks for brightness: getCurrLight gives the level the bar shows, adjustLight takes
	 * a delta as a fraction of dragMaxDistance and returns the level to show, and recoverLight
	 * runs on every shrink.
	 */
	public interface AdjustLightListener {
		void onStartAdjust();

		float getCurrLight();

		float adjustLight(float percentDelta);

		void recoverLight();
	}

	public void setShrinkListener(ShrinkListener listener) {
		shrinkListener = listener;
	}

	public void setAdjustLightListener(AdjustLightListener lightListener) {
		adjustLightListener = lightListener;
	}

	/**
	 * Handles touches in the lock-icon corner. A tap locks, showing the guide toast only if it was
	 * unlocked. A long press unlocks when locked, shrinks when visible and unlocked, or reveals
	 * the icon unlocked when hidden. onDown returns true so the detector keeps receiving the
	 * gesture.
	 */
	private GestureDetector lockGestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			if (!lockImg.isSelected()) {
				ToastUtil.showOriginalToast(getContext(), getContext().getResources().getString(R.string.lock_guide));
			}
			lockImg.setSelected(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			return true;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (lockImg.getVisibility() == View.VISIBLE) {
				if (lockImg.isSelected()) {
					lockImg.setSelected(false);
				} else {
					lockImg.setSelected(false);
					shrink();
				}
			} else {
				lockImg.setVisibility(View.VISIBLE);
				lockImg.setSelected(false);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true;
		}
	});

	private GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.OnGestureListener() {

		@Override
		public boolean onDown(MotionEvent e) {
			DebugLog.e(TAG, "down");
			if (adjustLightListener != null) {
				// Reloading the level at the start of each gesture makes a drag start from the
				// current brightness.
				lightProgressBar.setLightness(adjustLightListener.getCurrLight());
			}
			return true;
		}

		@Override
		public void onShowPress(MotionEvent e) {
			DebugLog.e(TAG, "press");
		}

		@Override
		public void onLongPress(MotionEvent e) {
			DebugLog.e(TAG, "long press");
			if (lockImg.getVisibility() == View.VISIBLE) {
				if (lockImg.isSelected()) {
					lockImg.setSelected(false);
				} else {
					lockImg.setSelected(false);
					shrink();
				}
			} else {
				lockImg.setVisibility(View.VISIBLE);
				lockImg.setSelected(false);
			}
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			DebugLog.e(TAG, "fling");
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			DebugLog.e(TAG, "click");
			// When the icon is hidden or locked, a tap shows it and restarts its 5 s timer; when
			// it is visible and unlocked, a tap leaves full screen.
			if (lockImg.getVisibility() != View.VISIBLE || lockImg.isSelected()) {
				showLock();
			} else {
				shrink();
			}
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!lockImg.isSelected()) {
				// The start and the current point must both lie in the left strip. distanceY is
				// previous Y minus current Y, so dragging up gives a positive delta.
				if (e1.getRawX() <= triggerAdjustBorderWidth && e2.getRawX() <= triggerAdjustBorderWidth) {
					if (adjustLightListener != null) {
						adjustLightListener.onStartAdjust();
					}
					lightProgressBar.setVisibility(VISIBLE);
					adjustLight(distanceY);
				}
				// The right strip is measured back from the controller layer's width and compared
				// with screen-relative raw X.
				if (e1.getRawX() >= largeVideoControllerFloat.getWidth() - triggerAdjustBorderWidth && e2.getRawX() >= largeVideoControllerFloat.getWidth() - triggerAdjustBorderWidth) {
					soundProgressBar.setVisibility(VISIBLE);
					adjustSound(distanceY);
				}
			}
			return true;
		}
	});

	/**
	 * Only LOCK_DISMISS is handled, and it just hides the lock icon.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOCK_DISMISS:
				lockImg.setVisibility(View.GONE);
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		};
	};

	public LargeVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
		initParams(context);
	}

	public LargeVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
		initParams(context);
	}

	public LargeVideoView(Context context) {
		super(context);
		initView(context);
		initParams(context);
	}

	/**
	 * Inflates the layout and wires the listeners, then loads the current music volume into the
	 * sound bar and starts the lock icon's auto-hide timer.
	 */
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.view_video_large, this, true);
		largeVideoContainerParent = (FrameLayout) findViewById(R.id.fl_video_container_large_parent);
		largeVideoContainer = (FrameLayout) findViewById(R.id.fl_video_container_large);
		largeVideoControllerFloat = (RelativeLayout) findViewById(R.id.rl_video_large_controller_float);
		lightProgressBar = (LightProgressBar) findViewById(R.id.view_progress_light);
		soundProgressBar = (SoundProgressBar) findViewById(R.id.view_progress_sound);

		lockGuideView = findViewById(R.id.rl_video_lock_guide);
		dismissBtn = (ImageView) findViewById(R.id.iv_dismiss);
		lockImg = (ImageView) findViewById(R.id.iv_lock);

		largeLoadingView = (LoadingView) findViewById(R.id.view_large_loading);
		largePlayerErrorView = (PlayerErrorView) findViewById(R.id.view_large_player_error);
		largeServerErrorView = (ServerErrorView) findViewById(R.id.view_large_server_error);
		largeNetErrorView = (NetErrorView) findViewById(R.id.view_large_network_error);
		largeLoadingView.setBackgroundResource(R.color.color_coffee);
		largePlayerErrorView.setBackgroundResource(R.color.color_black_40_transparent);
		largeServerErrorView.setBackgroundResource(R.color.color_black_40_transparent);
		largeNetErrorView.setBackgroundResource(R.color.color_black_40_transparent);

		// The guide appears only on the first full-screen open. The flag is cleared at once so
		// later instances skip it, and only in that case is the dismiss button wired.
		if (SettingPreferences.getVideoFullScreenFirstOpen(getContext())) {
			// 首次进入全屏播放
			lockGuideView.setVisibility(View.VISIBLE);
			SettingPreferences.setVideoFullScreenFirstOpen(getContext(), false);
			dismissBtn.setOnClickListener(this);
		} else {
			lockGuideView.setVisibility(View.GONE);
		}

		// Back is always consumed, but it shrinks only when unlocked.
		this.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean retVal = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (!lockImg.isSelected()) {
						shrink();
					}
					retVal = true;
				}
				return retVal;
			}
		});

		// Being clickable lets the guide take touches instead of passing them to the controller
		// layer beneath.
		lockGuideView.setClickable(true);
		largeLoadingView.setOnClickListener(this);
		largePlayerErrorView.setOnClickListener(this);
		largeServerErrorView.setOnClickListener(this);
		largeNetErrorView.setOnClickListener(this);
		lockImg.setOnTouchListener(this);
		largeVideoControllerFloat.setOnTouchListener(this);

		audioManager = (AudioManager) getContext().getSystemService(getContext().AUDIO_SERVICE);
		MAX_VOLUME = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The float division keeps the fraction: volume 7 of 15 gives 0.467 rather than 0.
		soundProgressBar.setProgress((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / MAX_VOLUME);
		showLock();
	}

	private void initParams(Context context) {
		dragMaxDistance = DisplayUtil.dip2px(context, DRAG_MAX_DISTANCE_IN_DP);
		triggerAdjustBorderWidth = DisplayUtil.dip2px(context, TRIGGER_ADJUST_BORDER_WIDTH_IN_DP);
	}

	/**
	 * Every click other than the dismiss button comes from the loading or error panels and leaves
	 * full screen.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_dismiss: // 关闭锁定引导
			lockGuideView.setVisibility(View.GONE);
			showLock();
			break;
		default:
			// 收缩
			shrink();
			break;
		}
	}

	/**
	 * Notifies the host first, then lets the light listener restore brightness.
	 */
	private void shrink() {
		if (shrinkListener != null) {
			shrinkListener.shrink();
		}

		if (adjustLightListener != null) {
			adjustLightListener.recoverLight();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = true;
		// The lock detector gets the event only when it targets the icon and its raw position
		// falls in a bottom-right corner the size of the icon; all other events go through the
		// strip logic.
		if (v.getId() == R.id.iv_lock && event.getRawX() >= largeVideoControllerFloat.getWidth() - lockImg.getWidth() && event.getRawY() >= largeVideoControllerFloat.getHeight() - lockImg.getHeight()) {
			result = lockGestureDetector.onTouchEvent(event);
		} else {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				downX = event.getRawX();
			}

			// The flags follow downX on every event, not only on ACTION_DOWN.
			if (downX <= triggerAdjustBorderWidth) {
				adjustingLight = true;
			}

			if (downX >= largeVideoControllerFloat.getWidth() - triggerAdjustBorderWidth) {
				adjustingSound = true;
			}

			// When the finger leaves the strip it started in, the bars hide and the event skips
			// the detector. Example: down at 100 px, strip 600 px, move to 650 px gives a reset.
			// Because downX is then 0, later events of that gesture count as left-strip and keep
			// resetting while outside it.
			if (adjustingLight && event.getRawX() > triggerAdjustBorderWidth) {
				resetAdjustParams();
			} else if (adjustingSound && event.getRawX() < largeVideoControllerFloat.getWidth() - triggerAdjustBorderWidth) {
				resetAdjustParams();
			} else {
				// On ACTION_UP the bars hide before the detector sees the up, so a tap still
				// reaches onSingleTapUp.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					resetAdjustParams();
				}
				result = gestureDetector.onTouchEvent(event);
			}
		}
		return result;
	}

	private void resetAdjustParams() {
		downX = 0;
		adjustingLight = false;
		adjustingSound = false;
		lightProgressBar.setVisibility(GONE);
		soundProgressBar.setVisibility(GONE);
	}

	/**
	 * With no light listener, neither the brightness nor the bar changes.
	 */
	private void adjustLight(float distanceY) {
		if (adjustLightListener != null) {
			lightProgressBar.setLightness(adjustLightListener.adjustLight(distanceY / dragMaxDistance));
		}
	}

	private void adjustSound(float distanceY) {
		float percent = distanceY / dragMaxDistance;
		DebugLog.e(TAG, "adjust sound percent: " + percent);
		soundProgressBar.addProgress(percent);
		// Progress is rounded back to a stream index: 0.5 with a maximum of 15 gives round(7.5) =
		// 8. Flag 0 shows no system volume UI.
		int volume = Math.round(soundProgressBar.getProgress() * MAX_VOLUME);
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	/**
	 * Resyncs the bar with the actual stream volume after changes made outside this view's drags.
	 */
	public void updateSoundProgress() {
		soundProgressBar.setProgress((float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / MAX_VOLUME);
	}

	public void showVideo() {
		largeVideoContainerParent.setVisibility(View.VISIBLE);
		largePlayerErrorView.setVisibility(View.GONE);
		largeLoadingView.setVisibility(View.GONE);
		largeServerErrorView.setVisibility(View.GONE);
		largeNetErrorView.setVisibility(View.GONE);
	}

	/**
	 * Translucent background, so the video frame stays visible behind the spinner, unlike
	 * showInitLoading's opaque colour.
	 */
	public void showLoading() {
		largePlayerErrorView.setVisibility(View.GONE);
		largeLoadingView.setBackgroundResource(R.color.color_black_40_transparent);
		largeLoadingView.setVisibility(View.VISIBLE);
		largeServerErrorView.setVisibility(View.GONE);
		largeNetErrorView.setVisibility(View.GONE);
	}

	public void showInitLoading() {
		largePlayerErrorView.setVisibility(View.GONE);
		largeLoadingView.setBackgroundResource(R.color.color_coffee);
		largeLoadingView.setVisibility(View.VISIBLE);
		largeServerErrorView.setVisibility(View.GONE);
		largeNetErrorView.setVisibility(View.GONE);
	}

	/**
	 * Each error panel also leaves full screen through shrink.
	 */
	public void showServerError(String errMsg) {
		largePlayerErrorView.setVisibility(View.GONE);
		largeLoadingView.setVisibility(View.GONE);
		largeServerErrorView.setVisibility(View.VISIBLE);
		largeServerErrorView.setErrorMessage(errMsg);
		largeNetErrorView.setVisibility(View.GONE);
		shrink();
	}

	public void showNetError() {
		largePlayerErrorView.setVisibility(View.GONE);
		largeLoadingView.setVisibility(View.GONE);
		largeServerErrorView.setVisibility(View.GONE);
		largeNetErrorView.setVisibility(View.VISIBLE);
		shrink();
	}

	public void showPlayerError() {
		largePlayerErrorView.setVisibility(View.VISIBLE);
		largeLoadingView.setVisibility(View.GONE);
		largeServerErrorView.setVisibility(View.GONE);
		largeNetErrorView.setVisibility(View.GONE);
		shrink();
	}

	/**
	 * The reference is kept so removeVideoView can detach this exact view.
	 */
	public void addVideoView(TextureView view) {
		videoView = view;
		largeVideoContainer.addView(view);
	}

	public void removeVideoView() {
		if (videoView != null) {
			largeVideoContainer.removeView(videoView);
		}
	}

	/**
	 * Unlocks and cancels any pending auto-hide so the handler no longer acts on the icon after
	 * release.
	 */
	public void release() {
		shrinkListener = null;
		videoView = null;
		largeVideoContainer.removeAllViews();
		lockImg.setSelected(false);
		handler.removeMessages(LOCK_DISMISS);
	}

	/**
	 * Removing the pending message first restarts the 5 s countdown instead of queuing several.
	 */
	public void showLock() {
		lockImg.setVisibility(View.VISIBLE);
		handler.removeMessages(LOCK_DISMISS);
		Message msg = Message.obtain();
		msg.what = LOCK_DISMISS;
		handler.sendMessageDelayed(msg, LOCK_DISMISS_DURATION);
	}
}
