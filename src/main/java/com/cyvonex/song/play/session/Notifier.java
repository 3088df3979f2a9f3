/*
 * Builds the playback notification from static state that init sets. init must run before any show
 * or close call. showPlay puts the service in the foreground with a fresh notification. showPause
 * leaves the foreground but reposts the notification, and close removes both. Each build reads the
 * current title from MusicCache.
 */
package com.cyvonex.song.play.session;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cyvonex.song.R;
import com.cyvonex.song.cache.MusicCache;
import com.cyvonex.song.play.service.PlayService;

/**
 * 通知栏：当前歌曲，带播放/暂停、下一首和关闭按钮；按钮经 NotificationReceiver 交给 PlayService。
 */
public class Notifier {
    /**
     * Every build uses this one id, so each post replaces the previous notification.
     */
    private static final int NOTIFICATION_ID = 0x111;
    private static final String CHANNEL_ID = "play";
    public static final String ACTION_PLAY_PAUSE = "com.cyvonex.song.action.PLAY_PAUSE";
    public static final String ACTION_NEXT = "com.cyvonex.song.action.NEXT";
    public static final String ACTION_CLOSE = "com.cyvonex.song.action.CLOSE";

    private static PlayService sPlayService;
    private static NotificationManager sNotificationManager;

    public static void init(PlayService playService) {
        sPlayService = playService;
        sNotificationManager = (NotificationManager) playService.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android O, and low importance keeps the notification silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sNotificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    playService.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
    }

    /**
     * 正在播放：服务留在前台。
     */
    public static void showPlay() {
        sPlayService.startForeground(NOTIFICATION_ID, build(true));
    }

    /**
     * 暂停或准备中：服务离开前台，通知留着。
     */
    public static void showPause() {
        // stopForeground(false) keeps the notification on screen, and notify then swaps in the
        // paused version.
        sPlayService.stopForeground(false);
        sNotificationManager.notify(NOTIFICATION_ID, build(false));
    }

    public static void cancelAll() {
        sNotificationManager.cancelAll();
    }

    public static void close() {
        // Passing true removes the foreground notification. The explicit cancel also removes one
        // posted by showPause.
        sPlayService.stopForeground(true);
        sNotificationManager.cancel(NOTIFICATION_ID);
    }

    private static Notification build(boolean isPlaying) {
        String title = MusicCache.getInstance().getMusicData().getMusic()
                .get(MusicCache.getInstance().getCurrentPlayPosition()).getTitle();
        // The notification is ongoing only while playing, so a paused one can be swiped away. The
        // first button switches its icon and label between pause and play.
        return new NotificationCompat.Builder(sPlayService, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setOngoing(isPlaying)
                .addAction(isPlaying ? R.drawable.ic_pause : R.drawable.ic_play,
                        sPlayService.getString(isPlaying ? R.string.pause : R.string.play), intent(ACTION_PLAY_PAUSE, 0))
                .addAction(R.drawable.ic_next, sPlayService.getString(R.string.next), intent(ACTION_NEXT, 1))
                .addAction(R.drawable.ic_close, sPlayService.getString(R.string.close), intent(ACTION_CLOSE, 2))
                .build();
    }

    private static PendingIntent intent(String action, int requestCode) {
        Intent intent = new Intent(action);
        // The class target sends the broadcast straight to NotificationReceiver.
        intent.setClass(sPlayService, NotificationReceiver.class);
        // Each button has its own request code (0, 1 or 2). FLAG_UPDATE_CURRENT updates a matching
        // existing PendingIntent instead of making a new one.
        return PendingIntent.getBroadcast(sPlayService, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
