/*
 * Runs the player screen: it loads pages of songs from SongService, turns the songs that have
 * audio into MusicCache's playlist, binds PlayService and passes playback commands to it, and
 * fetches each song's lyric and cover. getData records a direction that showLoading, showContent
 * and the error handlers all branch on. showContent merges each page into the cache, finds the
 * current position again and updates the paging flags. On the default load it also binds the
 * service, and onServiceConnected starts playback. MusicCache holds the list, the current position
 * and the bound service, and every method here reads them from it. The constructor registers a
 * connectivity receiver. detachView must be called to unbind the service, cancel requests,
 * unregister the receiver and drop the view.
 */
package com.cyvonex.song.play.presenter;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.cyvonex.song.R;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.bean.Music;
import com.cyvonex.song.bean.ShareSuccessInfo;
import com.cyvonex.song.bean.SongAudioBean;
import com.cyvonex.song.bean.SongResponse;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.cache.MusicCache;
import com.cyvonex.song.play.PlayerActivity;
import com.cyvonex.song.play.PlayerContract;
import com.cyvonex.song.play.service.PlayService;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.base.ReSubscriber;
import com.cyvonex.song.renet.service.SongService;
import com.cyvonex.song.share.ShareListener;
import com.cyvonex.song.share.SharePlatform;
import com.cyvonex.song.share.ShareUtils;
import com.cyvonex.song.utils.NetworkInfoUtils;
import com.cyvonex.song.utils.StringUtils;
import com.cyvonex.song.utils.SystemUtils;
import com.cyvonex.song.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Music Presenter
 */

public class MusicPresenter implements PlayerContract.MusicPresenter {

    /*================================= Field ==============================*/

    private static final String TAG = MusicPresenter.class.getSimpleName();
    /**
     * The hosting activity, used for toasts, receiver registration and service binding; the
     * network receiver casts it back to PlayerActivity.
     */
    private Activity context;
    private PlayerContract.MusicView view;
    /**
     * Copy of songsBean taken when share() opens the dialog; onShareSuccess reads this copy, so
     * loading another song's detail meanwhile does not change the reported source id.
     */
    private SongsBean shareSongsBean;
    /**
     * Set by the network receiver when mobile data is found while nothing is playing;
     * onServiceConnected then skips its automatic startPlay.
     */
    private boolean isMobilePause;
    /**
     * Paging flags, true at the start; setCanScroll clears them when a page comes back shorter
     * than LIMIT_COUNT.
     */
    private boolean canUpLoad = true;
    private boolean canDownLoad = true;
    private boolean isScrollToCurrent;       //是否跳转到当前播放

    /**
     * Detail of the current song; null from the moment getLrcData sends its request until the
     * reply arrives.
     */
    private SongsBean songsBean;            //当前歌曲数据
    /**
     * Latest page reply; switchToMusic and showContent read it.
     */
    private SongResponse songsData;
    private NetworkBroadcastReceiver networkBroadcastReceiver;
    private PlayServiceConnection serviceConnection;
    /**
     * True from showLoading until any reply or failure arrives; exposed through isDataGeting().
     */
    private boolean isDataGeting;
    /**
     * Direction of the latest getData call; the callbacks read this field, so each reply is
     * handled by the direction of the most recent request.
     */
    private String direction;
    /**
     * Song the screen was opened with; title and id are copied from it once.
     */
    private SongsBean songBean;
    private String title;
    /**
     * Anchor for the default load; getLrcData later overwrites it with the id of the song at the
     * current cache position.
     */
    private String id;
    /**
     * Collects every request so detachView can cancel them all at once.
     */
    private CompositeSubscription compositeSubscription;

    public MusicPresenter(PlayerContract.MusicView view,
                          PlayerActivity context,
                          SongsBean songBean) {
        this.view = view;
        this.context = context;
        this.songBean = songBean;
        this.title = songBean.getTitle();
        this.id = songBean.getId();
        view.setPresenter(this);
        compositeSubscription = new CompositeSubscription();
        // Registered during construction; detachView unregisters it.
        registerMobile();
    }

