/*
 * Drives the audio playback screen as the view side of a presenter: the presenter pushes song
 * changes, durations, progress, buffering, lyrics, covers and list updates into the callbacks
 * here, and user actions (play, seek, mode, share, list taps, retries) go back through presenter
 * calls. A lyric panel is inflated once into mPlayerContainer and can be moved into mRoot at full
 * screen size and back; isAudioFullScrren tracks which parent currently holds it. A seek made
 * while paused is kept in seekProgress and applied on the next play tap. Two sets of loading and
 * error views exist: one for the whole page and one inside the lyric panel for the player.
 */
package com.cyvonex.song.play.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.bean.Music;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.helper.SensorsClickHelper;
import com.cyvonex.song.helper.SensorsPageViewHelper;
import com.cyvonex.song.play.PlayerActivity;
import com.cyvonex.song.play.PlayerContract;
import com.cyvonex.song.play.adapter.PlayMusicAdapter;
import com.cyvonex.song.play.enums.PlayModeEnum;
import com.cyvonex.song.play.presenter.MusicPresenter;
import com.cyvonex.song.utils.BitmapUtils;
import com.cyvonex.song.utils.DialogUtils;
import com.cyvonex.song.utils.DisplayUtil;
import com.cyvonex.song.utils.SystemUtils;
import com.cyvonex.song.utils.ToastUtil;
import com.cyvonex.song.view.LoadingView;
import com.cyvonex.song.view.MusicRecycleView;
import com.cyvonex.song.view.NetErrorView;
import com.cyvonex.song.view.PlayerErrorView;

import java.util.List;

import me.wcy.lrcview.LrcView;

public class MusicFragment extends BaseFragment implements PlayerContract.MusicView, View.OnClickListener {

    private MusicPresenter presenter;
    private PlayMusicAdapter adapter;

    private LoadingView layout_loading;
    private NetErrorView layout_netError;
    private PlayerErrorView layout_playerError;
    private LinearLayout layout_lrc;
    private TextView tv_lrc_title;
    private ImageView mlrcCorver;

    /**
     * Lets onResume skip the first resume, since onActivityCreated has already laid the screen
     * out.
     */
    private boolean isFirst = true;
    /**
     * Seek target saved from a drag that ended while paused; only meaningful while
     * needSeekWhileStart is true.
     */
    private int seekProgress;
    private int mLastProgress;//记录上一次的进度，以便对比不符合更新条件的剔除掉
    private boolean isDraggingProgress;//是否正在拖动进度条
    private boolean needSeekWhileStart = false;
    /**
     * True while the lyric panel sits in mRoot at full size, false while it sits in
     * mPlayerContainer at its layout size.
     */
    private boolean isAudioFullScrren = false;
    /**
     * Screen size, read once in onActivityCreated and used as the full-screen lyric size.
     */
    private int width;
    private int height;
    /**
     * Lyric view size from its layout file, saved so the small size can be restored after full
     * screen.
     */
    private int widthPlayer;
    private int heightPlayer;
    private LrcView mlrcView;

    /**
     * Root of the inflated lyric panel; the only view moved between the two parents.
     */
    private View lrc;

    private PlayerActivity playerActivity;
    private Handler handlerResume;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        height = wm.getDefaultDisplay().getHeight();
        addLrcView();
        setListener();
        initPlayMode();
        if (presenter != null) {
            presenter.setTitle();
            presenter.getData();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        playerActivity = (PlayerActivity) activity;
    }

