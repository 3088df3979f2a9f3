package com.cyvonex.song.share;

/**
 * 分享平台
 */
public enum  SharePlatform {
    /** 微信聊天 */
    WECHAT,
    /** 朋友圈 */
    WECHAT_TIMELINE;
}
