/*
 * Receives the intents the WeChat SDK sends back to the app and passes each one to the shared
 * handler in ShareUtils through a newly created IWXAPI: onCreate handles the first intent and
 * onNewIntent handles later ones. The screen closes itself in onStart, after onCreate has
 * dispatched the intent.
 */
package com.cyvonex.song.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.share.ShareUtils;

/**
 * 微信回调界面
 */
public class WXEntryActivity extends BaseActivity {

    private IWXAPI iwxapi;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, ShareUtils.APP_ID_WX, false);
        iwxapi.handleIntent(this.getIntent(), ShareUtils.iwxapiEventHandler);
    }

    @Override
    protected void onStart() {
        super.onStart();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        iwxapi = WXAPIFactory.createWXAPI(this, ShareUtils.APP_ID_WX, false);
        iwxapi.handleIntent(intent, ShareUtils.iwxapiEventHandler);
    }

    @Override
    public void onLogout(boolean isKickedOff) {}

}
