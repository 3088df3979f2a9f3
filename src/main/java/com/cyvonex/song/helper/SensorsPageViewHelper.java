/*
 * Tracks page views as "app_pageview" events: entering a page records its uptime start in a static
 * map and sends the page under "$url", and exiting sends "<page>_exit" with the elapsed
 * milliseconds. Enter and exit must pass the same page string, since the map is keyed by it.
 */
package com.cyvonex.song.helper;

import android.os.SystemClock;
import android.text.TextUtils;

import com.cyvonex.sensors_data.SensorsDataUtils;
import com.cyvonex.song.base.BaseApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsPageViewHelper {

    /**
     * A second enter for the same page before its exit overwrites the start time, so only the
     * latest visit is measured.
     */
    private static Map<String, Long> sPageEnterTimes = new HashMap<>();

    private static final String EVENT = "app_pageview";

    private static final String PROPERTY_TIME_COST = "call_end_time";
    private static final String PROPERTY_VIEW_PAGE_SITE = "$url";

    private static final String SONG_APP_ID = "song_app_id";
    private static final String SONG_APP_NAME = "song_app_name";

    public static void sensorEnter(String page) {
        if (!TextUtils.isEmpty(page)) {
            sPageEnterTimes.put(page, SystemClock.uptimeMillis());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PROPERTY_VIEW_PAGE_SITE, page);
            } catch (JSONException e) {
            }
            SensorsDataUtils.track(BaseApplication.getApplication(), EVENT, jsonObject);
        }
    }
    /**
     * Same as the one-argument form but also adds the song app id and name; the exit event carries
     * neither.
     */
    public static void sensorEnter(String page, String songAppId, String songAppName) {
        if (!TextUtils.isEmpty(page)) {
            sPageEnterTimes.put(page, SystemClock.uptimeMillis());
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(PROPERTY_VIEW_PAGE_SITE, page);
                jsonObject.put(SONG_APP_ID, songAppId);
                jsonObject.put(SONG_APP_NAME, songAppName);
            } catch (JSONException e) {
            }
            SensorsDataUtils.track(BaseApplication.getApplication(), EVENT, jsonObject);
        }
    }

    /**
     * An exit with no recorded enter, or a repeated exit, sends nothing because the entry is
     * removed on first use; e.g. entering at 1000 ms uptime and exiting at 4500 ms sends
     * call_end_time 3500.
     */
    public static void sensorExit(String page) {
        if (!TextUtils.isEmpty(page)) {
            Long time = sPageEnterTimes.get(page);
            if (time != null) {
                sPageEnterTimes.remove(page);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(PROPERTY_VIEW_PAGE_SITE, page + "_exit");
                    jsonObject.put(PROPERTY_TIME_COST, SystemClock.uptimeMillis() - time);
                } catch (JSONException e) {
                }
                SensorsDataUtils.track(BaseApplication.getApplication(), EVENT, jsonObject);
            }
        }
    }
}
