/*
 * Declares the MVP pairs for the player screens: VideoView with VideoPresenter, and MusicView with
 * MusicPresenter. Each view extends BaseView typed over its presenter, so setPresenter links the
 * two, and each presenter inherits detachView for teardown.
 */
package com.cyvonex.song.play;

import com.cyvonex.song.bean.Music;
import com.cyvonex.song.bean.SongsBean;
import com.cyvonex.song.mvpbase.BasePresenter;
import com.cyvonex.song.mvpbase.BaseView;

import java.util.List;

public interface PlayerContract {
	/**
	 * Video screen callbacks for the song list, paging results, errors in the list and in
	 * playback, and starting playback at a position.
	 */
	interface VideoView extends BaseView<VideoPresenter> {

		void bindView(List<SongsBean> songsBeanList);

		void showNoMoreDownward();

		void showNetError();

		void showServerError(String errorMessage);

		void showCurrSong(int currPosition, SongsBean songsBean);

		/**
		 * originSize is the list size before newList is appended.
		 */
		void showMore(int originSize, List<SongsBean> newList);
		
		void showVideoNetError();

		void showVideoServerError(String message);
		/**
		 * Gives both the position and the song, so the view need not look the song up again.
		 */
		void startPlay(int currPosition, SongsBean currSong);
	}

	/**
	 * Drives the video screen: loads data, pages up and down, plays by position or the next item,
	 * shares, and switches the play mode read back by getPlayMode.
	 */
	interface VideoPresenter extends BasePresenter {

		void	initData();

		void	loadMoreUpward();

		void	loadMoreDownward();

		void	playCurrVideo();

		void	playNextVideo();

		void	playVideo(int position);

		void	share();

		void	switchMode();

		SongsBean getCurrSong();

		int		getPlayMode();
	}

	/**
	 * Music screen callbacks, split between the main list area and the playback control panel,
	 * each with its own loading and error states.
	 */
	interface MusicView extends BaseView<MusicPresenter> {
		void initSwitch(boolean isVideo);

		//显示主列表
		void showContent();

		//主加载框
		void showLoading();

		//主网络错误
		void showNetError();

		//主服务器错误
		void showServerError();

		// 设置播放界面首首page title
		void setFirstTitle(String title);

		//加载歌曲列表
		void initMusicList(List<Music.MusicBean> musicList);

		void onChange();

		void onChangeImpl(int position);

		//更新歌词
		void onUpdataLrc(String lyr);

		//更新专辑
		void onUpdataCorver(String url);

		//显示歌词错误
		void showLrcError();

		//播放控制面板的加载框
		void showPlayerLoading();

		//播放控制面板的加载成功
		void showPlayerContent();

		//播放控制面板的加载错误
		void showPlayerError();


		//播放控制面板的网络错误
		void showPlayerNetError();

		//发布更新
		// type 0 自由点播， 1 电台
		void onPublish(int type);

		//设置播放控制面板显示的错误信息
		void setPlayerErrorMessage(String msg);

		//设置主导航的错误信息
		void setErrorMessage(String msg);

		void	onPlayerStart();
		void	onPlayerPause();
		void	onBufferingUpdate(int per);

		/**
		 * Carries the changed list with an action code and a flag, so the view can refresh in
		 * place.
		 */
		void	notifyMusicList(List<Music.MusicBean> musicBeans, int acton, boolean isRanReset);

		//显示运营商警告认框
		void	showMobileDialog();
	}

	/**
	 * Controls music playback and loads the song list by id and the lyrics for the current song.
	 */
	interface MusicPresenter extends BasePresenter {
		void	play(int position);

		void	pause();

		void	startOrPause();

		void	getData(String id);

		void	getLrcData();

		/**
		 * The seek target is a long value.
		 */
		void	playerSeekTo(long seeTo);

		void	initMedia();
	}
}
