/*
 * Base player fragment that inflates the shared player layout, binds its controls into protected
 * fields for subclasses, and runs a popup vertical seek bar for the music-stream volume. onAttach
 * stores the activity. onCreateView then runs initView, which finds the views and builds the
 * popup, and then setListener, which wires the volume button and registers the volume-change
 * receiver. The seek bar, percentage label and volume icon follow the system volume through
 * updateVoiceSeekBar, called when the popup is built, after a drag ends and on each volume
 * broadcast. One Handler carries the two-second auto-dismiss, and onDestroyView unregisters the
 * receiver and clears that Handler.
 */
package com.cyvonex.song.play.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.cyvonex.song.R;
import com.cyvonex.song.helper.SensorsClickHelper;
import com.cyvonex.song.view.LoadingView;
import com.cyvonex.song.view.MusicRecycleView;
import com.cyvonex.song.view.NetErrorView;
import com.cyvonex.song.view.ServerErrorView;

/**
 * 播放器界面基类
 */

public class BaseFragment extends Fragment {


    //root layout
    protected FrameLayout mRoot;


    //loading
    protected LoadingView mLoading;

    //netError
    protected NetErrorView mNetError;

    //server Error
    protected ServerErrorView mServerError;

    //player 界面容器
    protected FrameLayout mPlayerContainer;

    //back button
    protected ImageView iv_back;

    // title
    protected TextView tv_title;

    // content layout
    protected LinearLayout ll_content;

    // share button
    protected ImageView iv_share;

    //play button
    protected ImageView iv_play;

    //mode button
    protected ImageView iv_mode;

    // current_time
    protected TextView tv_current_time;

    // all_time
    protected TextView tv_all_time;

    //seekbar
    protected SeekBar mSeekBar;

    // volumn button
    protected ImageView iv_volumn;

    //recyclerview
    protected MusicRecycleView mRecyclerView;

    //recyclerview lyout
    protected LinearLayout layout_recycle;

    // ll_switch
    protected LinearLayout ll_switch;

    // tv_switch
    protected TextView tv_switch;

    /**
     * Set in onAttach and used for inflating, the audio service and receiver registration, so it
     * must be non-null before onCreateView runs.
     */
    protected Activity context;

    /**
     * Shared by every dismiss timer; each removeCallbacksAndMessages(null) on it cancels all
     * pending tasks at once.
     */
    protected Handler handler = new Handler();


    private PopupWindow volumePopupWindow;
    /**
     * Natural size of the volume popup, measured once in initSoundSeekBar and used by showUp to
     * place the popup above its anchor.
     */
    private int  popupHeight = 0;
    private int  popupWidth = 0;

    private VolumeReceiver mVolumeReceiver;

    @Override
    public void onAttach(Activity activity) {

        super.onAttach(activity);

        context = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.layout_player, container, false);

        // Must come before setListener, which uses iv_volumn and the popup built here.
        initView(root);

        setListener();

