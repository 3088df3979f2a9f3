/*
 * Package-private string pieces the router uses to build and mark URIs; SchemeDispatchActivity
 * appends FLAG_EXTERNAL_ACCESS=IS_EXTERNAL_ACCESS to each incoming link.
 */
package com.cyvonex.song.router;

class Constant {
    public static final String SCHEME_DIVIDER = "://";
    public static final String PATH_DIVIDER = "/";
    public static final String DOT = ".";

    /**
     * Query key and value marking a route as opened from outside the app.
     */
    public static final String FLAG_EXTERNAL_ACCESS = "external_access";
    public static final String IS_EXTERNAL_ACCESS = "true";

    public static final String DEFAULT_SCHEME = "cyvonex";
    public static final String DEFAULT_DOMAIN = "group_domain";

}
