/*
 * Stand-in for the Cocos2d-x bridge that hands messages from Java to the scene. There is no scene
 * here: each message is logged under the tag "AndroidNDKHelper".
 */
package com.easyndk.classes;

import android.util.Log;

import org.json.JSONObject;

public class AndroidNDKHelper {

    private static final String TAG = "AndroidNDKHelper";

    public static void SendMessageWithParameters(String methodToCall, JSONObject parameters) {
        Log.i(TAG, methodToCall + " " + parameters);
    }
}
