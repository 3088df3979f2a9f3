/*
 * Route path constants grouped into one nested class per section. Each path is the section's HOST
 * prefix plus a page suffix, e.g. App.HOME is "/app/home". SchemeDispatchActivity compares
 * incoming links against Play.REMOTE, and DegradeStrategyImpl uses Web.WEBVIEW for http links.
 */
package com.cyvonex.song.router;

public final class RouterPath {

    public static final String SCHEME = "vksong";

    public static final class App {
        /**
         * Private prefix; only the composed paths are public.
         */
        private static final String HOST = "/app";
        public static final String GUIDE = HOST + "/guide";                 //引导页
        public static final String HOME = HOST + "/home";                   //主页
        public static final String CMD_UPDATE = HOST + "/update";           //发起更新
        public static final String CMD_LAUNCHED = HOST + "/launched";       //标记启动结束
        public static final String SPLASH = HOST + "/launching";            //启动页
        public static final String SPLASH_AD = HOST + "/splashad";          //启动广告页
    }

    public static final class Web {
        private static final String HOST = "/h5";
        /**
         * Target for http and https links reached by the degrade strategy; the link is passed in
         * the "url" extra.
         */
        public static final String WEBVIEW = HOST + "/jump";

    }

    /**
     * SchemeDispatchActivity rewrites REMOTE links to MEDIA before navigating, so both reach the
     * MEDIA route.
     */
    public static final class Play {
        private static final String HOST = "/play";
        public static final String MEDIA = HOST + "/song";
        public static final String REMOTE = HOST + "/remote";
    }

    public static final class User {
        private static final String HOST = "/user";
        public static final String USER_HOME = HOST + "/center";
        public static final String LOGIN = HOST + "/login";
        public static final String EDIT = HOST + "/edit";
        public static final String ABOUT_US = HOST + "/about_us";
        public static final String CONTRACT = HOST + "/contract";
    }


}
