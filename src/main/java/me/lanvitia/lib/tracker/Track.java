/*
 * Turns one HTTP call's measurements into a JSON property set and hands it to Tracker as an
 * "app_network" event, returning Tracker's result.
 */
package me.lanvitia.lib.tracker;

import android.content.Context;

import me.lanvitia.lib.tracker.core.Tracker;

import org.json.JSONException;
import org.json.JSONObject;

public class Track {

    /**
     * Track Http call
     */
    public static boolean call(Context context, String appName,
                               String requestMethod, String  requestUrl, String  requestProtocol,
                               long tookTime, int responseCode, String responseSize,
                               String responeHeaders, String callException) {
        // String fields that are null are left out, while tookTime and responseCode are always
        // written. A failed call still carries -1 for both.
        JSONObject properties = new JSONObject();
        try {
            // network_app
            if (appName != null) {
                properties.put("network_app", appName);
            }

            //request_method
            if (requestMethod != null) {
                properties.put("request_method", requestMethod);
            }

            //request_url
            if (requestUrl != null) {
                properties.put("request_url", requestUrl);
            }

            //request_protocol
            if (requestProtocol != null) {
                properties.put("request_protocol", requestProtocol);
            }

            //call_took_time
            properties.put("call_took_time", tookTime);

            //response_code
            properties.put("response_code", responseCode);

            //response_size
            if (responseSize != null) {
                properties.put("response_size", responseSize);
            }

            //response_headers
            if (responeHeaders != null) {
                properties.put("response_headers", responeHeaders);
            }

            //call_exception
            if (callException != null) {
                properties.put("call_exception", callException);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The event name and keys match the declarations in TrackedEvents.
        return Tracker.track(context, "app_network", properties);
    }

}
