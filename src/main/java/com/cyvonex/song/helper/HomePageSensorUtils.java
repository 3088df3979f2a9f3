/*
 * Holds two URI-style string constants for home-page click and exposure stat events.
 */
package com.cyvonex.song.helper;

public class HomePageSensorUtils {
//点击
    public static final String HOME_PAGE_SENSOR_CLICK = "vksong://stat/click";
//曝光
    public static final String HOME_PAGE_SENSOR_TRIGGER = "vksong://stat/trigger";
}
