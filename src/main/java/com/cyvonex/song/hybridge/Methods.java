package com.cyvonex.song.hybridge;

/**
 * 定义H5和Native之间的协议方法
 */
public class Methods {
    /**
     * Protocol method name an H5 page uses to ask the native side to share.
     */
    public static final String SHARE_INFO = "share/info";  //分享
}
