/*
 * Holds the client ID and the host, path-suffix and full URL values as static strings, with a
 * private constructor so no instance is made. Only CLIENT_ID is final, so the others can be
 * reassigned at runtime, and ReHttpUtils reads sHost once when it builds its clients.
 */
package com.cyvonex.song.renet;

public final class APIConfig {

    public static final String CLIENT_ID = "YOUR_CLIENT_ID";

    public static String sSensorsDataServerUrlPre = "http://analytics.example:8006/sa?";
    public static String sSensorsDataConfigUrlPre = "http://analytics.example:8007/api/vtrack/config?";

    public static String sHostSuffix = "/api/v1";
    public static String sHostSuffixV2 = "/api/v2";

    public static String sHost = "https://api.example";
    public static String sWebShare = "https://share.example";

    public static String sRouterConfigPath = "https://resource.example/app/config/router/router_config.json";

    private APIConfig() {
    }

}
