/*
 * Robolectric tests that open the video player through the home scene's route message and check
 * what the page then shows: the list rows and marked row, the title, the loading and error views,
 * the player state, the seek position, the switch between small and full screen, the lock,
 * brightness, volume, and the mobile-data dialog. open and route set the activity and player
 * fields that every assertion reads. Playback only starts once showSurface hands the TextureView
 * its surface: the first test sees PREPARED before that and PLAYING after. Device.settle and
 * Device.advance move the looper and the clock, and StubHost supplies the data and the planned
 * failures.
 */
package com.cyvonex.song.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonex.song.R;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.play.controller.VideoControllerView;
import com.cyvonex.song.play.fragment.MusicFragment;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.pili.pldroid.player.PlayerState;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The video player as a home-scene route opens it.
 */
@RunWith(SongTestRunner.class)
public class VideoPlayerTest {

    /**
     * Reassigned on each route call, so a test that leaves the page and routes again reads the new
     * page through the same fields.
     */
    private PlayerActivity activity;
    private VideoControllerView player;

    /**
     * Delivers the scene's play route for a video and waits for the player page; the display
     * then gives the video's TextureView its surface.
     */
    private void open(String id, boolean surface) throws Exception {
        // registerMedia runs before the launch; the player-error test calls it again before its
        // retry, after a broken entry has been added for one URL.
        Device.registerMedia();
        Device.launch();
        route(id);
        if (surface) {
            showSurface();
            Device.settle();
        }
    }

