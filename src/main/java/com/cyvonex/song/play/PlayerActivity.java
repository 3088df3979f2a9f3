/*
 * Opens at route "/play/song" and builds a PlayInfo, either from its ARouter-annotated string
 * fields when external_access is "true" or from the "PlayInfo" intent extra. It finishes when no
 * usable info is found. Otherwise it puts a video fragment (media "1") or a music fragment in the
 * container, each with a new presenter. Window focus changes are passed on to the current fragment
 * if it listens for them. It also holds a mobile-detected flag that other code reads and sets.
 */
package com.cyvonex.song.play;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.bean.PlayInfo;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.play.fragment.MusicFragment;
import com.cyvonex.song.play.fragment.VideoFragment;
import com.cyvonex.song.play.interfaces.OnWindowFocusChangedListener;
import com.cyvonex.song.play.presenter.MusicPresenter;
import com.cyvonex.song.play.presenter.VideoPresenter;
import com.cyvonex.song.utils.ToastUtil;

@Route(path = "/play/song")
public class PlayerActivity extends BaseActivity {

	private static final String TAG = "PlayerActivity";
	private Fragment currFragment;

	//外部跳转中使用到的参数
	@Autowired
	String id;
	@Autowired
	String title;
	@Autowired
	String coverUrl;
	@Autowired
	String categoryId;
	@Autowired
	String serialNumber;
	@Autowired
	String audio_id;
	@Autowired
	String audio_audioUrl;
	@Autowired
	String video_id;
	@Autowired
	String video_videoUrl;
	@Autowired
	String external_access;   //是否外力跳过来的，PlayInfo是否需要new出来

	/**
	 * Starts false and changes only through setMobileDetected.
	 */
	private boolean isMobileDetected = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.e(TAG, "onCreate");
		setContentView(R.layout.activity_player);

		PlayInfo playInfo = null;
		//判断是否外力跳进来的
		if (!TextUtils.isEmpty(external_access) && external_access.equals("true")) {
			playInfo = new PlayInfo();
			initPlayInfo(playInfo);
		} else {
			// A missing intent, missing extras or a missing "PlayInfo" entry each end the activity
			// before any fragment is created.
			if (getIntent() == null || getIntent().getExtras() == null || getIntent().getExtras().get("PlayInfo") == null) {
				finish();
				return;
			}
			playInfo = (PlayInfo) getIntent().getExtras().get("PlayInfo");
		}

		if (playInfo == null){
			finish();
		}else {
			DebugLog.e(TAG, playInfo.toString());

			//播放的视频或音频null
			if (playInfo.getMedia().equals("1") && TextUtils.isEmpty(playInfo.getVideoId())
					|| playInfo.getMedia().equals("2") && TextUtils.isEmpty(playInfo.getAudioId())) {
				finish();
				ToastUtil.showOriginalToast(this, getString(R.string.no_resource));
				return;
			}
			// Media "1" gives isVideo true; any other media value gives false.
			switchFragment(playInfo.getMedia().equals("1"), new SongsBean.Builder().setPlayInfo(playInfo).build());
		}
	}

	public void switchFragment(boolean isVideo, SongsBean songsBean) {
		DebugLog.e(TAG, songsBean.toString());
		// Each call replaces whatever fragment is in R.id.container. commitAllowingStateLoss lets
		// the commit go through even after the activity state has been saved.
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (isVideo) {
			VideoFragment fragment = new VideoFragment();
			// The presenter is not kept by the activity; only the fragment is stored in
			// currFragment.
			new VideoPresenter(fragment, this, songsBean);
			ft.replace(R.id.container, fragment);
			ft.commitAllowingStateLoss();
			currFragment = fragment;
		} else {
			MusicFragment musicFragment = new MusicFragment();
			new MusicPresenter(musicFragment, this, songsBean);
			ft.replace(R.id.container, musicFragment);
			ft.commitAllowingStateLoss();
			currFragment = musicFragment;
		}
	}

	public boolean isMobileDetected() {
		return isMobileDetected;
	}

	public void setMobileDetected(boolean mobileDetected) {
		isMobileDetected = mobileDetected;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Also false while currFragment is still null, so early focus events are not passed on.
		if (currFragment instanceof OnWindowFocusChangedListener) {
			((OnWindowFocusChangedListener) currFragment).onWindowFocusChanged(hasFocus);
		}
	}

	private void initPlayInfo(PlayInfo playInfo) {
		playInfo.setId(id);
		playInfo.setTitle(title);
		playInfo.setCoverUrl(coverUrl);
		playInfo.setCategoryId(categoryId);
		playInfo.setSerialNumber(serialNumber);
		playInfo.setAudioId(audio_id);
		playInfo.setAudioAudioUrl(audio_audioUrl);
		playInfo.setVideoId(video_id);
		playInfo.setVideoVideoUrl(video_videoUrl);
		// An empty audio_audioUrl gives media "1" (video). Any audio URL gives "2" (music), even
		// when a video URL is also set.
		playInfo.setMedia(TextUtils.isEmpty(audio_audioUrl)? "1" : "2");
	}
}
