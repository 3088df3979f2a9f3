/*
 * Static wrapper over the SensorsDataAPI shared instance: init creates it from the config's URLs
 * and mode, and the other methods look it up by context to record, flush and attach common
 * properties.
 */
package me.lanvitia.lib.tracker.core;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONObject;

public class Tracker {

    public static void init(Context context, TrackerConfig config) {
        SensorsDataAPI.DebugMode debugMode;
        // Any mode other than Debug, null included, turns debug reporting off.
        if (config.getMode() == Mode.Debug) {
            debugMode = SensorsDataAPI.DebugMode.DEBUG_ONLY;
        } else {
            debugMode = SensorsDataAPI.DebugMode.DEBUG_OFF;
        }
        SensorsDataAPI.sharedInstance(context, config.getServerUrl(), config.getConfigUrl(), debugMode);
    }

    public static boolean track(Context context, String eventName, JSONObject eventProperties){
        SensorsDataAPI.sharedInstance(context).track(eventName, eventProperties);
        // Returns true whatever the outcome of the call.
        return true;
    }

    public static void flush(Context context){
        SensorsDataAPI.sharedInstance(context).flush();
    }

    public static void applyCommonProperties(Context context, Properties properties) {
        SensorsDataAPI.sharedInstance(context).registerSuperProperties(properties.toJsonObject());
    }

}
