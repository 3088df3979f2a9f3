/*
 * Callbacks for one share: start, then success, cancel or failure with code and message.
 */
package com.cyvonex.song.share;

/**
 * 分享接口
 */

public interface ShareListener {
    void onStart(SharePlatform sharePlatform);
    void onShareSuccess(SharePlatform sharePlatform);
    void onShareCancel(SharePlatform sharePlatform);
    void onShareFail(SharePlatform sharePlatform,int code,String msg);
}
