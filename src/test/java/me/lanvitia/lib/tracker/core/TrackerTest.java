/*
 * Checks Tracker against this build's SensorsDataAPI, which logs instead of sending. Init must log
 * both URLs with Mode.Debug turned into DEBUG_ONLY. The tracked event's logged JSON must hold the
 * common property as well as the event's own. Flush must be logged after the event.
 */
package me.lanvitia.lib.tracker.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cyvonex.song.testing.SongTestRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(SongTestRunner.class)
public class TrackerTest {

    @Test
    public void eventsCarryTheCommonPropertiesAndAreFlushed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Tracker.init(context, new TrackerConfig(Mode.Debug, "http://127.0.0.1/sa", "http://127.0.0.1/config"));
        Properties common = new Properties();
        common.add("channel", "test");
        Tracker.applyCommonProperties(context, common);
        assertTrue(Tracker.track(context, "song_play", new JSONObject().put("song_id", "1")));
        Tracker.flush(context);

        List<String> logs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SensorsDataAPI")) {
            logs.add(item.msg);
        }
        assertTrue(logs.contains("init http://127.0.0.1/sa http://127.0.0.1/config DEBUG_ONLY"));
        // Keeps the last song_play line; its JSON follows the "track song_play " prefix.
        String play = null;
        for (String log : logs) {
            if (log.startsWith("track song_play ")) {
                play = log;
            }
        }
        JSONObject properties = new JSONObject(play.substring("track song_play ".length()));
        assertEquals("test", properties.get("channel"));
        assertEquals("1", properties.get("song_id"));
        // A missing flush gives index -1, so the assertion also fails when flush never ran.
        assertTrue(logs.indexOf("flush") > logs.indexOf(play));
    }
}
