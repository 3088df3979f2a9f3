/*
 * Shows a song's video player above a scrollable list of other videos, acting as the view half of
 * a presenter given through setPresenter. onCreateView builds the UI only when both the host
 * activity and the presenter are already set, then shows a loading state and asks the presenter
 * for data; the presenter answers through bindView, showCurrSong, startPlay and the error
 * callbacks. Listeners connect the controller view, the large video view and the list back to the
 * presenter, while broadcast receivers react to volume, connectivity and audio-output changes. The
 * initialized flag decides whether onDestroy tears anything down, and screen brightness read at
 * setup is restored when the fragment goes away.
 */
package com.cyvonex.song.play.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pili.pldroid.player.PlayerState;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.bean.ShareSuccessInfo;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.helper.SensorsClickHelper;
import com.cyvonex.song.helper.SensorsPageViewHelper;
import com.cyvonex.song.play.PlayerActivity;
import com.cyvonex.song.play.PlayerContract;
import com.cyvonex.song.play.adapter.PlayVideoAdapter;
import com.cyvonex.song.play.controller.VideoControllerView;
import com.cyvonex.song.play.interfaces.OnWindowFocusChangedListener;
import com.cyvonex.song.utils.BrightnessUtils;
import com.cyvonex.song.utils.DialogUtils;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.utils.NetworkInfoUtils;
import com.cyvonex.song.utils.ToastUtil;
import com.cyvonex.song.view.LargeVideoView;
import com.cyvonex.song.view.LoadingView;
import com.cyvonex.song.view.NetErrorView;
import com.cyvonex.song.view.ServerErrorView;

import java.util.ArrayList;
import java.util.List;

public class VideoFragment extends Fragment implements PlayerContract.VideoView, OnWindowFocusChangedListener {
    private static final String TAG = "VideoFragment";
    /**
     * Message code for the delayed connectivity re-check posted by networkReceiver and handled by
     * handler.
     */
    private static final int NETWORK_CHECK = 1;

    private LinearLayout contentView;
    private LoadingView loadingView;
    private NetErrorView netErrorView;
    private ServerErrorView serverErrorView;
    private ImageView backBtn;
    private TextView titleTxt;
    private ImageView shareBtn;
    private View videoAudioSwitchBtn;

    private VideoControllerView videoView;

    private RecyclerView videoList;
    private PlayVideoAdapter videoAdapter;
    private LinearLayoutManager linearLayoutManager;

    private LargeVideoView largeVideoView;

    private PlayerActivity playerActivity;
    private PlayerContract.VideoPresenter presenter;

    /**
     * Captured once in initVideo, before any user adjustment, so later code can restore the
     * brightness the screen had on entry.
     */
    private boolean isAutoBrightness;
    private float originLight;

    /**
     * Set only at the end of a full setup in onCreateView; onDestroy reads it before touching
     * views or receivers.
     */
    private boolean initialized = false;
    /**
     * The network receiver is registered lazily on the first startPlay, so this flag keeps
     * registration single and tells onDestroy whether to unregister.
     */
    private boolean networkReceiverRegistered;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a PlayerActivity; any other activity makes this cast throw
        // ClassCastException.
        playerActivity = (PlayerActivity) activity;
        DebugLog.e(TAG, "onAttach");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DebugLog.e(TAG, "onCreate");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        DebugLog.e(TAG, "onCreateView");
        View root = inflater.inflate(R.layout.fragment_video, container, false);

        // setPresenter must run before the view is created; otherwise an empty layout is returned,
        // initialized stays false and nothing is torn down later.
        if (playerActivity != null && presenter != null) {
            initView(root);
            initVideo(root);
            // Makes the hardware volume keys change the music stream while this screen is shown.
            playerActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);

            // Loading stays visible until the presenter calls bindView, showNetError or
            // showServerError, each of which swaps the visible state.
            showLoading();
            presenter.initData();

            IntentFilter volumeFilter = new IntentFilter();
            volumeFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
            // Paired with the unregister in onDestroy, which only runs because initialized is set
            // right after this.
            playerActivity.registerReceiver(volumeReceiver, volumeFilter);

