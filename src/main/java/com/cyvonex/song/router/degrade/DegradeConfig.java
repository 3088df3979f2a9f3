/*
 * Static fallback settings written by RouterUtils.getDegrade and read by DegradeStrategyImpl.
 */
package com.cyvonex.song.router.degrade;

import java.util.Map;

public class DegradeConfig {

    public static String defaultDegrade;
    public static Map<String,String> degradeMap;

}