    /**
     * The id fills both "id" and "video_id", the latter with a "v" in front, so "13" sends
     * video_id "v13". The message goes to whatever activity is on top, so the scene must be on
     * top: right after launch, or once the previous player page is destroyed.
     */
    private void route(String id) {
        ((AppActivity) Device.top()).routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":{\"route\":"
                + "\"vksong://play/song\",\"id\":\"" + id + "\",\"media\":\"1\",\"video_id\":\"v" + id + "\"}}");
        // The route opens a new PlayerActivity, and the fields are taken from it only after it is
        // on top; settle then lets its page load before the controller view is looked up.
        activity = Device.top(PlayerActivity.class);
        Device.settle();
        player = activity.findViewById(R.id.view_video_controller);
    }

    /**
     * What a hardware-accelerated window does once it draws the TextureView: it hands the view
     * its surface (Robolectric draws none).
     */
    private void showSurface() {
        TextureView view = activity.findViewById(R.id.tv_player);
        // The size passed here, 640 by 360, is the size the view's listener receives for the new
        // surface.
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 640, 360);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private String title() {
        return ((TextView) view(R.id.tv_title)).getText().toString();
    }

    /** The list's rows as bound, the selected one marked with "*". */
    private List<String> rows() {
        // Each position is bound into a fresh holder of view type 0 instead of being read from
        // on-screen children, so rows scrolled out of view are still counted and read.
        RecyclerView list = (RecyclerView) view(R.id.rv_video_list);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            TextView text = holder.itemView.findViewById(R.id.tv_title);
            rows.add((text.isSelected() ? "*" : "") + text.getText());
        }
        return rows;
    }

    private int position() {
        return ((SeekBar) view(R.id.seek_video)).getProgress();
    }

    /** A touch on the view at (x, y) moving to y1 in steps; holdMs before lifting. */
    private static void touch(View view, float x, float y0, float y1, long holdMs) {
        // All events share one down time, so they form a single gesture. A move happens only when
        // y1 differs from y0, in five equal steps: 500 to 400 gives 480, 460, 440, 420 and 400.
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y0, 0));
        for (int i = 1; i <= 5 && y0 != y1; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, x, y0 + (y1 - y0) * i / 5, 0));
        }
        // Advancing the clock between the last move and the UP is what turns a touch into a long
        // press; the tests pass 600 for a long press and 0 for a tap.
        if (holdMs > 0) {
            Device.advance(holdMs);
        }
        // The UP takes the clock's value after any hold as its event time.
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y1, 0));
    }

    /** A finger's tap on the seek bar at the fraction of its track. */
    private void seekBarTap(float fraction) {
        SeekBar bar = (SeekBar) view(R.id.seek_video);
        // x is measured from the left padding across the track only. With a left and right padding
        // of 10 each and a width of 1000, fraction 0.5 gives 10 + 0.5 * 980 = 500.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        touch(bar, x, bar.getHeight() / 2f, bar.getHeight() / 2f, 0);
    }

    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Null when no toast has been shown yet. The toast's view is read as a TextView.
        return toast == null ? null : ((TextView) toast.getView()).getText().toString();
    }

    /** Seeks to the video's last moments and lets it end. */
    private void playToEnd() {
        // A tap at 0.99 of the track followed by a second of clock time carries the video to its
        // completion, which starts the next one by the play mode.
        seekBarTap(0.99f);
        Device.advance(1000);
    }

    private boolean large() {
        // Exactly one of the two containers must be visible, so every use of large also checks
        // that they switch together.
        assertEquals(shown(R.id.view_video_container_large_root), !shown(R.id.view_video_container_small_root));
        return shown(R.id.view_video_container_large_root);
    }

    private void backKey() {
        // A full down and up pair is dispatched, then settle lets the activity act on it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Device.settle();
    }

    /** The connection becomes mobile data; the system announces it (a sticky broadcast). */
    private void mobileData() {
        // The broadcast is sticky, so a receiver registered later still gets the latest one. That
        // is what lets a player opened afterwards ask about mobile data at once.
        Device.network(ConnectivityManager.TYPE_MOBILE);
        activity.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.settle();
    }

    private void dialogButton(int id) {
        // Acts on the most recently shown dialog only.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Device.settle();
    }

    @Test
    public void opensTheRequestedVideoInItsPage() throws Exception {
        // 13 has one video after it: the page of 2 gets the 5 videos before it in front
        open("13", false);
        // Five rows before, the video itself, and one after give seven rows, with the opened video
        // marked as the sixth.
        assertEquals(Arrays.asList("Row, Row, Row Your Boat", "London Bridge Is Falling Down",
                "The Wheels on the Bus", "Itsy Bitsy Spider", "Head, Shoulders, Knees and Toes",
                "*Five Little Ducks", "Bingo"), rows());
        assertEquals("Five Little Ducks", title());
        // the detail brought the video's URL: prepared, waiting for the surface
        assertEquals(PlayerState.PREPARED, player.getPlayerState());
        // The loading view stays up while the player is only prepared.
        assertTrue(shown(R.id.view_small_loading));
        showSurface();
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // Playing has started, but loading stays until settle lets the first frame be reported.
        assertTrue(shown(R.id.view_small_loading));
        Device.settle();
        // the first frame is reported
        assertFalse(shown(R.id.view_small_loading));
        // A selected play button marks the playing state; the next test checks that it loses the
        // selection on pause.
        assertTrue(view(R.id.iv_play).isSelected());
    }

    @Test
    public void playPauseSeekAndPick() throws Exception {
        open("1", true);
        View play = view(R.id.iv_play);
        play.performClick();
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        assertFalse(play.isSelected());
        // a seek while paused waits for the resume
        seekBarTap(0.5f);
        assertFalse(shown(R.id.view_small_loading));
        Device.settle();
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        play.performClick();
        Device.advance(1000);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        assertTrue(play.isSelected());
        // The position is checked within 20 of the expected value, leaving room for the clock
        // steps.
        assertEquals(533, position(), 20);
        // a seek during a seek is queued and runs when the first one completes
        seekBarTap(0.2f);
        // The play button is disabled while a seek is running.
        assertFalse(play.isEnabled());
        seekBarTap(0.8f);
        Device.advance(1000);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // The position reflects the later tap at 0.8, not the earlier one at 0.2, so the queued
        // seek ran last.
        assertEquals(833, position(), 20);

        RecyclerView list = (RecyclerView) view(R.id.rv_video_list);
        // A tap on the third row switches videos. The new one plays from near the start and takes
        // the mark.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Device.settle();
        assertEquals("Old MacDonald Had a Farm", title());
        assertEquals("*Old MacDonald Had a Farm", rows().get(2));
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        assertTrue(position() < 20);
    }

    @Test
    public void nextVideoByModeAndTheModeButton() throws Exception {
        open("13", true);
        // sequence (the stored default): the next one, from the last back to the first
        playToEnd();
        assertEquals("*Bingo", rows().get(6));
        playToEnd();
        assertEquals("Row, Row, Row Your Boat", title());
        assertEquals(PlayerState.PLAYING, player.getPlayerState());

        View mode = view(R.id.iv_mode);
        // Each tap on the mode button stores the next mode: 0 becomes 1, 1 becomes 2, and 2 goes
        // back to 0.
        mode.performClick();
        assertEquals(1, SettingPreferences.getVideoPlayMode(activity));
        playToEnd();
        // In mode 1 the test only checks that the new title is the row that carries the mark.
        assertTrue(rows().contains("*" + title()));
        assertEquals(PlayerState.PLAYING, player.getPlayerState());

        mode.performClick();
        assertEquals(2, SettingPreferences.getVideoPlayMode(activity));
        String looped = title();
        playToEnd();
        assertEquals(looped, title());
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // Mode 2 replays the same video from its start, so the title stays the same and the
        // position is small.
        assertTrue(position() < 100);

        mode.performClick();
        assertEquals(0, SettingPreferences.getVideoPlayMode(activity));
    }

    @Test
    public void pagingAtTheListEnds() throws Exception {
        open("7", true);
        RecyclerView list = (RecyclerView) view(R.id.rv_video_list);
        // Opening video 7 binds a page of five rows.
        assertEquals(5, rows().size());
        // a swipe up away from the end, or a short one at the top, loads nothing
        touch(list, 100, 500, 300, 0);
        Device.settle();
        list.scrollToPosition(0);
        Device.settle();
        // A 30-pixel drag down at the top is too short to load the page before.
        touch(list, 100, 100, 130, 0);
        Device.settle();
        assertEquals(5, rows().size());
        // down at the top: the videos before the first; the playing one keeps its mark
        touch(list, 100, 100, 400, 0);
        Device.settle();
        assertEquals(Arrays.asList("Twinkle Twinkle Little Star", "Baa Baa Black Sheep",
                "Old MacDonald Had a Farm", "Row, Row, Row Your Boat", "*London Bridge Is Falling Down",
                "The Wheels on the Bus", "Itsy Bitsy Spider", "Head, Shoulders, Knees and Toes",
                "Five Little Ducks"), rows());
        // up at the end: the videos after the last, then none left
        list.scrollToPosition(8);
        Device.settle();
        // Swiping up at the last row adds the one video left, for ten rows, with no toast.
        touch(list, 100, 500, 200, 0);
        Device.settle();
        assertEquals(10, rows().size());
        assertEquals("Bingo", rows().get(9));
        assertNull(toast());
        list.scrollToPosition(9);
        Device.settle();
        // A second swipe up at the end adds nothing and shows the toast instead.
        touch(list, 100, 500, 200, 0);
        Device.settle();
        assertEquals(10, rows().size());
        assertEquals("没有更多了", toast());
    }

    @Test
    public void fullScreenAndBack() throws Exception {
        open("1", true);
        // The page switches to full screen after five seconds of playing: it is still small at 4.5
        // s and large at 5 s.
        Device.advance(4500);
        assertFalse(large());
        Device.advance(500);
        assertTrue(large());
        // the first full screen shows the lock guide
        assertTrue(shown(R.id.rl_video_lock_guide));
        view(R.id.iv_dismiss).performClick();
        assertFalse(shown(R.id.rl_video_lock_guide));

        // brightness by a drag up on the left (100dp: full range), volume on the right
        View controls = view(R.id.rl_video_large_controller_float);
        touch(controls, 100, 500, 400, 0);
        // A 100-pixel drag up on the left side sets the window brightness to 0.5.
        assertEquals(0.5f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        touch(controls, 1200, 400, 300, 0);
        // The same drag on the right side sets the music stream volume to 8.
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        // a tap shrinks it and gives the brightness back; a tap on the small video grows it
        touch(controls, 640, 300, 300, 0);
        assertFalse(large());
        assertEquals(0f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        touch(view(R.id.fl_video_small_controller_float), 50, 50, 50, 0);
        assertTrue(large());
        // A touch held for 600 ms on the large controls also shrinks the player.
        touch(controls, 640, 300, 300, 600);
        assertFalse(large());
        touch(view(R.id.fl_video_small_controller_float), 50, 50, 50, 0);
        // In full screen, back only shrinks the player; the page stays open and keeps playing.
        backKey();
        assertFalse(large());
        assertFalse(activity.isFinishing());
        assertEquals(PlayerState.PLAYING, player.getPlayerState());

        // the guide shows once only
        view(R.id.iv_back).performClick();
        Device.settle();
        assertTrue(activity.isDestroyed());
        route("2");
        assertFalse(shown(R.id.rl_video_lock_guide));
    }

    @Test
    public void volumePopupAndTheLock() throws Exception {
        open("1", true);
        // the small player's volume popup: toggled by its button, gone after 2 s
        View volume = view(R.id.iv_sound);
        volume.performClick();
        assertTrue(shown(R.id.fl_sound_seek_container));
        volume.performClick();
        assertFalse(shown(R.id.fl_sound_seek_container));
        // The third tap opens the popup again, and two seconds of clock time close it.
        volume.performClick();
        Device.advance(2000);
        assertFalse(shown(R.id.fl_sound_seek_container));
        // a volume change by the keys moves its bar
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set directly, then the volume-changed action is broadcast, and the bar
        // follows to 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Device.settle();
        assertEquals(5, ((SeekBar) view(R.id.seek_sound)).getProgress());

        // locked full screen ignores drags, taps and back, till a long press on the lock
        Device.advance(3000);
        assertTrue(large());
        View controls = view(R.id.rl_video_large_controller_float);
        // A tap at the lower right corner of the large controls turns the lock on and shows a
        // toast.
        touch(controls, 1270, 710, 710, 0);
        assertTrue(view(R.id.iv_lock).isSelected());
        assertEquals("屏幕已锁定，点击右下角的锁解锁", toast());
        touch(controls, 100, 500, 400, 0);
        // While locked, a drag leaves brightness at -1, the window's no-override value.
        assertEquals(-1f, activity.getWindow().getAttributes().screenBrightness, 0.01f);
        touch(controls, 640, 300, 300, 0);
        backKey();
        assertTrue(large());
        assertFalse(activity.isFinishing());
        // A 600 ms press on the same corner releases the lock; after that, back shrinks the player
        // again.
        touch(controls, 1270, 710, 710, 600);
        assertFalse(view(R.id.iv_lock).isSelected());
        backKey();
        assertFalse(large());
    }

    @Test
    public void switchToAudioWhenTheSongHasIt() throws Exception {
        open("4", true);
        // Video 4 shows no switch, while the row picked next, Row, Row, Row Your Boat, does.
        assertFalse(shown(R.id.ll_switch));
        ((RecyclerView) view(R.id.rv_video_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Device.settle();
        assertEquals("Row, Row, Row Your Boat", title());
        assertTrue(shown(R.id.ll_switch));
        view(R.id.ll_switch).performClick();
        Device.settle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MusicFragment);
        // After the switch, the music fragment fills the container and the controller reports no
        // player state.
        assertNull(player.getPlayerState());
    }

    @Test
    public void mobileDataAndWindowFocus() throws Exception {
        open("1", true);
        mobileData();
        // Mobile data pauses the video and shows the dialog; confirm resumes it.
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("正在使用移动网络，继续播放将消耗流量"));
        dialogButton(R.id.tv_dialog_confirm);
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // asked once
        mobileData();
        // After that confirm, a second change to mobile data neither pauses playback nor shows a
        // dialog.
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Losing window focus pauses the video, and regaining it resumes playback.
        activity.onWindowFocusChanged(false);
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        activity.onWindowFocusChanged(true);
        Device.settle();
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
        // a video the user paused stays paused
        view(R.id.iv_play).performClick();
        activity.onWindowFocusChanged(false);
        activity.onWindowFocusChanged(true);
        assertEquals(PlayerState.PAUSED, player.getPlayerState());

        // a new player on mobile data asks at once; cancel closes it
        view(R.id.iv_back).performClick();
        Device.settle();
        // The new page asks at once because the sticky mobile-data broadcast is already there.
        // Cancel closes the page.
        route("2");
        showSurface();
        Device.settle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(PlayerState.PAUSED, player.getPlayerState());
        dialogButton(R.id.tv_dialog_cancel);
        assertTrue(activity.isDestroyed());
    }

    @Test
    public void pageLoadErrorAndRetry() throws Exception {
        // Only the next request to the related-list path fails, so the retry gets the real
        // response.
        StubHost.server().failNext("/api/app/song/v1/song/related", 1);
        open("1", true);
        assertTrue(shown(R.id.view_server_error));
        // The error view replaces the content until the retry.
        assertFalse(shown(R.id.ll_content));
        assertTrue(Device.texts(view(R.id.view_server_error)).contains("Server error"));
        view(R.id.view_server_error).findViewById(R.id.btn_retry).performClick();
        Device.settle();
        assertFalse(shown(R.id.view_server_error));
        assertEquals(5, rows().size());
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
    }

    @Test
    public void detailAndPlayerErrorsAndRetry() throws Exception {
        StubHost.server().failNext("/api/app/song/v1/song/1", 1);
        open("1", true);
        // With the detail request failing, the title still shows, and the error appears in both
        // the small and the large container.
        assertEquals("Twinkle Twinkle Little Star", title());
        assertTrue(shown(R.id.view_small_server_error));
        assertTrue(shown(R.id.view_large_server_error));
        // The page stays in the small player while the error is shown, and retrying brings
        // playback back.
        assertFalse(large());
        view(R.id.view_small_server_error).findViewById(R.id.btn_retry).performClick();
        Device.settle();
        assertFalse(shown(R.id.view_small_server_error));
        assertEquals(PlayerState.PLAYING, player.getPlayerState());

        // the next video fails in full screen
        String url = StubHost.server().getBaseUrl() + "/media/video/2.mp4";
        // The next video's URL gets media 30 s long that reports an error 10 s into playback.
        ShadowMediaPlayer.MediaInfo broken = new ShadowMediaPlayer.MediaInfo(30000, 0);
        broken.scheduleErrorAtOffset(10000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), broken);
        playToEnd();
        assertEquals("Baa Baa Black Sheep", title());
        // Five seconds after the broken video starts, the page goes to full screen. Five more
        // reach the 10 s error, which shows both error views and returns to the small player.
        Device.advance(5000);
        assertTrue(large());
        Device.advance(5000);
        assertTrue(shown(R.id.view_small_player_error));
        assertTrue(shown(R.id.view_large_player_error));
        assertFalse(large());
        // Registering the media again replaces the broken entry, so the retry can play.
        Device.registerMedia();
        view(R.id.view_small_player_error).findViewById(R.id.btn_retry).performClick();
        Device.settle();
        assertFalse(shown(R.id.view_small_player_error));
        assertEquals(PlayerState.PLAYING, player.getPlayerState());
    }
}
