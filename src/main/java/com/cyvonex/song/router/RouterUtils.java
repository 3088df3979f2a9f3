/*
 * Applies a router config JSON string to the router. The "replace_map" object becomes the Router's
 * replace-service map. The "degrade" object fills DegradeConfig's default target and the per-URI
 * map that DegradeStrategyImpl reads. parseRouterConfig is the entry point and runs the two
 * helpers in that order; a JSON error inside a helper only aborts that helper, while a missing
 * top-level key aborts everything after it.
 */
package com.cyvonex.song.router;

import android.text.TextUtils;

import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.router.degrade.DegradeConfig;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouterUtils {
    public static void parseRouterConfig(String configJsonStr) {
        // Null or empty input leaves the current router and degrade settings untouched.
        if (!TextUtils.isEmpty(configJsonStr)) {
            try {
                JSONObject configJsonObject = new JSONObject(configJsonStr);
                if (configJsonObject != null) {
                    // fails the whole parse when "version" is missing
                    configJsonObject.getString("version");
                    // getJSONObject throws if replace_map is absent or not an object, which also
                    // skips the degrade section.
                    JSONObject replace = configJsonObject.getJSONObject("replace_map");
                    getReplaceConfig(replace);
                    JSONObject degrade = configJsonObject.getJSONObject("degrade");
                    getDegrade(degrade);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private static void getReplaceConfig(JSONObject replaces) {
        if (replaces != null) {
            try {
                HashMap<String, String> replaceMap = new HashMap();
                Iterator<String> ki = replaces.keys();
                while (ki.hasNext()) {
                    String key = ki.next();
                    String value = replaces.getString(key);
                    replaceMap.put(key, value);
                }
                // An empty replace_map keeps whatever map the Router already holds instead of
                // clearing it.
                if (replaceMap.size() != 0) {
                    Router.getInstance().setReplaceServiceMap(replaceMap);
                }
                DebugLog.d("router_debug","replaceMap:  "+replaceMap.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    private static void getDegrade(JSONObject degrade) {
        if (degrade != null) {
            try {
                // degrade_default is assigned before degrade_map is read, so a missing degrade_map
                // still updates the default; a missing degrade_default leaves both fields
                // unchanged.
                String degradeDefault = degrade.getString("degrade_default");
                DegradeConfig.defaultDegrade = degradeDefault;
                JSONObject degrade_map = degrade.getJSONObject("degrade_map");
                if (degrade_map != null) {
                    Map degradeMap = new HashMap();
                    Iterator<String> ki = degrade_map.keys();
                    while (ki.hasNext()) {
                        String key = ki.next();
                        String value = degrade_map.getString(key);
                        degradeMap.put(key, value);
                    }
                    DebugLog.d("router_debug","degrade_map:  "+degradeMap.toString());
                    DegradeConfig.degradeMap = degradeMap;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }
}
