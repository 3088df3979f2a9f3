/*
 * Runs the video side of a player screen: it loads a list of videos around a starting song, tracks
 * which one is current, pages more in at either end and picks the next video by play mode.
 * initData asks for a first page, onDataInitialized tops up a short page with songs above it, then
 * binds the list and plays; playVideo shows the summary, fetches the song's detail and swaps it
 * into the list before telling the view to start. Requests go through ReHttpUtils and SongService
 * with ReSubscriber callbacks and are tracked so detachView can cancel them. Sharing remembers the
 * song shown when the dialog opened and reports success for two platforms when the user is logged
 * in.
 */
package com.cyvonex.song.play.presenter;

import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.bean.ShareSuccessInfo;
import com.cyvonex.song.bean.SongResponse;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.play.PlayerActivity;
import com.cyvonex.song.play.PlayerContract;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.base.ReSubscriber;
import com.cyvonex.song.renet.service.SongService;
import com.cyvonex.song.share.ShareListener;
import com.cyvonex.song.share.SharePlatform;
import com.cyvonex.song.share.ShareUtils;
import com.cyvonex.song.utils.SystemUtils;
import com.cyvonex.song.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class VideoPresenter implements PlayerContract.VideoPresenter {
    /**
     * Play mode values; switchMode cycles them 0, 1, 2 and back to 0, and getNextSongIndex treats
     * any value other than 0 or 2 as random.
     */
    public static final int PLAY_MODE_SEQUENCE = 0;
    public static final int PLAY_MODE_RANDOM = 1;
    public static final int PLAY_MODE_LOOP = 2;
    private static final String TAG = "VideoPresenter";
    /**
     * Page size sent with every list request, and parsed back by onDataInitialized to tell whether
     * the first page is short.
     */
    private static final String LOAD_LIMIT = String.valueOf(5);
    private PlayerActivity activity;
    private PlayerContract.VideoView view;
    private int currPlayMode;

    //video
    private List<SongsBean> currVideos;
    /**
     * Starts as the song the screen was opened with, then follows the video being played, replaced
     * by its detail once that arrives.
     */
    private SongsBean currSong;
    /**
     * -1 means no video has been chosen yet, so playCurrVideo looks up currSong in the list; the
     * index shifts when a page is added above it.
     */
    private int currVideoIndex;
    /**
     * Kept outside compositeSubscription so each playVideo can cancel the previous detail request
     * and only the latest one updates the list.
     */
    private Subscription videoInfoSubscription;

    /**
     * Stops a second upward page request while one is in flight; cleared on success, server error
     * and exception alike.
     */
    private boolean isLoadingUpward;

    private boolean isLoadingDownward;

    /**
     * The song the share dialog was opened for, so the success callback reports that song even if
     * playback has moved on.
     */
    private SongsBean shareSongsBean;

    private CompositeSubscription compositeSubscription;

    /**
     * Registers itself with the view and reads the saved play mode; no data is loaded until
     * initData is called.
     */
    public VideoPresenter(PlayerContract.VideoView view, PlayerActivity activity, SongsBean song) {
        this.activity = activity;
        this.view = view;
        this.view.setPresenter(this);
        compositeSubscription = new CompositeSubscription();
        currVideoIndex = -1;
        currPlayMode = SettingPreferences.getVideoPlayMode(activity);
        this.currSong = song;
    }

    @Override
    public void initData() {
        // The first page is keyed on the starting song's id with the "default" direction; its
        // songs go to onDataInitialized.
        Subscription subscription = ReHttpUtils.getRetrofit(false).create(SongService.class).getSongs(currSong.getId(),
                "video", "default", LOAD_LIMIT).subscribe(new ReSubscriber<SongResponse>(false) {
            @Override
            public void onNext(SongResponse songResponse) {
                onDataInitialized(songResponse);
            }

            @Override
            public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                view.showServerError(errorMessage.getError().getMessage());
                return true;
            }

            @Override
            public boolean onException(Throwable e) {
                view.showNetError();
                return true;
            }
        });
        compositeSubscription.add(subscription);
    }

    @Override
    public void loadMoreUpward() {
        if (!isLoadingUpward) {
            isLoadingUpward = true;
            // Upward paging anchors on the first song's id, so currVideos must already be filled
            // by onDataInitialized.
            Subscription subscription = ReHttpUtils.getRetrofit(false).create(SongService.class).getSongs(currVideos.get(0).getId()
                    , "video", "upward", LOAD_LIMIT).subscribe(new ReSubscriber<SongResponse>(false) {
                @Override
                public void onNext(SongResponse songResponse) {
                    currVideos.addAll(0, songResponse.getSongs());
                    // Prepending moves every existing song down, so the index moves by the same
                    // count to keep pointing at the same video: index 2 with 5 new songs becomes
                    // 7.
                    currVideoIndex += songResponse.getSongs().size();
                    isLoadingUpward = false;
                    view.showMore(0, songResponse.getSongs());
                }

                @Override
                public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                    isLoadingUpward = false;
                    return true;
                }

                @Override
                public boolean onException(Throwable e) {
                    isLoadingUpward = false;
                    return true;
                }
            });
            compositeSubscription.add(subscription);
        }
    }

    @Override
    public void loadMoreDownward() {
        if (!isLoadingDownward) {
            isLoadingDownward = true;
            // Downward paging anchors on the last song's id.
            Subscription subscription = ReHttpUtils.getRetrofit(false).create(SongService.class).getSongs(currVideos.get(currVideos.size()-1).getId(),
                    "video", "downward", LOAD_LIMIT).subscribe(new ReSubscriber<SongResponse>(false) {
                @Override
                public void onNext(SongResponse songResponse) {
                    if (songResponse.getSongs() != null && songResponse.getSongs().size() != 0) {
                        // The view is told before the list grows, so the insert position is the
                        // old size, where the new songs begin: a list of 10 gets them at 10
                        // onward.
                        view.showMore(currVideos.size(), songResponse.getSongs());
                        currVideos.addAll(songResponse.getSongs());
                        DebugLog.e(TAG, songResponse.getSongs().toString());
                        isLoadingDownward = false;
                    } else {
                        // An empty or null page means the end is reached; the flag is still
                        // cleared so a later call can ask again.
                        view.showNoMoreDownward();
                        isLoadingDownward = false;
                    }
                }

                @Override
                public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                    isLoadingDownward = false;
                    return true;
                }

                @Override
                public boolean onException(Throwable e) {
                    isLoadingDownward = false;
                    return true;
                }
            });
            compositeSubscription.add(subscription);
        }
    }


    private void onDataInitialized(SongResponse songResponse) {
        DebugLog.e(TAG, songResponse.toString());
        // With a null response or song list nothing is bound or played.
        if (songResponse != null && songResponse.getSongs() != null) {
            currVideos = new ArrayList<>(songResponse.getSongs());
            // A first page shorter than LOAD_LIMIT (under 5 songs) is filled with songs above the
            // first one, or above the requested song when the page is empty, before anything is
            // shown.
            if (currVideos.size() < Integer.valueOf(LOAD_LIMIT)) {
                // The upward request is anchored on the first song of the page, or on currSong
                // when the page came back empty.
                Subscription subscription = ReHttpUtils.getRetrofit(false).create(SongService.class).getSongs(
                        (currVideos.isEmpty() ? currSong : currVideos.get(0)).getId(), "video", "upward", LOAD_LIMIT).subscribe(new ReSubscriber<SongResponse>(false) {
                    @Override
                    public void onNext(SongResponse songResponse) {
                        currVideos.addAll(0, songResponse.getSongs());
                        // currVideoIndex is still -1 here, so playCurrVideo searches the merged
                        // list for currSong.
                        view.bindView(currVideos);
                        playCurrVideo();
                    }

                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        // A failed top-up still plays the short first page when it had any songs;
                        // only an empty list shows the error.
                        if (currVideos.size() != 0) {
                            view.bindView(currVideos);
                            playCurrVideo();
                        } else {
                            view.showServerError(errorMessage.getError().getMessage());
                        }
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        if (currVideos.size() != 0) {
                            view.bindView(currVideos);
                            playCurrVideo();
                        } else {
                            view.showNetError();
                        }
                        return true;
                    }
                });
                compositeSubscription.add(subscription);
            } else {
                view.bindView(currVideos);
                playCurrVideo();
            }
        }
        DebugLog.e(TAG, "empty video data");
    }

    @Override
    public void switchMode() {
        // Example: from PLAY_MODE_LOOP (2) the increment gives 3, which wraps to
        // PLAY_MODE_SEQUENCE (0).
        currPlayMode++;
        if (currPlayMode > PLAY_MODE_LOOP) {
            currPlayMode = PLAY_MODE_SEQUENCE;
        }
        // Saved so the next presenter built for this activity starts in the same mode.
        SettingPreferences.setVideoPlayMode(activity, currPlayMode);
    }

    @Override
    public int getPlayMode() {
        return currPlayMode;
    }

    @Override
    public void detachView() {
        // The detail request is not in the composite, so it is cancelled on its own.
        if (videoInfoSubscription != null) {
            videoInfoSubscription.unsubscribe();
            videoInfoSubscription = null;
        }
        compositeSubscription.unsubscribe();
        // The presenter cannot be reused after this, since later calls rely on the fields cleared
        // here.
        compositeSubscription = null;
        activity = null;
        this.view = null;
    }

    @Override
    public void playCurrVideo() {
        // Only the first call chooses an index; later calls replay the current video.
        if (currVideoIndex == -1) {
            currVideoIndex = getNextSongIndex();
            currSong = currVideos.get(currVideoIndex);
        }
        playVideo();
    }

    @Override
    public void playNextVideo() {
        currVideoIndex = getNextSongIndex();
        currSong = currVideos.get(currVideoIndex);
        playVideo();
    }

    @Override
    public void playVideo(int index) {
        // The index comes from the view and must lie within currVideos.
        currVideoIndex = index;
        currSong = currVideos.get(currVideoIndex);
        playVideo();
    }

    private void playVideo() {
        // The view gets the list entry at once, before the detail request returns.
        view.showCurrSong(currVideoIndex, currSong);
        if (videoInfoSubscription != null) {
            videoInfoSubscription.unsubscribe();
        }
        videoInfoSubscription = ReHttpUtils.getRetrofit(false).create(SongService.class).getSongDetail(currSong.getId())
                .subscribe(new ReSubscriber<SongsBean>(false) {
                    @Override
                    public void onNext(SongsBean songsBean) {
                        // The field's value at response time is used; upward paging adjusts it, so
                        // the slot still holds the same song.
                        currVideos.set(currVideoIndex, songsBean);
                        currSong = songsBean;
                        view.startPlay(currVideoIndex, songsBean);
                    }

                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        view.showVideoServerError(errorMessage.getError().getMessage());
                        DebugLog.e(TAG, errorMessage.toString());
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        DebugLog.e(TAG, e.toString());
                        view.showVideoNetError();
                        return true;
                    }
                });
    }

    private int getNextSongIndex() {
        // With no index yet, the requested song's position is returned whatever the mode; if it is
        // not in the list, the mode switch below runs with -1.
        if (currVideoIndex == -1 && currSong != null) {
            for (int i = 0; i < currVideos.size(); i++) {
                if (currVideos.get(i).getId().equals(currSong.getId())) {

                    return i;
                }
            }
        }
        int result;
        switch (currPlayMode) {
            case PLAY_MODE_SEQUENCE:
                // Wraps at the end: index 4 in a list of 5 gives 0, and -1 gives 0.
                result = (currVideoIndex + 1) % currVideos.size();
                break;
            case PLAY_MODE_LOOP:
                // Loop mode repeats the current video and starts at 0 when none is chosen.
                if (currVideoIndex == -1) {
                    result = 0;
                } else {
                    result = currVideoIndex;
                }
                break;
            default:
                // Random mode can return the current index again.
                result = new Random().nextInt(currVideos.size());
                break;
        }
        return result;
    }

    @Override
    public SongsBean getCurrSong() {
        return currSong;
    }

    @Override
    public void share() {
        shareSongsBean = currSong;
        ShareUtils.showShareDialog(activity, shareSongsBean, 1, shareListener);
    }

    private void videoShareSuccess(final ShareSuccessInfo shareSuccessInfo) {
        // The response and any failure are dropped; the user sees only the toast already shown.
        Subscription subscription = ReHttpUtils.getRetrofit(true).create(SongService.class).videoShareSuccess(shareSuccessInfo)
                .subscribe(new ReSubscriber<Void>(false) {
                    @Override
                    public void onNext(Void aVoid) {
                    }

                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        return true;
                    }
                });
        compositeSubscription.add(subscription);
    }

    ShareListener shareListener = new ShareListener() {
        @Override
        public void onShareSuccess(SharePlatform mPlatform) {
            // The success toast is shown for every platform, before the login and platform checks.
            ToastUtil.showOriginalToast(activity, activity.getString(R.string.errcode_success));
            if (SystemUtils.isLogin(activity)) {
                // The reported id is that of the song's video, not the song itself.
                final String sourceid = shareSongsBean.getSongVideo().getId();
                final String sns;
                // Only WECHAT and WECHAT_TIMELINE are reported; other platforms return after the
                // toast.
                switch (mPlatform) {
                    case WECHAT:
                        sns = "1";
                        break;

                    case WECHAT_TIMELINE:
                        sns = "0";
                        break;
                    default:
                        return;
                }

                ShareSuccessInfo shareSuccessInfo = new ShareSuccessInfo();
                shareSuccessInfo.setSns(sns);
                shareSuccessInfo.setSourceId(sourceid);

                //video
                videoShareSuccess(shareSuccessInfo);
            }
        }

        @Override
        public void onStart(SharePlatform mPlatform) {

        }

        @Override
        public void onShareFail(SharePlatform mPlatform, int errorCode, String errorMsg) {
            // A failure shows a toast and reports nothing.
            ToastUtil.showOriginalToast(activity, activity.getString(R.string.errcode_deny));
        }

        @Override
        public void onShareCancel(SharePlatform mPlatform) {
            ToastUtil.showOriginalToast(activity, activity.getString(R.string.errcode_cancel));
        }
    };

}
