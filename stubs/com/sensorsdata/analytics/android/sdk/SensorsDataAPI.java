/*
 * Stand-in for the Sensors analytics SDK. It sends nothing: it keeps the super properties and logs
 * each tracked event, with the super properties merged into its own, under the tag
 * "SensorsDataAPI", so a run can read what was tracked.
 */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public class SensorsDataAPI {

    private static final String TAG = "SensorsDataAPI";

    public enum DebugMode {
        DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK
    }

    private static SensorsDataAPI sInstance;

    private final JSONObject superProperties = new JSONObject();

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl,
                                                             String configUrl, DebugMode debugMode) {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
        Log.i(TAG, "init " + serverUrl + " " + configUrl + " " + debugMode);
        return sInstance;
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SensorsDataAPI();
        }
        return sInstance;
    }

    public void track(String eventName) throws InvalidDataException {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) throws InvalidDataException {
        if (TextUtils.isEmpty(eventName)) {
            throw new InvalidDataException("The event name is empty");
        }
        JSONObject merged = new JSONObject();
        merge(superProperties, merged);
        merge(properties, merged);
        Log.i(TAG, "track " + eventName + " " + merged);
    }

    public synchronized void registerSuperProperties(JSONObject properties) throws InvalidDataException {
        merge(properties, superProperties);
    }

    /**
     * Only logs "flush", while the real SDK uploads its queued events here. The test reads the
     * order of this log instead.
     */
    public void flush() {
        Log.i(TAG, "flush");
    }

    private static void merge(JSONObject from, JSONObject to) {
        if (from == null) {
            return;
        }
        try {
            for (Iterator<String> keys = from.keys(); keys.hasNext(); ) {
                String key = keys.next();
                to.put(key, from.get(key));
            }
        } catch (JSONException e) {
            throw new InvalidDataException(e.getMessage());
        }
    }
}
