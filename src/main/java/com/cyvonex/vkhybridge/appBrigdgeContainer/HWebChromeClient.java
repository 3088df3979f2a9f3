/*
 * Relays progress, title, alert and full-screen view callbacks to the host's chrome client. With a
 * null client, all of these except alerts are dropped, and alerts get WebChromeClient's default
 * handling. Callbacks not overridden here stay with the base class and never reach the host.
 */
package com.cyvonex.vkhybridge.appBrigdgeContainer;

import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Wraps the host's chrome client, passing it the page's progress, title, alerts and full-screen
 * views.
 */
public class HWebChromeClient extends WebChromeClient {

    private WebChromeClient mClient;

    public HWebChromeClient(WebChromeClient client) {
        mClient = client;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mClient != null) mClient.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mClient != null) mClient.onReceivedTitle(view, title);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        // The boolean tells WebView whether the alert was handled, so the host's answer decides if
        // the default dialog appears.
        return mClient != null ? mClient.onJsAlert(view, url, message, result) : super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (mClient != null) mClient.onShowCustomView(view, callback);
    }

    @Override
    public void onHideCustomView() {
        if (mClient != null) mClient.onHideCustomView();
    }
}