        return root;
    }

    private void initView(View root) {

        iv_back = (ImageView) root.findViewById(R.id.iv_back);
        mRoot = (FrameLayout) root.findViewById(R.id.mRoot);
        ll_content = (LinearLayout) root.findViewById(R.id.ll_content);

        tv_title = (TextView) root.findViewById(R.id.tv_title);

        iv_share = (ImageView) root.findViewById(R.id.iv_share);

        iv_play = (ImageView) root.findViewById(R.id.video_play);

        iv_mode = (ImageView) root.findViewById(R.id.video_mode);

        tv_current_time = (TextView) root.findViewById(R.id.video_current_time_text);

        tv_all_time = (TextView) root.findViewById(R.id.video_total_time_text);

        mSeekBar = (SeekBar) root.findViewById(R.id.video_seekbar);

        iv_volumn = (ImageView) root.findViewById(R.id.video_sound_button);

        mPlayerContainer = (FrameLayout) root.findViewById(R.id.mPlayerContainer);

        mRecyclerView = (MusicRecycleView) root.findViewById(R.id.mRecyclerView);

        layout_recycle=(LinearLayout) root.findViewById(R.id.layout_recycle);

        ll_switch = (LinearLayout) root.findViewById(R.id.ll_switch);

        tv_switch = (TextView) root.findViewById(R.id.tv_switch);

        mLoading = (LoadingView) root.findViewById(R.id.layout_loading);

        mNetError = (NetErrorView) root.findViewById(R.id.layout_netError);

        mServerError = (ServerErrorView) root.findViewById(R.id.layout_serverError);

        // Called last because updateVoiceSeekBar at its end sets the background of iv_volumn,
        // which must already be found.
        initSoundSeekBar();
    }

    private void setListener(){
        iv_volumn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder("app_song_audio_volume_control_button"));
                // Shows the popup, drops any earlier dismiss timer and starts a new 2000 ms one,
                // so repeated taps restart the countdown.
                showUp(iv_volumn);
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        volumePopupWindow.dismiss();
                    }
                }, 2000);
            }
        });
        // Registered on every onCreateView and paired with the unregister in onDestroyView.
        registerVolumnReceiver();
    }

    private void registerVolumnReceiver(){
        mVolumeReceiver = new VolumeReceiver();
        IntentFilter filter = new IntentFilter();
        // Only this action is delivered; onReceive checks it again before resyncing.
        filter.addAction("android.media.VOLUME_CHANGED_ACTION");//监听声音变化广播
        context.registerReceiver(mVolumeReceiver, filter);
    }
    /** seekbar 音量滑动改变监听器 */
    private SeekBar.OnSeekBarChangeListener mSoundSeekListener = new SeekBar.OnSeekBarChangeListener() {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags change the system volume, so setProgress calls from
            // updateVoiceSeekBar (fromUser false) cannot loop back into setStreamVolume.
            if (fromUser) {
                handler.removeCallbacksAndMessages(null);
                // Flags 0 sets the volume without showing the system volume panel.
                mAM.setStreamVolume(AudioManager.STREAM_MUSIC, seekBar.getProgress(), 0);
                setSoundIntensity(progress,seekBar.getMax());
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
            // Keeps the popup open for the whole drag.
            handler.removeCallbacksAndMessages(null);
        }

        public void onStopTrackingTouch(SeekBar seekBar) {
            // Resyncs the bar, label and icon from the volume the system actually applied, then
            // restarts the dismiss timer.
            updateVoiceSeekBar();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    volumePopupWindow.dismiss();
                }
            },2000);
        }
    };

    protected VerticalSeekBar verticalSeekBar;
    protected View mSoundSeekbarWarpper;
    protected TextView txtSoundIntensity;
    private AudioManager mAM;

    private void initSoundSeekBar(){
        LayoutInflater inflater = LayoutInflater.from(context);

        View view = inflater.inflate(R.layout.volume_layout, null);

        // Unspecified size specs give the layout's natural size before it is ever shown.
        view.measure(0, 0);

        popupHeight = view.getMeasuredHeight();
        popupWidth = view.getMeasuredWidth();

        verticalSeekBar = (VerticalSeekBar) view.findViewById(R.id.mySeekBar);
        mSoundSeekbarWarpper = view.findViewById(R.id.sound_seekbar_layout);
        txtSoundIntensity = (TextView) view.findViewById(R.id.txtSoundIntensity);

        mAM = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        verticalSeekBar.setProgress(0);

        verticalSeekBar.setOnSeekBarChangeListener(mSoundSeekListener);

        // The bar's max equals the stream's max volume index, so each progress step maps to
        // exactly one volume step.
        verticalSeekBar.setMax(mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC));

        volumePopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        volumePopupWindow.setTouchable(true);
        volumePopupWindow.setFocusable(true);
        // Together with the background drawable set below, this lets a touch outside the popup
        // close it.
        volumePopupWindow.setOutsideTouchable(true);

        volumePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.color.color_transparent));

        updateVoiceSeekBar();
    }

    public void updateVoiceSeekBar(){
          int current = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
          // At volume 0 the button shows the no-sound image; any other level shows the default
          // icon.
          if(current==0){
              iv_volumn.setBackgroundResource(R.drawable.bg_no_sound);
          }else{
              iv_volumn.setBackgroundResource(R.drawable.icon_mute_defult);
          }
          verticalSeekBar.setProgress(current);
          setSoundIntensity(current,verticalSeekBar.getMax());
    }

    private void setSoundIntensity(int current,int max) {

        // Converts the volume to a whole percentage that is truncated, not rounded. For example, 7
        // of 15 gives 0.4667 × 100 = 46.67, which becomes 46.
        int soundTxtStrenth = (int) ((1.0*current/max) * 100d);

        txtSoundIntensity.setText(soundTxtStrenth + "");

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // Balances the registration made in setListener; the same receiver instance is used for
        // both.
        context.unregisterReceiver(mVolumeReceiver);

        handler.removeCallbacksAndMessages(null);
        // The pending auto-dismiss is gone with the handler's messages, so the popup goes now.
        volumePopupWindow.dismiss();
    }

    private class VolumeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.media.VOLUME_CHANGED_ACTION")) {
            // Runs on every volume change, including changes made with the hardware keys, so the
            // popup and icon stay current.
            updateVoiceSeekBar();
            }
        }
    }

    public void showUp(View v){
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // Centres the popup horizontally on the anchor and puts its bottom edge at the anchor's
        // top. For example, an anchor at (100, 800) that is 40 wide, with a 60 × 200 popup, gives
        // x = 100 + 20 − 30 = 90 and y = 800 − 200 = 600.
        volumePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0]+v.getWidth()/2-popupWidth/2, location[1]-popupHeight);
    }
}
