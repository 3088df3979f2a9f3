/*
 * Holds the bridge name and version, the runtime settings that VkHybridge writes, and the
 * host/path method names that pages call. Each name has exactly one slash, as
 * AppBridge.checkMethodName requires.
 */
package com.cyvonex.vkhybridge;

public class Constants {

    public static final String HYBRID_NAME = "vkhybrid";
    public static final String HYBRID_VERSION = "1.0";
    public static String appName;
    public static String appVersion;
    public static boolean isDebug = false;


    public static final String APP_ENV = "app/env";
    public static final String APP_AVAILABL = "app/available";

    public static final String LOADING_START = "loading/start";
    public static final String LOADING_STOP = "loading/stop";

    public static final String HISTORY_BACK = "history/back";

    public static final String SHOW_TOAST = "toast/show";
}
