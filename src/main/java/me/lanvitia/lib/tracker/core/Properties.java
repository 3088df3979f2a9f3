/*
 * Gathers key-value pairs in a map and turns them into a JSONObject for Tracker to register as
 * common properties.
 */
package me.lanvitia.lib.tracker.core;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Properties {

    private Map<String, Object> properties;

    public Properties() {
        properties = new HashMap<String, Object>();
    }

    public void add(String key, Object value) {
        properties.put(key, value);
    }

    public JSONObject toJsonObject(){
        JSONObject object = new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : properties.entrySet()) {
                object.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            // A JSONException stops the loop, so remaining entries are dropped and the partly
            // filled object is returned.
            e.printStackTrace();
        }
        return object;
    }

}
