/*
 * Adds to the WebView's default user agent a bridge tag, the app name and version, the Android
 * release and any extra tokens, each separated by a space.
 */
package com.cyvonex.vkhybridge.utils;

import android.os.Build;
import android.webkit.WebSettings;

import com.cyvonex.vkhybridge.Constants;

import java.util.List;

public class WebUtils {
    public static void setUserAgent(WebSettings webSettings, List<String> list) {


        String defaultUA = webSettings.getUserAgentString();

        StringBuilder sb = new StringBuilder(defaultUA);

        sb.append(" ").append("vkhybrid").append("/").append("1.0")
                .append(" ")
                .append(Constants.appName).append("/").append(Constants.appVersion)
                .append(" ")
                .append("android/")
                .append(Build.VERSION.RELEASE);
        // A null or empty list adds nothing, and each entry is appended as it is. For example,
        // ["foo","bar"] adds " foo bar".
        if (list != null && list.size() != 0) {
            for (String str : list) {
                sb.append(" ").append(str);
            }
        }
        // sb already starts with the default UA
        webSettings.setUserAgentString(sb.toString());
    }
}
