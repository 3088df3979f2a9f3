/*
 * Receives the broadcasts from the notification buttons and forwards each action to the
 * PlayService held by MusicCache.
 */
package com.cyvonex.song.play.session;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvonex.song.cache.MusicCache;
import com.cyvonex.song.play.service.PlayService;

/**
 * 通知栏按钮：交给正在运行的 PlayService。
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PlayService playService = MusicCache.getInstance().getPlayService();
        // When no service is running, the tap is dropped.
        if (playService == null) {
            return;
        }
        String action = intent.getAction();
        // The action strings are those Notifier puts on its PendingIntents; any other action is
        // ignored.
        if (Notifier.ACTION_PLAY_PAUSE.equals(action)) {
            playService.playPause();
        } else if (Notifier.ACTION_NEXT.equals(action)) {
            playService.notiflerNext();
        } else if (Notifier.ACTION_CLOSE.equals(action)) {
            playService.pauseAndCloseNotify();
        }
    }
}