            initialized = true;
        }

        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A page-view event is sent on every resume, but only once the presenter knows a current
        // song.
        sensorData();
    }

    private void sensorData() {
        if (presenter != null && presenter.getCurrSong() != null) {
            SensorsPageViewHelper.sensorEnter(
                    "app_song_video_page",
                    presenter.getCurrSong().getId(),
                    presenter.getCurrSong().getTitle()
            );
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog.e(TAG, "video fragment pause");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Skipping teardown when setup never ran avoids using null views and unregistering
        // receivers that were never registered, which would throw IllegalArgumentException.
        if (initialized) {
            DebugLog.e(TAG, "video fragment destroy");
            // onStartAdjust switches automatic brightness off during gesture adjustment, so it is
            // switched back on here if it was on at entry.
            if (isAutoBrightness) {
                BrightnessUtils.startAutoBrightness(playerActivity);
            }
            playerActivity.unregisterReceiver(volumeReceiver);
            // A network re-check still pending must not reset the released player.
            handler.removeMessages(NETWORK_CHECK);
            if (networkReceiverRegistered) {
                playerActivity.unregisterReceiver(networkReceiver);
            }
            videoView.releasePlay();
            presenter.detachView();
        }
    }

    /**
     * Player state captured when the window loses focus; null until the first focus loss.
     */
    private PlayerState lastPlayerState;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (hasFocus) {
            // Resumes only if the video was playing when focus was lost, so a video the user
            // paused stays paused.
            if ((lastPlayerState == PlayerState.PLAYING || lastPlayerState == PlayerState.PLAYING_CACHE)) {
                videoView.startPlay();
            }
        } else {
            lastPlayerState = videoView.getPlayerState();
            videoView.pausePlay();
        }
    }

    private void initView(View root) {
        backBtn = root.findViewById(R.id.iv_back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder(
                        "app_song_video_pag_back_home_page_button"));
                playerActivity.finish();
            }
        });

        shareBtn = root.findViewById(R.id.iv_share);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder(
                        "app_song_video_page_share_button"
                ));
                presenter.share();
            }
        });

        titleTxt = root.findViewById(R.id.tv_title);
        // Starts empty when no presenter or current song is known; showCurrSong sets the real
        // title later.
        titleTxt.setText(presenter == null ? "" :
                (presenter.getCurrSong() == null ? "" : presenter.getCurrSong().getTitle()));

        // Hidden again by showCurrSong and shown by onPlayPrepared only when the song has an audio
        // version.
        videoAudioSwitchBtn = root.findViewById(R.id.ll_switch);

        videoList = root.findViewById(R.id.rv_video_list);
        linearLayoutManager = new LinearLayoutManager(playerActivity);
        videoList.setLayoutManager(linearLayoutManager);
        // The adapter starts with an empty list; bindView and showMore fill it.
        videoAdapter = new PlayVideoAdapter(playerActivity, new ArrayList<SongsBean>());
        videoList.setAdapter(videoAdapter);
        videoList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        videoAdapter.setOnItemClickListener(videoItemClickListener);
        // Touch events drive load-more paging; the listener returns false so scrolling still
        // works.
        videoList.setOnTouchListener(videoListTouchListener);

        contentView = root.findViewById(R.id.ll_content);
        loadingView = root.findViewById(R.id.view_loading);
        netErrorView = root.findViewById(R.id.view_network_error);
        serverErrorView = root.findViewById(R.id.view_server_error);

        // Both retry buttons repeat the same first load that onCreateView starts.
        netErrorView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                presenter.initData();
            }
        });
        serverErrorView.findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading();
                presenter.initData();
            }
        });
    }

    private void initVideo(View root) {
        videoView = root.findViewById(R.id.view_video_controller);
        largeVideoView = root.findViewById(R.id.view_video_container_large_root);

        videoView.setPlayListener(playListener);
        videoView.setModeSwitchListener(modeSwitchListener);
        // The large view is the container the controller expands the video into; its shrink and
        // brightness callbacks come back through the listeners below.
        videoView.setLargeVideoContainerRoot(largeVideoView);
        largeVideoView.setShrinkListener(shrinkListener);
        largeVideoView.setAdjustLightListener(adjustLightListener);

        // Whether brightness is automatic decides which reading is the starting level used by
        // getCurrLight and recoverLight.
        isAutoBrightness = BrightnessUtils.isAutoBrightness(playerActivity);
        if (isAutoBrightness) {
            originLight = BrightnessUtils.getAutoScreenBrightness(playerActivity);
        } else {
            originLight = BrightnessUtils.getManualScreenBrightness(playerActivity);
        }
    }

    @Override
    public void setPresenter(PlayerContract.VideoPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void bindView(List<SongsBean> list) {
        showContent();
        // The player shows its own loading state until startPlay prepares a URL.
        videoView.showLoading();
        videoAdapter.setData(list);
    }

    @Override
    public void showMore(int position, List<SongsBean> list) {
        showContent();
        videoAdapter.addData(position, list);
    }

    @Override
    public void showCurrSong(final int position, final SongsBean songsBean) {
        DebugLog.e(TAG, songsBean.getTitle());
        titleTxt.setText(songsBean.getTitle());
        // Hidden until the new video reports prepared, so the button never switches to the
        // previous song.
        videoAudioSwitchBtn.setVisibility(View.GONE);
        videoView.setPlayMode(presenter.getPlayMode());
        videoAdapter.setCurrPlayPosition(position);
        // Posting waits until the list has laid out, and scrollToPosition still copes if its
        // height is zero.
        videoList.post(new Runnable() {
            @Override
            public void run() {
                scrollToPosition(position);
            }
        });
    }

    @Override
    public void startPlay(final int position, final SongsBean songsBean) {
        // Assumes the song has a video part; getSongVideo is dereferenced directly.
        videoView.prepare(songsBean.getSongVideo().getVideoUrl());

        // Registers the connectivity receiver only on the first play, since connectivity matters
        // only once streaming starts.
        if (!networkReceiverRegistered) {
            networkReceiverRegistered = true;
            // register network connect receiver
            IntentFilter netWorkFilter = new IntentFilter();
            netWorkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            playerActivity.registerReceiver(networkReceiver, netWorkFilter);
        }
    }

    @Override
    public void showNoMoreDownward() {
        ToastUtil.showOriginalToast(playerActivity, getString(R.string.msg_no_more));
    }

    @Override
    public void showVideoNetError() {
        videoView.showNetworkError();
    }

    @Override
    public void showVideoServerError(String error) {
        videoView.showServerError(error);
    }

    /**
     * Scrolls so the playing item sits in the middle of the list when it can, relying on each item
     * being 115dp tall.
     */
    private void scrollToPosition(int position) {
        int parentHeight = videoList.getHeight();
        // Before layout the height is zero, so the scroll just brings the item into view.
        if (parentHeight == 0) {
            videoList.smoothScrollToPosition(position);
        } else {
            int itemHeight = DisplayUtil.dip2px(playerActivity, 115);
            DebugLog.e(TAG, "item height " + itemHeight);
            DebugLog.e(TAG, "parent height " + parentHeight);

            // center the item when it is not near either end of the list
            int halfCount = Math.round(((float) parentHeight) / 2 / itemHeight);
            if (position < halfCount || position >= videoAdapter.getItemCount() - halfCount) {
                videoList.smoothScrollToPosition(position);
            } else {
                // With fixed-height items this offset is the top edge of the visible area measured
                // in item pixels.
                int currY = videoList.computeVerticalScrollOffset();
                DebugLog.e(TAG, "position: " + position + "currY: " + currY);
                // For position 5 with the numbers above: 5.5 * 345 - 600 = 1297 after the int
                // cast, so from offset 0 the list scrolls 1297px and item 5's centre lands at the
                // list's centre.
                int destY = (int) ((position + 0.5) * itemHeight - parentHeight / 2);
                videoList.smoothScrollBy(0, destY - currY);
            }
        }
    }

    @Override
    public void showNetError() {
        // Each of the four state methods shows exactly one of content, loading, network error or
        // server error and hides the other three.
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.VISIBLE);
        serverErrorView.setVisibility(View.GONE);
    }

    @Override
    public void showServerError(String errorMessage) {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        // The message is set before the view becomes visible, so it never shows stale text.
        serverErrorView.setErrorMessage(errorMessage);
        serverErrorView.setVisibility(View.VISIBLE);
    }

    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        netErrorView.setVisibility(View.GONE);
        serverErrorView.setVisibility(View.GONE);
    }

    private void showLoading() {
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        netErrorView.setVisibility(View.GONE);
        serverErrorView.setVisibility(View.GONE);
    }

    /**
     * The controller asks for a mode switch and shows whatever mode the presenter reports back.
     */
    private VideoControllerView.ModeSwitchListener modeSwitchListener = new VideoControllerView.ModeSwitchListener() {
        @Override
        public int onSwitch() {
            presenter.switchMode();
            return presenter.getPlayMode();
        }
    };

    private VideoControllerView.PlayListener playListener = new VideoControllerView.PlayListener() {
        // Tracks whether noisyAudioStreamReceiver is registered, so starts and pauses keep
        // registration and unregistration paired.
        private boolean registered = false;

        @Override
        public void onReload() {
            // Asks the presenter to restart the current video, for example after a playback error.
            presenter.playCurrVideo();
        }

        @Override
        public void onPlayPrepared() {
            // The song is captured when the player is prepared, so the click listener switches
            // with that song even if the presenter later moves on.
            final SongsBean songsBean = presenter.getCurrSong();
            // offer the switch to audio only when the song has an audio version
            boolean hasAudio = songsBean.getSongAudio() != null && songsBean.getSongAudio().getId() != null;
            if (hasAudio) {
                videoAudioSwitchBtn.setVisibility(View.VISIBLE);
                videoAudioSwitchBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder(
                                "app_song_toggle_audio_button"
                        ));
                        // Hands the captured song to the activity's fragment switch.
                        playerActivity.switchFragment(false, songsBean);
                    }
                });
            }
        }

        @Override
        public void onPlayStart() {
            // Marks the list item as playing; pause and loading clear the mark.
            videoAdapter.setCurrPlay(true);
            DebugLog.e(TAG, "play");
            if (!registered) {
                registered = true;
                IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
                playerActivity.registerReceiver(noisyAudioStreamReceiver, intentFilter);
            }
        }

        @Override
        public void onPlayPause() {
            videoAdapter.setCurrPlay(false);
            DebugLog.e(TAG, "pause");
            if (registered) {
                registered = false;
                // Unregistering on pause means an output change while paused does nothing.
                playerActivity.unregisterReceiver(noisyAudioStreamReceiver);
            }
        }

        @Override
        public void onPlayLoading() {
            videoAdapter.setCurrPlay(false);
            DebugLog.e(TAG, "loading");
        }

        @Override
        public void onPlayComplete() {
            // Reaching the end starts the next video through the presenter.
            presenter.playNextVideo();
        }

        @Override
        public void onPlayRelease() {
            // Release also unregisters, so the receiver never outlives the player.
            if (registered) {
                registered = false;
                playerActivity.unregisterReceiver(noisyAudioStreamReceiver);
            }
        }
    };

    private static void videoShareSuccess(ShareSuccessInfo shareSuccessInf) {

    }

    private PlayVideoAdapter.OnItemClickListener videoItemClickListener = new PlayVideoAdapter.OnItemClickListener() {
        @Override
        public void onClick(int position, SongsBean songsBean) {
            SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder(
                    "app_song_video_page_card_area"
            ));
            // Clicking the video already playing does nothing; the id comparison calls equals on
            // the clicked song's id, so it must not be null.
            if (!songsBean.getId().equals(presenter.getCurrSong().getId())) {
                DebugLog.e(TAG, "position " + position + " song " + songsBean.toString());
                // Updates the title, highlight and scroll here first, then the presenter starts
                // playback of the chosen position.
                showCurrSong(position, songsBean);
                presenter.playVideo(position);
            }
        }
    };

    // loads more items when the list is dragged past either end
    private View.OnTouchListener videoListTouchListener = new View.OnTouchListener() {
        // Threshold in the raw pixel units of MotionEvent coordinates.
        private float LOAD_TRIGGER_DIS = 40;
        // A value of -1 means no start point yet; the start is taken from the first MOVE event,
        // not from DOWN.
        private float downY = -1;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // The expanded video is removed while the list is dragged and posted again on
                // release.
                videoView.removeExpandVideo();
                if (downY < 0) {
                    downY = event.getY();
                }
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
                videoView.postExpandVideo();
                int totalItemCount = videoAdapter.getItemCount();
                int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
                int visibleItemCount = videoList.getChildCount();
                // Example: 20 items, last visible position 19 (greater than 18) and a finger
                // moving from y 800 to 740 gives 60 > 40, so the next page below is requested.
                if (lastVisibleItemPosition > totalItemCount - 2 && visibleItemCount > 0 &&
                        downY - event.getY() > LOAD_TRIGGER_DIS) {
                    presenter.loadMoreDownward();
                }
                int firstVisibleItemPosition = linearLayoutManager.findFirstVisibleItemPosition();
                // First visible position 0 or 1 together with a downward drag of more than 40px
                // requests the page above.
                if (firstVisibleItemPosition < 2 && visibleItemCount > 0 &&
                        event.getY() - downY > LOAD_TRIGGER_DIS) {
                    presenter.loadMoreUpward();
                }
                // Reset so the next gesture records a fresh start point.
                downY = -1;
            }
            return false;
        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // A lost connection is re-checked after one second instead of at once, so a short
                // drop does not reset playback.
                if (!NetworkInfoUtils.isNetworkConnected(context)) {
                    handler.sendEmptyMessageDelayed(NETWORK_CHECK, 1000);
                    DebugLog.e(TAG, "fragment check later");
                } else {
                    // The mobile-data warning shows only once per activity; the flag lives on
                    // PlayerActivity, so other fragments in the same activity share it.
                    if (NetworkInfoUtils.isMobileConnected(context) && !playerActivity.isMobileDetected()) {
                        DebugLog.e(TAG, "fragment mobile check");
                        // Playback stays paused until the dialog is answered: confirm resumes,
                        // cancel closes the player.
                        videoView.pausePlay();
                        playerActivity.setMobileDetected(true);
                        DialogUtils.createAndShowChooseDialog(playerActivity,
                                "",
                                getResources().getString(R.string.mobile_use_tip),
                                getResources().getString(R.string.confirm),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        videoView.startPlay();
                                    }
                                },
                                getResources().getString(R.string.cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        playerActivity.finish();
                                    }
                                },
                                null
                        );
                    }
                }
            }
        }
    };

    private BroadcastReceiver volumeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter admits only this action, so getAction is never null here.
            if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
                videoView.updateSoundSeekBar();
                largeVideoView.updateSoundProgress();
            }
        }
    };

    private BroadcastReceiver noisyAudioStreamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                // Pauses when audio output is about to become loud through the speaker, for
                // example when headphones are unplugged.
                videoView.pausePlay();
            }
        }
    };

    private LargeVideoView.ShrinkListener shrinkListener = new LargeVideoView.ShrinkListener() {
        @Override
        public void shrink() {
            videoView.shrinkVideo();
        }
    };

    private LargeVideoView.AdjustLightListener adjustLightListener = new LargeVideoView.AdjustLightListener() {
        // False until the first adjustment; after that the window brightness, not originLight, is
        // the current level.
        private boolean hasAdjusted;

        @Override
        public float getCurrLight() {
            return hasAdjusted ? BrightnessUtils.getWindowBrightness(playerActivity) : originLight;
        }

        @Override
        public void onStartAdjust() {
            // Automatic brightness would override the window value, so it is switched off here and
            // switched back on in onDestroy.
            if (isAutoBrightness) {
                DebugLog.e(TAG, "start adjusting light");
                BrightnessUtils.stopAutoBrightness(playerActivity);
            }
        }

        @Override
        public float adjustLight(float percent) {
            float light = getCurrLight();
            DebugLog.e(TAG, "curr light: " + light);
            light += percent;
            // Clamps to the 0 to 1 window-brightness range; for example 0.9 plus 0.25 gives 1.15,
            // which is clamped to 1.0.
            light = Math.max(Math.min(light, 1), 0);
            BrightnessUtils.setWindowBrightness(playerActivity, light);
            hasAdjusted = true;
            return light;
        }

        @Override
        public void recoverLight() {
            DebugLog.e(TAG, "recover light");
            // hasAdjusted stays true, but the window brightness now equals originLight, so the
            // next adjustment starts from the restored level.
            BrightnessUtils.setWindowBrightness(playerActivity, originLight);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * messages run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == NETWORK_CHECK) {
                // The reset happens only if the network is still down after the delay; a quick
                // reconnection lets playback continue.
                if (!NetworkInfoUtils.isNetworkConnected(playerActivity)) {
                    videoView.showNetworkErrorAndReset();
                }
            } else {
                super.handleMessage(msg);
            }
        }
    };
}