    private void addLrcView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with mPlayerContainer as parent but not attached, so its layout params fit that
        // container before addView attaches it.
        lrc = inflater.inflate(R.layout.layout_lrc, mPlayerContainer, false);
        mPlayerContainer.addView(lrc);
        layout_loading = (LoadingView) lrc.findViewById(R.id.layout_loading);
        layout_netError = (NetErrorView) lrc.findViewById(R.id.layout_netError);
        layout_playerError = (PlayerErrorView) lrc.findViewById(R.id.layout_serverError);
        tv_lrc_title = (TextView) lrc.findViewById(R.id.tv_lrc_title);
        mlrcCorver = (ImageView) lrc.findViewById(R.id.mlrcCorver);
        layout_lrc = (LinearLayout) lrc.findViewById(R.id.layout_lrc);
        mlrcView = (LrcView) lrc.findViewById(R.id.mLrcView);
        // These are the XML values, read before any resize, so they stand for the small size.
        ViewGroup.LayoutParams layoutParams = mlrcView.getLayoutParams();
        widthPlayer = layoutParams.width;
        heightPlayer = layoutParams.height;
    }

    @Override
    public void setPresenter(PlayerContract.MusicPresenter presenter) {
        // Cast to the concrete presenter because this class calls methods beyond the contract
        // type.
        this.presenter = (MusicPresenter) presenter;
    }


    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Rewrites the time text only after a change of at least 1000; e.g. with mLastProgress
            // 5000, progress 5400 is skipped and 6000 updates the text and becomes the new mark.
            if (Math.abs(progress - mLastProgress) >= 1000) {
                tv_current_time.setText(SystemUtils.formatTime("mm:ss", progress));
                mLastProgress = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDraggingProgress = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            isDraggingProgress = false;
            // While paused the seek is deferred to the next play tap, so it is applied after
            // playback starts.
            if (presenter.getIsPauseing()) {
                needSeekWhileStart = true;
                seekProgress = seekBar.getProgress();
            } else {
                presenter.playerSeekTo(seekBar.getProgress());
            }
        }
    };

    LrcView.OnClickListener lrcOnClickListener = new LrcView.OnClickListener() {
        @Override
        public void onClick() {
            //点击歌词或者歌词显示控件切换播放大小；
            changeAudioSize();
        }
    };

    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //点击歌词或者歌词显示控件切换播放大小；
            changeAudioSize();
        }
    };

    @Override
    public void onClick(View v) {
        // All five buttons registered in setListener share this handler and are told apart by id.
        switch (v.getId()) {
            case R.id.iv_back://返回键
                //埋点
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder("app_song_audio_page_back_home_page_button"));
                context.finish();
                break;

            case R.id.iv_share:
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder("app_song_audio_page_share_button"));
                presenter.share();
                break;
            //切换视频
            case R.id.ll_switch:
                // 埋点 切换至video播放页
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder("app_song_toggle_video_button"));
                // Only the id is filled in before handing the song to the activity for the video
                // page.
                String currentId = presenter.getCurrentId();
                SongsBean songsBean = new SongsBean();
                songsBean.setId(currentId);
                ((PlayerActivity) context).switchFragment(true, songsBean);
                break;
            case R.id.video_play:
                //埋点  Audio播放页点击播放按钮
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder("app_song_audio_paly_stop_button"));

                // The flag is held true around start and seek so onPublish does not move the bar
                // back to the old position between the two calls; start runs first, then the seek.
                if (presenter.getIsPauseing() && needSeekWhileStart) {
                    isDraggingProgress = true;
                    presenter.startOrPause();
                    presenter.playerSeekTo(seekProgress);
                    isDraggingProgress = false;
                    needSeekWhileStart = false;
                } else {
                    presenter.startOrPause();
                }
                break;
            case R.id.video_mode:
                switchPlayMode();
                break;

        }
    }

    private void setListener() {
        iv_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_mode.setOnClickListener(this);
        ll_switch.setOnClickListener(this);
        iv_share.setOnClickListener(this);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        // No tap-to-seek on lyric lines at the small size; changeAudioSize installs one only in
        // full screen.
        mlrcView.setOnPlayClickListener(null);
        mlrcView.setOnClickListener(lrcOnClickListener);
        layout_lrc.setOnClickListener(onClickListener);
        mRecyclerView.setOnScrollDownOrUp(onScrollDownOrUp);
        mRecyclerView.addOnScrollListener(onScrollListener);
        layout_netError.setRetryClickListener(NetRetryClickListener);
        layout_playerError.setRetryClickListener(playerRetryClickListener);
        mNetError.setRetryClickListener(getDataNetRetrylistener);
        mServerError.setRetryClickListener(onServerRetrylistener);
    }

    MusicRecycleView.OnScrollDownOrUp onScrollDownOrUp = new MusicRecycleView.OnScrollDownOrUp() {
        @Override
        public void onLoadPre() {
            //向下滑动请求上一页的数据
            if (!presenter.isDataGeting() && !mRecyclerView.canScrollVertically(-1) && presenter.havePrePageData()) {
                presenter.getPreData();
            }
        }

        @Override
        public void onLoadNext() {
            //向上滑动请求下一页的数据
            if (!presenter.isDataGeting() && !mRecyclerView.canScrollVertically(1) && presenter.haveNextPageData()) {
                presenter.getNextData();
            }
        }
    };

    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

        }
    };

    View.OnClickListener NetRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Player-level retries replay the current song; the page-level retries below refetch
            // the list instead.
            presenter.play(presenter.getCurrentPosition());
        }
    };

    View.OnClickListener playerRetryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.play(presenter.getCurrentPosition());
        }
    };

    View.OnClickListener getDataNetRetrylistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.getData();
        }
    };

    View.OnClickListener onServerRetrylistener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            presenter.getData();
        }
    };

    //切换歌词的大小
    private void changeAudioSize() {
        // The same params object is edited and set back, so width and height must be written
        // before setLayoutParams.
        ViewGroup.LayoutParams layoutParams = mlrcView.getLayoutParams();
        if (isAudioFullScrren) {
            // The panel is removed from one parent before being added to the other, since a view
            // with a parent cannot be added again.
            mRoot.removeView(lrc);
            tv_lrc_title.setVisibility(View.GONE);
            layoutParams.width = widthPlayer;
            layoutParams.height = heightPlayer;
            mlrcView.setLayoutParams(layoutParams);
            mPlayerContainer.addView(lrc);
            isAudioFullScrren = false;
            mlrcView.setOnPlayClickListener(null);
            // Lyrics are reloaded at the current progress so the view redraws at its new size.
            mlrcView.changeSize(presenter.getCurrentLrc(), presenter.getCurrentProgress());
        } else {
            // Does not enlarge while a player loading or error view is showing.
            if (layout_loading.getVisibility() == View.VISIBLE ||
                    layout_netError.getVisibility() == View.VISIBLE ||
                    layout_playerError.getVisibility() == View.VISIBLE) {
                return;
            }
            mPlayerContainer.removeView(lrc);
            tv_lrc_title.setVisibility(View.VISIBLE);
            layoutParams.width = width;
            // Full-screen height is the screen height less 40dp; e.g. 1920 px screen at 3x density
            // gives 1920 - 120 = 1800 px.
            layoutParams.height = height - DisplayUtil.dip2px(context, 40);
            mlrcView.setLayoutParams(layoutParams);
            mRoot.addView(lrc);
            isAudioFullScrren = true;
            mlrcView.setOnPlayClickListener(new LrcView.OnPlayClickListener() {
                @Override
                public boolean onPlayClick(long time) {
                    presenter.playerSeekTo(time);
                    return true;
                }
            });
            mlrcView.changeSize(presenter.getCurrentLrc(), presenter.getCurrentProgress());
        }
    }


    //切换歌词的大小 方法二
    private void changeAudioSizeToSmall() {
        //如果当前处于大播放，切换至小播放；如果当前处于小播放，不做任何处理；
        ViewGroup.LayoutParams layoutParams = mlrcView.getLayoutParams();
        // Only the shrinking half of changeAudioSize, used by the error states so they never leave
        // the panel at full size.
        if (isAudioFullScrren) {
            mRoot.removeView(lrc);
            tv_lrc_title.setVisibility(View.GONE);
            layoutParams.width = widthPlayer;
            layoutParams.height = heightPlayer;
            mlrcView.setLayoutParams(layoutParams);
            mPlayerContainer.addView(lrc);
            isAudioFullScrren = false;
            mlrcView.setOnPlayClickListener(null);
            mlrcView.changeSize(presenter.getCurrentLrc(), presenter.getCurrentProgress());
        }
    }

    //******************control************************

    //控制区域的歌曲变化
    @Override
    public void onChange() {
        // The position must be a valid index into the presenter's list, otherwise get throws.
        int currentPlayPosition = presenter.getCurrentPosition();
        List<Music.MusicBean> music = presenter.getMusicData();
        Music.MusicBean musicBean = music.get(currentPlayPosition);
        tv_title.setText(musicBean.getTitle());
        tv_lrc_title.setText(musicBean.getTitle());
        // Bar, times and play button return to a zero state until onChangeImpl supplies the new
        // duration.
        mSeekBar.setProgress(0);
        mSeekBar.setSecondaryProgress(0);
        tv_all_time.setText(R.string.play_time_start);
        tv_current_time.setText(R.string.play_time_start);
        iv_play.setSelected(false);
        // A seek dragged while the previous song was paused does not carry over.
        needSeekWhileStart = false;
        // Old lyrics are cleared before the new ones are requested, which arrive later through
        // onUpdataLrc.
        mlrcView.reset();
        presenter.getLrcData();
        updateMusiclist(currentPlayPosition);
        // Hidden until initSwitch decides whether this song offers a video.
        ll_switch.setVisibility(View.GONE);
        // Coffee color stands in for the cover until onUpdataCorver delivers the new image.
        mlrcCorver.setImageResource(R.color.color_coffee);
        layout_loading.setBackgroundResource(R.color.color_coffee);

    }

    //在player初始化之后设置区域时间的显示，以及进度
    @Override
    public void onChangeImpl(int duration) {
        // Progress from onPublish and seeks share this scale, so the bar's max has to be the
        // song's duration.
        mSeekBar.setMax(duration);
        tv_all_time.setText(SystemUtils.formatTime("mm:ss", duration));
    }

    //播放器开始播放或者暂停的处理区域，iv_play 按钮的变化
    @Override
    public void onPlayerStart() {
        iv_play.setSelected(true);
        // Also starts the bar animation on the current song's row in the list.
        startBarGraph(true);

    }

    @Override
    public void onPlayerPause() {
        iv_play.setSelected(false);
        startBarGraph(false);
    }

    //******************control************************

    /**
     * 时间更新
     *
     * @param progress 当前时间
     */
    @Override
    public void onPublish(int progress) {
        // Skipped while the user drags so published progress does not overwrite the thumb
        // position.
        if (!isDraggingProgress) {
            mSeekBar.setProgress(progress);
            mlrcView.updateTime(progress);
        }
    }

    /**
     * 缓冲更新
     *
     * @param percent 百分比
     */
    @Override
    public void onBufferingUpdate(int percent) {
        // Maps percent onto the bar's scale; e.g. max 200000 and percent 25 give 200000 * 25 / 100
        // = 50000.
        mSeekBar.setSecondaryProgress(mSeekBar.getMax() * percent / 100);
    }

    @Override
    public void onUpdataLrc(String stringLrc) {
        mlrcView.loadLrc(stringLrc);
    }

    @Override
    public void onUpdataCorver(String corver_url) {
        setLrcCorver(corver_url);
    }

    @Override
    public void initMusicList(List<Music.MusicBean> music) {
        // The adapter is created only here; before this call updateMusiclist and notifyMusicList
        // do nothing.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        adapter = new PlayMusicAdapter(context, music);
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new PlayMusicAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position) {
                presenter.play(position);
            }
        });
    }

    /**************************各区域显示与隐藏的控制开始******************************************/
    @Override
    public void showLoading() {
        // The four page-level show methods each leave exactly one of content, loading, net error
        // or server error visible.
        ll_content.setVisibility(View.GONE);
        mLoading.setVisibility(View.VISIBLE);
        mNetError.setVisibility(View.GONE);
        mServerError.setVisibility(View.GONE);
    }

    @Override
    public void showServerError() {
        ll_content.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mNetError.setVisibility(View.GONE);
        mServerError.setVisibility(View.VISIBLE);
    }

    @Override
    public void showNetError() {
        ll_content.setVisibility(View.GONE);
        mLoading.setVisibility(View.GONE);
        mNetError.setVisibility(View.VISIBLE);
        mServerError.setVisibility(View.GONE);
    }

    @Override
    public void showContent() {
        ll_content.setVisibility(View.VISIBLE);
        mLoading.setVisibility(View.GONE);
        mNetError.setVisibility(View.GONE);
        mServerError.setVisibility(View.GONE);
    }

    @Override
    public void setErrorMessage(String message) {
        mServerError.setErrorMessage(message);
    }


    /*Player层的加载区域控制开始*/
    @Override
    public void showPlayerLoading() {
        // The three player-level show methods each leave at most one overlay inside the lyric
        // panel visible.
        layout_loading.setVisibility(View.VISIBLE);
        layout_netError.setVisibility(View.GONE);
        layout_playerError.setVisibility(View.GONE);
        enableControl();
        // While loading the button shows its paused state, but the controls stay enabled.
        onPlayerPause();
    }

    @Override
    public void showPlayerNetError() {
        layout_loading.setVisibility(View.GONE);
        layout_netError.setVisibility(View.VISIBLE);
        layout_playerError.setVisibility(View.GONE);
        // Play button and seek bar are disabled until loading or content is shown again.
        disableControl();
        changeAudioSizeToSmall();
    }

    @Override
    public void showPlayerError() {
        layout_loading.setVisibility(View.GONE);
        layout_netError.setVisibility(View.GONE);
        layout_playerError.setVisibility(View.VISIBLE);
        disableControl();
        changeAudioSizeToSmall();
    }

    @Override
    public void showPlayerContent() {
        layout_loading.setVisibility(View.GONE);
        layout_netError.setVisibility(View.GONE);
        layout_playerError.setVisibility(View.GONE);
        // Replaces the coffee background set in onChange, so later loading overlays use
        // bg_30_black over the cover.
        layout_loading.setBackgroundResource(R.color.bg_30_black);
        enableControl();
        onPlayerStart();
    }

    @Override
    public void setPlayerErrorMessage(String message) {
        layout_playerError.setErrorMessage(message);
    }

    @Override
    public void initSwitch(boolean show) {
        if (show) {
            ll_switch.setVisibility(View.VISIBLE);
            tv_switch.setText("视频");
        } else {
            ll_switch.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLrcError() {
        mlrcView.setLabel("歌词没有找到呦");
    }

    /*Player层的加载区域控制控制结束*/
    /**************************各区域显示与隐藏的控制结束******************************************/

    @Override
    public void showMobileDialog() {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The activity is told the user accepted mobile data before playback resumes.
                playerActivity.setMobileDetected(true);
                presenter.startWhenMobile();
                dialog.dismiss();
            }
        };

        DialogInterface.OnClickListener negativeListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Declining closes the activity.
                context.finish();
                dialog.dismiss();
            }
        };


        DialogUtils.createAndShowChooseDialog(context,
                context.getString(R.string.mobile_use_tip),
                context.getString(R.string.confirm), positiveListener,
                context.getString(R.string.cancel), negativeListener,
                null);
    }

    @Override
    public void setFirstTitle(String title) {
        tv_title.setText(title);
    }

    @Override
    public void onResume() {
        super.onResume();
        sensorData();
        // Later resumes relayout the lyric panel and list after 500 ms, with the handler kept so
        // onDestroyView can cancel it.
        if (isFirst) {
            isFirst = false;
        } else {
            handlerResume = new Handler();
            handlerResume.postDelayed(new Runnable() {
                @Override
                public void run() {
                    resume();
                }
            }, 500);

        }

    }
    //埋点
    private void sensorData(){
        // The page view is reported only once the presenter and its song are available.
        if (null != presenter && null != presenter.getSongBean()) {
            SensorsPageViewHelper.sensorEnter("app_song_audio_page",presenter.getSongBean().getId(),presenter.getSongBean().getTitle());
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            // Detaches the presenter so it stops calling into views that are gone.
            presenter.detachView();
        }
        if (handlerResume != null) {
            handlerResume.removeCallbacksAndMessages(null);
        }
    }


    //更新列表，以及将当前播放的歌曲滚动显示
    private void updateMusiclist(int position) {
        // A no-op until initMusicList has created the adapter.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            scrollToPosition(position);
        }
    }

    /**
     * 更新列表，不一定要滚动到子项中间，根据 scrollToCurrentPosition 是否滚动
     */
    @Override
    public void notifyMusicList(List<Music.MusicBean> musicData, int currentPosition, boolean scrollToCurrentPosition) {
        if (adapter != null) {
            adapter.setData(musicData);
            adapter.notifyDataSetChanged();
            // The caller chooses whether the list jumps to the current song, e.g. after paging in
            // extra data.
            if (scrollToCurrentPosition) {
                scrollToPosition(currentPosition);
            }
        }

    }

    //滚动到RecycleView列表中显示当前item子项于列表中间
    private void scrollToPosition(int position) {
        int parentHeight = layout_recycle.getHeight();
        // A zero height means the list is not laid out yet, so centering cannot be computed.
        if (parentHeight == 0) {
            mRecyclerView.smoothScrollToPosition(position);
        } else {
            int itemHeight = DisplayUtil.dip2px(context, 115);//recycleview 列表的item 子项的高度
            // Rows that fit in half the visible height; e.g. height 1200 with 300 px rows gives
            // round(2.0) = 2.
            int halfCount = Math.round(parentHeight / 2f / itemHeight);//父布局距离上边部分和下边部分能够容纳列表子项最大个数
            // Rows within halfCount of either end cannot be centered, so the list only scrolls
            // them into view.
            if (position < halfCount || position >= adapter.getItemCount() - halfCount) {
                mRecyclerView.smoothScrollToPosition(position);
            } else {
                int currY = mRecyclerView.computeVerticalScrollOffset();
                // Offset that puts the row's middle at the list's middle; e.g. position 5 gives
                // 300 * 5.5 - 600 = 1050, and from an offset of 300 the list scrolls by 750.
                int destY = (int) (itemHeight * (position + 0.5) - parentHeight / 2);
                mRecyclerView.smoothScrollBy(0, destY - currY);
            }
        }
    }

    /*设置大播放器的，图片*/
    private void setLrcCorver(String cover_url) {
        try {
            // Loads with the application context; the try only covers exceptions thrown while
            // starting the request, the bitmap arriving later in onResourceReady.
            Glide.with(BaseApplication.getApplication()).load(cover_url).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                    // The bitmap goes through BitmapUtils.setModel before it is shown.
                    Bitmap bitmap = BitmapUtils.setModel(resource);
                    mlrcCorver.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            mlrcCorver.setImageResource(R.drawable.image_error);
        }
    }


    //改变当前音频播放模式
    private void switchPlayMode() {
        // Cycles LOOP to SHUFFLE to SINGLE to LOOP, with a toast naming the new mode; any other
        // stored value is written back unchanged.
        PlayModeEnum mode = PlayModeEnum.valueOf(SettingPreferences.getAudioPlayMode(context));
        switch (mode) {
            case LOOP:
                mode = PlayModeEnum.SHUFFLE;
                ToastUtil.showOriginalToast(context, context.getResources().getString(R.string.mode_shuffle));
                break;
            case SHUFFLE:
                mode = PlayModeEnum.SINGLE;
                ToastUtil.showOriginalToast(context, context.getResources().getString(R.string.mode_one));
                break;
            case SINGLE:
                mode = PlayModeEnum.LOOP;
                ToastUtil.showOriginalToast(context, context.getResources().getString(R.string.mode_loop));
                break;
            default:
                break;
        }
        // 埋点
        SensorsClickHelper.Builder builder = new SensorsClickHelper.Builder("app_song_audio_play_mode_button");
        builder.mode(mode.value());
        SensorsClickHelper.sensorClick(builder);
        // Saved first so initPlayMode reads the new value when it refreshes the icon.
        SettingPreferences.setAudioPlayMode(context, mode.value());
        initPlayMode();
    }

    //初始化当前播放模式
    private void initPlayMode() {
        int playMode = SettingPreferences.getAudioPlayMode(context);
        // The stored mode value is used directly as the icon's image level.
        iv_mode.setImageLevel(playMode);
    }

    private void startBarGraph(boolean isPlay) {
        // Returns null when the current row is not laid out, e.g. scrolled off screen, and then
        // nothing animates.
        PlayMusicAdapter.ViewHolder holder = (PlayMusicAdapter.ViewHolder) mRecyclerView.findViewHolderForLayoutPosition(presenter.getCurrentPosition());
        if (holder != null)
            holder.startBarGraph(isPlay);
    }

    //禁用或启用播放按钮与进度条
    private void disableControl() {
        iv_play.setEnabled(false);
        mSeekBar.setEnabled(false);
    }

    private void enableControl() {
        iv_play.setEnabled(true);
        mSeekBar.setEnabled(true);
    }


    public void resume() {
        // Reapplies the saved small size and redraws lyrics only at small size; the list is
        // rescrolled to the current song in both cases.
        if (!isAudioFullScrren) {
            ViewGroup.LayoutParams layoutParams = mlrcView.getLayoutParams();
            layoutParams.width = widthPlayer;
            layoutParams.height = heightPlayer;
            mlrcView.setLayoutParams(layoutParams);
            mlrcView.changeSize(presenter.getCurrentLrc(), presenter.getCurrentProgress());
        }
        scrollToPosition(presenter.getCurrentPosition());
    }

}
