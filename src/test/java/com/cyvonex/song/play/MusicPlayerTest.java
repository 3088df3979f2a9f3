/*
 * Tests of the audio player as the home scene opens it, against songs served by StubHost and
 * Robolectric shadows for media, audio, notifications and connectivity. Helpers launch home,
 * register media, route to a song and wait until the PlayService held by MusicCache plays. State
 * is read from MusicCache's song list and current index, and by reflection from private fields of
 * LrcView and the service. Tests act through clicks, seek bar listener calls, synthetic touch
 * sequences, broadcasts and the session callback. Time is moved with Device.advance and
 * Device.until.
 */
package com.cyvonex.song.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.cache.MusicCache;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.play.fragment.VideoFragment;
import com.cyvonex.song.play.service.PlayService;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.cyvonex.song.view.NetErrorView;
import com.cyvonex.song.view.PlayerErrorView;
import com.cyvonex.song.view.ServerErrorView;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import me.wcy.lrcview.LrcView;

/**
 * The audio player as the home scene opens it: route vksong://play/song with media "2".
 */
@RunWith(SongTestRunner.class)
public class MusicPlayerTest {

    /**
     * The related-songs request path. The error test makes it fail once to bring up the server
     * error view.
     */
    private static final String RELATED = "/api/app/song/v1/song/related";