    /*================================= Method ==============================*/

    /**
     * get data
     *
     * @param direction "upward" or  "downward" or "default"
     */
    @Override
    public void getData(final String direction) {
        // Must be stored before showLoading and the request, because both branch on this field
        // rather than on the parameter.
        this.direction = direction;
        // Paging anchors on the first or last cached song's id. A default load anchors on the
        // current id, which paging leaves alone.
        String anchor = id;
        if (direction.equals("upward")) {
            anchor = getFirstDataId();
        }
        if (direction.equals("downward")) {
            anchor = getLastDataId();
        }
        showLoading();
        // Asks for LIMIT_COUNT songs next to the anchor; a reply goes to showContent, a server
        // error to showServerError, any other failure to showNetError.
        Subscription sub = ReHttpUtils.getRetrofit(false)
                .create(SongService.class)
                .getSongs(anchor, "audio", direction, SongService.LIMIT_COUNT)
                .subscribe(new ReSubscriber<SongResponse>(false) {

                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        showServerError(errorMessage);
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        showNetError();
                        return true;
                    }

                    @Override
                    public void onNext(SongResponse songListsBean) {
                        songsData = songListsBean;
                        showContent();
                    }
                });
        compositeSubscription.add(sub);
    }

    /**
     * 监听手机网络
     */
    private void registerMobile() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        context.registerReceiver(networkBroadcastReceiver, filter);
    }

    /**
     * Full pages leave both flags untouched. For a short page, an upward reply clears canUpLoad
     * and a downward reply clears canDownLoad. A short default reply sets canUpLoad and clears
     * canDownLoad.
     */
    private void setCanScroll(int total) {
        // 数据为空或者播放数量小于5
        if (total == 0 || total < Integer.parseInt(SongService.LIMIT_COUNT)) {
            if (direction.equals("upward")) {
                canUpLoad = false;
            } else if (direction.equals("downward")) {
                canDownLoad = false;
            } else {
                canUpLoad = true;
                canDownLoad = false;
            }
        }
    }

    /**
     * 显示内容
     */
    private void showContent() {
        // Order matters: the cache is merged first, then the current position is searched in the
        // merged list, and only then is the view told about the list.
        isDataGeting = false;
        view.showContent();
        // 添加数据到Music
        addDataToMusic();
        // 设置当前播放的位置
        setCurrentPosition(getCurrentId());
        // The total comes from the reply as a string and drives both the paging flags and the
        // small-list branch below.
        int total = Integer.parseInt(songsData.getTotal());
        // 设置是否可以滚动到前后
        setCanScroll(total);
        // 默认加载
        if (direction.equals("default")) {
            // Binding happens only on the default load; playback begins once onServiceConnected
            // runs.
            initMedia();
            view.initMusicList(getMusicData());
            //数据较少先获取前面的数据
            if (total < 3) {
                isScrollToCurrent = true;
                getPreData();
            }
        } else {
            // An empty paging reply leaves the shown list as it is.
            if (total != 0) {
                view.notifyMusicList(getMusicData(), getCurrentPosition(), isScrollToCurrent);
                isScrollToCurrent = false;
            }
        }
    }

    /**
     * 显示网络异常
     */
    private void showNetError() {
        isDataGeting = false;
        // Paging failures show nothing; only the default load switches the view to an error state.
        if (direction.equals("default")) {
            view.showNetError();
        }
    }

    /**
     * 显示服务器异常
     *
     * @param errorMessage
     */
    private void showServerError(ErrorMessage errorMessage) {
        isDataGeting = false;
        // The message is read from the nested error. If it is empty, nothing is shown, though
        // isDataGeting has already been cleared.
        String message = errorMessage.getError().getMessage();
        if (!StringUtils.isEmpty(message)) {
            if (direction.equals("default")) {
                view.showServerError();
                view.setErrorMessage(message);
            } else {
                ToastUtil.showOriginalToast(context, message);
            }
        }
    }

    /**
     * 显示加载中
     */
    private void showLoading() {
        isDataGeting = true;
        if (direction.equals("default")) {
            view.showLoading();
        }
    }

    public boolean isDataGeting() {
        return isDataGeting;
    }

    /**
     * 根据歌曲Id获取歌词
     */
    @Override
    public void getLrcData() {
        // Index comes from the cache's current position, so the position must already point at the
        // wanted song.
        id = getMusicData().get(getCurrentPosition()).getId();
        // Cleared first, so getCurrentId and getCurrentLrc fall back to this song's id and ""
        // until the detail arrives.
        songsBean = null;
        Subscription sub = ReHttpUtils.getRetrofit(false).create(SongService.class)
                .getSongDetail(id)
                .subscribe(new ReSubscriber<SongsBean>(false) {
                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        view.showLrcError();
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        view.showLrcError();
                        ToastUtil.showOriginalToast(context, "网络出错了");
                        return true;
                    }

                    @Override
                    public void onNext(SongsBean song) {
                        songsBean = song;
                        // Lyric and cover are pushed first; initSwitch then reads the songsBean
                        // just stored.
                        view.onUpdataLrc(songsBean.getSongAudio().getLyric());
                        view.onUpdataCorver(songsBean.getCoverUrl());
                        // 初始化切换按钮
                        initSwitch();
                    }
                });
        compositeSubscription.add(sub);
    }

    /**
     * 初始化
     */
    @Override
    public void initMedia() {
        startService();
    }

    @Override
    public void play(int position) {
        // Position is stored in the cache first; if the service is not bound yet, nothing plays
        // until onServiceConnected calls startPlay.
        MusicCache.getInstance().setCurrentPlayPosition(position);
        PlayService service = getService();
        if (service != null) service.startPlay();
    }

    @Override
    public void startOrPause() {
        if (getService() != null) getService().playPause();
    }

    @Override
    public void pause() {
        if (getService() != null) getService().pause();
    }

    @Override
    public void playerSeekTo(long msec) {
        if (getService() != null) getService().seekTo(msec);
    }

    /**
     * 初始化切换按钮
     */
    public void initSwitch() {
        // Reads songsBean without a null check, so it is only meaningful after getLrcData's reply;
        // the switch is enabled only when the song has a video.
        if (songsBean.getSongVideo() == null) {
            view.initSwitch(false);
        } else {
            view.initSwitch(true);
        }
    }

    /**
     * 获取当前Id
     *
     * @return
     */
    public String getCurrentId() {
        // Prefers the loaded song detail; before it arrives, the id of the song whose detail was
        // asked for last (at first the one from the constructor) is used.
        return songsBean == null ? id : songsBean.getId();
    }

    /**
     * 获取当前播放的位置
     *
     * @return
     */
    public int getCurrentProgress() {
        // Returns 0 while no service is bound; the service's long position is narrowed to int.
        return getService() == null ? 0 : (int) (getService().getCurrentPosition());
    }

    /**
     * 启动服务
     */
    private void startService() {
        // Binding is skipped when MusicCache already holds a service.
        if (getService() == null) {
            Intent intent = new Intent();
            intent.setClass(context, PlayService.class);
            serviceConnection = new PlayServiceConnection();
            // BIND_AUTO_CREATE creates the service if needed; the connection is kept so
            // unBindService can release it.
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * 设置当前播放的音乐
     */
    public void setCurrentPosition(String id) {
        // Linear search by id. If the id is missing, the position falls back to 0, for example
        // when switchToMusic dropped that song because it had no audio.
        List<Music.MusicBean> music = getMusicData();
        for (int i = 0; i < music.size(); i++) {
            if (id.equals(music.get(i).getId())) {
                MusicCache.getInstance().setCurrentPlayPosition(i);
                return;
            }
        }
        MusicCache.getInstance().setCurrentPlayPosition(0);
    }

    /**
     * 获取当前音乐列表
     *
     * @return
     */
    public List<Music.MusicBean> getMusicData() {
        return MusicCache.getInstance().getMusicData().getMusic();
    }

    /**
     * 获取当前音乐
     *
     * @return
     */
    public Music getMusic() {
        return MusicCache.getInstance().getMusicData();
    }

    /**
     * 获取当前播放音乐的位置
     *
     * @return
     */
    public int getCurrentPosition() {
        return MusicCache.getInstance().getCurrentPlayPosition();
    }

    /**
     * 获取当前音乐的歌词
     *
     * @return
     */
    public String getCurrentLrc() {
        return songsBean == null ? "" : songsBean.getSongAudio().getLyric();
    }

    public void setTitle() {
        view.setFirstTitle(title);
    }

    /**
     * 是否有下一页数据
     *
     * @return
     */
    public boolean haveNextPageData() {
        // Only the downward direction shows a "no more" toast; havePrePageData answers silently.
        if (!canDownLoad) {
            ToastUtil.showOriginalToast(context,
                    context.getString(R.string.msg_no_more));
        }
        return canDownLoad;
    }

    /**
     * 是否有上一页数据
     *
     * @return
     */
    public boolean havePrePageData() {
        return canUpLoad;
    }

    /**
     * 获取第一条数据的ID
     *
     * @return
     */
    private String getFirstDataId() {
        // A default load that brought no song with audio leaves the list empty: the page before
        // the requested song is asked for.
        return getMusicData().isEmpty() ? id : getMusicData().get(0).getId();
    }

    /**
     * 得到最后一条的数据Id
     *
     * @return
     */
    private String getLastDataId() {
        // Expects a non-empty list; it is reached only for downward pages, after a default load
        // has filled the cache.
        List<Music.MusicBean> musicData = getMusicData();
        return musicData.get(musicData.size() - 1).getId();
    }

    /**
     * 默认获取数据
     */
    public void getData() {
        getData("default");
    }

    /**
     * 获取下一页数据
     */
    public void getNextData() {
        getData("downward");
    }

    /**
     * 获取前一页数据
     */
    public void getPreData() {
        getData("upward");
    }

    public void share() {
        shareSongsBean = songsBean;
        ShareUtils.showShareDialog(context, shareSongsBean, 0, shareListener);
    }

    public void startWhenMobile() {
        // A paused player is resumed through the toggle; otherwise playback starts from the cached
        // position.
        if (getService().isPausing()) {
            startOrPause();
        } else {
            getService().startPlay();
        }
    }

    public SongsBean getSongBean() {
        return songBean;
    }

    public boolean getIsPauseing() {
        return getService().isPausing();
    }

    private PlayService getService() {
        return MusicCache.getInstance().getPlayService();
    }

    @Override
    public void detachView() {
        // The service is quit and removed from the cache here, so a later startService binds a
        // fresh one.
        unBindService();
        compositeSubscription.unsubscribe();
        compositeSubscription = null;
        // Position is reset so the singleton cache does not carry it into the next screen.
        MusicCache.getInstance().setCurrentPlayPosition(0);
        if (networkBroadcastReceiver != null) {
            context.unregisterReceiver(networkBroadcastReceiver);
        }
        view = null;
    }

    /**
     * 释放服务
     */
    private void unBindService() {
        // Only a presenter that bound the service itself unbinds and quits it.
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
            if (getService() != null) {
                getService().quit();
                MusicCache.getInstance().setPlayService(null);
            }
        }
    }

    /**
     * 将SongResponse转换为Music添加到列表中，用于播放
     */
    private void addDataToMusic() {
        // Example: with the cache holding [A,B], a downward page [C,D] gives [A,B,C,D], an upward
        // page [X,Y] gives [X,Y,A,B], and a default page replaces the list.
        Music music = switchToMusic();
        if (direction.equals("downward")) {
            Music musicOrigin = getMusic();
            musicOrigin.getMusic().addAll(music.getMusic());
            MusicCache.getInstance().setMusicData(musicOrigin);
        } else if (direction.equals("upward")) {
            Music musicOrigin = getMusic();
            musicOrigin.getMusic().addAll(0, music.getMusic());
            MusicCache.getInstance().setMusicData(musicOrigin);
        } else {
            MusicCache.getInstance().setMusicData(music);
        }
    }

    /**
     * 将网络数据转换为Music
     *
     * @return Music
     */
    @NonNull
    private Music switchToMusic() {
        // Songs without audio are skipped, so the playlist can be shorter than the reply; the
        // lyric id is taken from the audio's id.
        Music music = new Music();
        List<SongsBean> songs = songsData.getSongs();
        List<Music.MusicBean> musicList = new ArrayList<>();
        for (int i = 0; i < songs.size(); i++) {
            String id = songs.get(i).getId();
            String coverUrl = songs.get(i).getCoverUrl();
            String title = songs.get(i).getTitle();
            SongAudioBean songAudio = songs.get(i).getSongAudio();
            if (songAudio != null) {
                Music.MusicBean musicBean = new Music.MusicBean();
                musicBean.setId(id);
                musicBean.setAudio_url(songAudio.getAudioUrl());
                musicBean.setCover_url(coverUrl);
                musicBean.setAudio_url(songAudio.getAudioUrl());
                musicBean.setLrc_id(songAudio.getId());
                musicBean.setTitle(title);
                musicList.add(musicBean);
            }
        }
        music.setMusic(musicList);
        return music;
    }

    private void audioShareSuccess(final ShareSuccessInfo info) {
        // Reports a share; the reply and every failure are ignored.
        Subscription sub = ReHttpUtils.getRetrofit(true).create(SongService.class)
                .audioShareSuccess(info)
                .subscribe(new ReSubscriber<Void>(false) {

                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {

                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {

                        return true;
                    }

                    @Override
                    public void onNext(Void aVoid) {

                    }
                });
        compositeSubscription.add(sub);
    }

    /**
     * Shows a toast for each share outcome; on success, a logged-in user's share is also reported.
     */
    ShareListener shareListener = new ShareListener() {
        @Override
        public void onStart(SharePlatform platform) {

        }

        @Override
        public void onShareSuccess(SharePlatform platform) {
            ToastUtil.showOriginalToast(context, context.getString(R.string.errcode_success));
            if (SystemUtils.isLogin(context)) {
                // Uses the copy taken in share(); WECHAT maps to "1", WECHAT_TIMELINE to "0", and
                // any other platform returns without reporting.
                String sourceid = shareSongsBean.getSongAudio().getId();
                String sns = "";
                switch (platform) {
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
                audioShareSuccess(shareSuccessInfo);
            }
        }

        @Override
        public void onShareFail(SharePlatform platform, int errorCode, String msg) {
            ToastUtil.showOriginalToast(context, context.getString(R.string.errcode_deny));
        }

        @Override
        public void onShareCancel(SharePlatform platform) {
            ToastUtil.showOriginalToast(context, context.getString(R.string.errcode_cancel));
        }

    };

    class NetworkBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context mContext, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                boolean isMobileConnected = NetworkInfoUtils.isMobileConnected(mContext);
                if (isMobileConnected) {
                    // Acts only if the activity has not already handled mobile data. A playing
                    // track is paused; otherwise isMobilePause stops the service from starting
                    // playback when it connects.
                    if (!((PlayerActivity) context).isMobileDetected()) {
                        view.showMobileDialog();
                        if (getService() != null && getService().isPlaying()) {
                            pause();
                        } else {
                            isMobilePause = true;
                        }
                    }
                }
            }
        }
    }

    private class PlayServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Stores the service in the cache for all getService calls, routes play events to the
            // view, and starts playback unless mobile data paused it first.
            PlayService playService = ((PlayService.PlayBinder) service).getPlayService();
            MusicCache.getInstance().setPlayService(playService);
            playService.setOnPlayEventListener(view);
            if (!isMobilePause) {
                playService.startPlay();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

}