    /**
     * Media "2" selects the audio player. A null audioId omits the audio_id key entirely, which is
     * the case that closes the player with the no-resource toast.
     */
    private static void route(Activity home, String id, String audioId) {
        ((AppActivity) home).routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":"
                + "{\"route\":\"vksong://play/song\",\"id\":\"" + id + "\",\"media\":\"2\",\"title\":\"t\""
                + (audioId == null ? "" : ",\"audio_id\":\"" + audioId + "\"") + "}}");
        Device.settle();
    }

    /**
     * Starts from a fresh home launch and registers media before routing. The audio id is "a"
     * followed by the song id, matching the ids the tests route by hand.
     */
    private static PlayerActivity open(String id) throws Exception {
        Activity home = Device.launch();
        Device.registerMedia();
        route(home, id, "a" + id);
        return Device.top(PlayerActivity.class);
    }

    private static PlayerActivity playing(String id) throws Exception {
        PlayerActivity player = open(id);
        // The service is checked for null because it only appears in MusicCache once the player
        // has created it.
        Device.until("playing", () -> service() != null && service().isPlaying());
        return player;
    }

    private static PlayService service() {
        // Read fresh on each call, so after a switch to video it returns null.
        return MusicCache.getInstance().getPlayService();
    }

    private static int current() {
        // An index into MusicCache's current song list, not a song id. Loading pages in front of
        // the list shifts it.
        return MusicCache.getInstance().getCurrentPlayPosition();
    }

    private static List<String> ids() {
        List<String> ids = new ArrayList<>();
        // Song ids in list order: the page or pages the player currently holds.
        for (int i = 0; i < MusicCache.getInstance().getMusicData().getMusic().size(); i++) {
            ids.add(MusicCache.getInstance().getMusicData().getMusic().get(i).getId());
        }
        return ids;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String toast() {
        // Unlike HomeTest's version there is no null check, so callers only use it after an action
        // that shows a toast.
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /** The first view of the type under root. */
    private static <T extends View> T find(View root, Class<T> type) {
        // A depth-first search that checks the root itself first, then each child subtree in
        // order. It returns null if nothing matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static Object field(Object object, String name) throws Exception {
        // getDeclaredField only looks at the runtime class itself, so the name must be declared
        // there and not in a superclass.
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(object);
    }

    /** What the lyrics view shows: its current line, or its label while it has none. */
    private static String lyric(PlayerActivity player) throws Exception {
        LrcView view = player.findViewById(R.id.mLrcView);
        List<?> lines = (List<?>) field(view, "lines");
        // When lines is empty the view's label is returned. Otherwise it returns the text of the
        // line at index current. Reflection errors or a not-yet-set field throw, which lyricOrNull
        // turns into null.
        return lines.isEmpty() ? (String) field(view, "label") : (String) field(lines.get((Integer) field(view, "current")), "text");
    }

    /** A drag of the progress bar to the value. */
    private static void seek(PlayerActivity player, int progress) {
        SeekBar bar = player.findViewById(R.id.video_seekbar);
        // The listener gets start, the progress change and stop in the order a real drag produces
        // them. The test expects the player to seek once the drag is released.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        listener.onStopTrackingTouch(bar);
        Device.settle();
    }

    private static void pick(PlayerActivity player, int position) {
        RecyclerView list = player.findViewById(R.id.mRecyclerView);
        // Scrolling first binds the row's view holder. Without it,
        // findViewHolderForAdapterPosition returns null for rows off screen.
        list.scrollToPosition(position);
        Device.advance(100);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Device.until("song " + position + " playing", () -> current() == position && service().isPlaying());
    }

    /** A touch on the view going through the y positions. */
    private static void touch(View view, float... ys) {
        for (int i = 0; i < ys.length; i++) {
            // The first point is DOWN, the last is UP and any between are MOVE. All are at x 50,
            // 10 ms apart. Two equal points make a tap; 300, 200, 100 is a drag upward.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, action, 50, ys[i], 0));
        }
        Device.settle();
    }

    /** A swipe at the list's end: up for the next page, down for the previous one. */
    private static void swipe(RecyclerView list, boolean up) {
        // Scrolls to the list end in question, then drags: up moves y 300→200→100, down moves
        // 300→400→500. The advances let layout and the page request settle.
        list.scrollToPosition(up ? list.getAdapter().getItemCount() - 1 : 0);
        Device.advance(100);
        touch(list, 300, up ? 200 : 400, up ? 100 : 500);
        Device.advance(100);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification currently posted, so an empty list means the player's notification
        // was removed.
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void opensThePageAroundTheSongAndPlaysIt() throws Exception {
        PlayerActivity player = playing("5");
        // Song 5's page starts at the requested song, so it sits at index 0, followed by the next
        // songs the server lists.
        assertEquals(Arrays.asList("5", "6", "7", "9", "10"), ids());
        assertEquals(0, current());
        assertTrue(Device.texts(player.findViewById(R.id.mRecyclerView))
                .containsAll(Arrays.asList("Row, Row, Row Your Boat", "Humpty Dumpty")));
        assertEquals("Row, Row, Row Your Boat", text(player, R.id.tv_title));
        // 00:30 is the total length of the 30000 ms shadow media.
        assertEquals("00:30", text(player, R.id.video_total_time_text));
        assertTrue(player.findViewById(R.id.video_play).isSelected());
    }

    @Test
    public void missingAudioIdClosesWithTheNoResourceToast() throws Exception {
        route(Device.launch(), "5", null);
        assertFalse(Device.top() instanceof PlayerActivity);
        assertEquals("暂无资源", toast());
    }

    @Test
    public void playPauseSeekAndPickAnotherSong() throws Exception {
        PlayerActivity player = playing("2");
        View play = player.findViewById(R.id.video_play);
        // Pausing clears the play button's selected state; playing sets it.
        play.performClick();
        Device.settle();
        assertTrue(service().isPausing());
        assertFalse(play.isSelected());
        // a seek while paused waits for play
        seek(player, 12000);
        assertTrue(service().getCurrentPosition() < 1000);
        play.performClick();
        Device.settle();
        assertTrue(service().isPlaying());
        assertEquals(12000, service().getCurrentPosition());
        seek(player, 20000);
        // After seeking to 20000 and 1.5 s of play, the bar is past 20500 and the label reads
        // 00:21, whole seconds only.
        Device.advance(1500);
        assertTrue(((SeekBar) player.findViewById(R.id.video_seekbar)).getProgress() > 20500);
        assertEquals("00:21", text(player, R.id.video_current_time_text));
        pick(player, 2);
        assertEquals("Row, Row, Row Your Boat", text(player, R.id.tv_title));
        // a seek left waiting on a paused song does not follow to the next one picked
        play.performClick();
        Device.settle();
        seek(player, 15000);
        pick(player, 3);
        play.performClick();
        Device.settle();
        play.performClick();
        Device.settle();
        assertTrue(service().isPlaying());
        assertTrue(service().getCurrentPosition() < 1000);
    }

    @Test
    public void modeButtonCyclesAndTheEndPlaysNextByMode() throws Exception {
        PlayerActivity player = playing("2");
        // Seeking to 29900 of 30000 ms lets the song end within 300 ms. The default list-loop mode
        // then plays index 1.
        seek(player, 29900);
        Device.advance(300);
        Device.until("next song", () -> current() == 1 && service().isPlaying());
        ImageView mode = player.findViewById(R.id.video_mode);
        String[] toasts = {"随机播放", "单曲循环", "列表循环"};
        // Each click moves the mode 0→1→2→0. The toast, the stored preference and the button
        // drawable's level all carry the new mode number.
        int[] modes = {1, 2, 0};
        for (int i = 0; i < 3; i++) {
            mode.performClick();
            assertEquals(toasts[i], toast());
            assertEquals(modes[i], SettingPreferences.getAudioPlayMode(player));
            assertEquals(modes[i], mode.getDrawable().getLevel());
            // In single-song loop the end replays the same index from the start rather than moving
            // on.
            if (modes[i] == 2) {
                seek(player, 29900);
                Device.advance(300);
                Device.until("same song again", () -> service().isPlaying());
                assertEquals(1, current());
                assertTrue(service().getCurrentPosition() < 1000);
            }
        }
    }

    @Test
    public void nextIndexFollowsTheMode() throws Exception {
        PlayerActivity player = playing("2");
        PlayService service = service();
        // From the last of the 5 songs, next wraps to 0 and prev wraps back to 4.
        MusicCache.getInstance().setCurrentPlayPosition(4);
        service.next();
        assertEquals(0, current());
        service.prev();
        assertEquals(4, current());
        // In single-song mode next followed by prev leaves the position at 4, while the
        // notification's next still moves 4→0.
        SettingPreferences.setAudioPlayMode(player, 2);
        service.next();
        service.prev();
        assertEquals(4, current());
        // the notification's next moves on in single mode too
        service.notiflerNext();
        assertEquals(0, current());
        SettingPreferences.setAudioPlayMode(player, 1);
        Set<Integer> seen = new HashSet<>();
        // In random mode, 30 calls must land on more than one position, and every one must stay
        // within 0 to 4.
        for (int i = 0; i < 30; i++) {
            service.next();
            seen.add(current());
        }
        assertTrue(seen.size() > 1 && seen.stream().allMatch(p -> p >= 0 && p < 5));
        // a seek to the end goes on to the next song
        SettingPreferences.setAudioPlayMode(player, 0);
        Device.until("playing", () -> service.isPlaying());
        int before = current();
        // Seeking to the song's full 30000 ms counts as reaching the end. The list-loop move
        // happens at once, for example from 0 to 1.
        service.seekTo(30000);
        assertEquals((before + 1) % 5, current());
    }

    @Test
    public void swipingTheListEndsLoadsPagesAroundTheEnds() throws Exception {
        PlayerActivity player = playing("3");
        RecyclerView list = player.findViewById(R.id.mRecyclerView);
        swipe(list, true);
        // after 9 only 4 songs: that end is closed
        assertEquals(Arrays.asList("3", "5", "6", "7", "9", "10", "12", "13", "14"), ids());
        swipe(list, true);
        // With the end closed, another up swipe only toasts, and the list stays at 9.
        assertEquals("没有更多了", toast());
        assertEquals(9, ids().size());
        swipe(list, false);
        assertEquals(Arrays.asList("1", "2", "3"), ids().subList(0, 3));
        // Songs 1 and 2 arrive in front, so the playing song 3 moves from index 0 to 2.
        assertEquals(2, current());
        swipe(list, false);
        // Nothing comes before song 1, so the second down swipe leaves the size at 11.
        assertEquals(11, ids().size());
        // fewer than 3 songs from the requested one: the page before it comes in front
        Device.back();
        // Song 14 is the last song, so the page before it is put in front. That makes the list 7
        // to 14 with 14 at index 5.
        route(Device.top(), "14", "a14");
        Device.until("previous page", () -> ids().size() == 6 && service() != null && service().isPlaying());
        assertEquals(Arrays.asList("7", "9", "10", "12", "13", "14"), ids());
        assertEquals(5, current());
        assertEquals("Bingo", text(Device.top(), R.id.tv_title));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void lyricsFollowTheSongAndFullScreenDraggingSeeks() throws Exception {
        PlayerActivity player = playing("2");
        // Waits for the first lyric line. 3.1 s later the current line has moved on by one.
        Device.until("lyrics", () -> "Baa, baa, black sheep".equals(lyricOrNull(player)));
        Device.advance(3100);
        assertEquals("Have you any wool?", lyric(player));
        LrcView view = player.findViewById(R.id.mLrcView);
        // A tap (down and up at the same y) opens full-screen lyrics. It shows the lyric title and
        // moves the view so its third ancestor sits directly under mRoot.
        touch(view, 100, 100);
        assertTrue(player.findViewById(R.id.tv_lrc_title).isShown());
        assertSame(player.findViewById(R.id.mRoot), ((View) view.getParent().getParent().getParent()).getParent());
        // A drag upward scrolls the lyrics. On release, playback seeks to the line reached, "Three
        // bags full", at 9000 ms.
        touch(view, 400, 350, 200, -400);
        assertEquals("Three bags full", lyric(player));
        assertEquals(9000, service().getCurrentPosition());
        // A second tap leaves full screen and hides the lyric title.
        touch(view, 100, 100);
        assertFalse(player.findViewById(R.id.tv_lrc_title).isShown());
        // no lyric: the view's label; the detail failing: the player's label
        pick(player, 3);
        Device.until("label", () -> "暂无歌词".equals(lyricOrNull(player)));
        StubHost.server().failNext("/api/app/song/v1/song/7", 1);
        pick(player, 4);
        Device.until("error label", () -> "歌词没有找到呦".equals(lyricOrNull(player)));
    }

    private static String lyricOrNull(PlayerActivity player) {
        // Lets Device.until poll while the lyrics view is not ready, without the reflection errors
        // ending the test.
        try {
            return lyric(player);
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void volumePopupVolumeChangesHeadphonesAndFocusLoss() throws Exception {
        PlayerActivity player = playing("2");
        AudioManager audio = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
        ImageView button = player.findViewById(R.id.video_sound_button);
        // Volume changes reach the player through the VOLUME_CHANGED_ACTION broadcast. Setting the
        // stream alone does not update the button.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
        player.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Device.settle();
        assertEquals(R.drawable.icon_mute_defult, shadowOf(button.getBackground()).getCreatedFromResId());
        button.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        // The popup shows the volume as a percent of the stream maximum, which is 15 under
        // Robolectric: 9 shows 60 and 3 shows 20.
        assertEquals(Arrays.asList("60"), Device.texts(popup.getContentView()));
        SeekBar bar = popup.getContentView().findViewById(R.id.mySeekBar);
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        // setProgress does not pass fromUser as true, so the listener is also called as a user
        // change. That call sets the stream volume and the label.
        bar.setProgress(3);
        listener.onProgressChanged(bar, 3, true);
        listener.onStopTrackingTouch(bar);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(Arrays.asList("20"), Device.texts(popup.getContentView()));
        // The popup hides itself after about 2 s without changes.
        Device.advance(2100);
        assertFalse(popup.isShowing());
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        player.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        Device.settle();
        assertEquals(R.drawable.bg_no_sound, shadowOf(button.getBackground()).getCreatedFromResId());
        // Headphones being unplugged pauses playback. A focus loss sent through the app's own
        // focus listener also pauses it.
        player.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        Device.settle();
        assertTrue(service().isPausing());
        assertFalse(player.findViewById(R.id.video_play).isSelected());
        player.findViewById(R.id.video_play).performClick();
        Device.settle();
        assertTrue(service().isPlaying());
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        Device.settle();
        assertTrue(service().isPausing());
    }

    @Test
    public void switchToVideoReleasesTheService() throws Exception {
        PlayerActivity player = playing("2");
        View toVideo = player.findViewById(R.id.ll_switch);
        // The switch only shows for a song that has video. Picking the audio-only index 1 hides it
        // once that song's lyrics have loaded.
        Device.until("switch", toVideo::isShown);
        assertEquals("视频", text(player, R.id.tv_switch));
        pick(player, 1);
        Device.until("no switch for audio only", () -> !toVideo.isShown() && lyricOrNull(player) != null);
        pick(player, 0);
        Device.until("switch", toVideo::isShown);
        // The service is kept before switching, because MusicCache drops it: afterwards it must be
        // stopped and its notification removed.
        PlayService service = service();
        toVideo.performClick();
        Device.settle();
        assertTrue(player.getSupportFragmentManager().findFragmentById(R.id.container) instanceof VideoFragment);
        assertNull(service());
        assertFalse(service.isPlaying());
        assertTrue(notifications().isEmpty());
    }

    @Test
    public void mobileDataPausesAndAsksOnce() throws Exception {
        PlayerActivity player = playing("2");
        // A connectivity broadcast while on mobile data pauses playback and asks, in a dialog,
        // whether to go on.
        Device.network(ConnectivityManager.TYPE_MOBILE);
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.settle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Device.texts(dialog.getWindow().getDecorView()).contains("正在使用移动网络，继续播放将消耗流量"));
        assertTrue(service().isPausing());
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        Device.settle();
        assertTrue(service().isPlaying());
        // After confirming, later connectivity broadcasts reuse the same dialog and keep playing:
        // the question is asked once per player.
        player.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.settle();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertTrue(service().isPlaying());
        // a new player asks again; cancel closes it
        Device.back();
        route(Device.top(), "2", "a2");
        Device.until("playing", () -> service() != null && service().isPlaying());
        Device.top().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Device.settle();
        // Cancelling the question in a new player closes that player.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_cancel).performClick();
        Device.settle();
        assertFalse(Device.top() instanceof PlayerActivity);
    }

    @Test
    public void loadAndPlayerErrorsShowTheirViewsWithRetry() throws Exception {
        Activity home = Device.launch();
        Device.registerMedia();
        int port = StubHost.server().getPort();
        // The server is stopped before routing, so the first load fails with the network error
        // view, the third child of mRoot. It restarts on the same port so the base URL stays
        // valid.
        StubHost.server().stop();
        route(home, "2", "a2");
        PlayerActivity player = Device.top(PlayerActivity.class);
        View page = player.findViewById(R.id.mRoot);
        NetErrorView netError = (NetErrorView) ((ViewGroup) page).getChildAt(2);
        assertTrue(netError.isShown());
        StubHost.server().start(port);
        // Failing the related request once turns the retry into a server error. The next retry
        // loads and plays.
        StubHost.server().failNext(RELATED, 1);
        netError.findViewById(R.id.btn_retry).performClick();
        Device.settle();
        ServerErrorView serverError = find(page, ServerErrorView.class);
        assertTrue(serverError.isShown());
        assertTrue(Device.texts(serverError).contains("Server error"));
        serverError.findViewById(R.id.btn_retry).performClick();
        Device.until("playing", () -> service() != null && service().isPlaying());
        assertTrue(player.findViewById(R.id.ll_content).isShown());
        // the player fails on song 3
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(30000, 0);
        failing.scheduleErrorAtOffset(1000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_MALFORMED);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StubHost.server().getBaseUrl() + "/media/audio/3.mp3"), failing);
        pick(player, 1);
        Device.advance(1100);
        PlayerErrorView playerError = find(player.findViewById(R.id.mPlayerContainer), PlayerErrorView.class);
        assertTrue(playerError.isShown());
        assertTrue(Device.texts(playerError).contains("播放器打开失败"));
        assertFalse(player.findViewById(R.id.video_play).isEnabled());
        Device.registerMedia();
        playerError.findViewById(R.id.btn_retry).performClick();
        Device.until("playing again", () -> service().isPlaying());
        assertFalse(playerError.isShown());
    }

    @Test
    public void notificationAndMediaSessionControlsDriveTheService() throws Exception {
        PlayerActivity player = playing("2");
        // The notification is kept from the start. Its action intents stay usable while the tests
        // re-read the list for the updated titles.
        Notification notification = notifications().get(0);
        assertEquals("Baa Baa Black Sheep", notification.extras.getString(Notification.EXTRA_TITLE));
        // Action 0 toggles play and pause, and its title shows what it will do next. Action 1
        // plays the next song. Action 2 pauses and removes the notification.
        assertEquals("暂停", notification.actions[0].title);
        notification.actions[0].actionIntent.send();
        Device.settle();
        assertTrue(service().isPausing());
        assertFalse(player.findViewById(R.id.video_play).isSelected());
        assertEquals("播放", notifications().get(0).actions[0].title);
        notification.actions[1].actionIntent.send();
        Device.until("next song", () -> current() == 1 && service().isPlaying());
        assertEquals("Mary Had a Little Lamb", notifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        notification.actions[2].actionIntent.send();
        Device.settle();
        assertTrue(service().isPausing());
        assertTrue(notifications().isEmpty());
        // the session's callback, as the system calls it for media buttons and the lock screen
        MediaSessionCompat.Callback session = (MediaSessionCompat.Callback) field(field(service(), "mMediaSessionManager"), "callback");
        session.onPlay();
        Device.settle();
        assertTrue(service().isPlaying());
        // A second onPlay while playing, like a second onPause while paused, leaves the state
        // unchanged.
        session.onPlay();
        Device.settle();
        assertTrue(service().isPlaying());
        session.onSkipToNext();
        Device.until("next song", () -> current() == 2 && service().isPlaying());
        session.onSkipToPrevious();
        Device.until("previous song", () -> current() == 1 && service().isPlaying());
        session.onPause();
        Device.settle();
        assertTrue(service().isPausing());
        session.onPause();
        Device.settle();
        assertTrue(service().isPausing());
    }
}
