/*
 * Gives the bridge's interceptor the first look at each navigation in shouldOverrideUrlLoading.
 * Navigations the bridge declines, plus page start, commit, finish and error callbacks, go to the
 * host client. A null host client falls back to WebViewClient's defaults.
 */
package com.cyvonex.vkhybridge.appBrigdgeContainer;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.VkHybridge;

/**
 * Wraps the host's client: the bridge looks at each URL first, the rest goes to the host.
 */
public class HWebViewClient extends WebViewClient {

    private WebViewClient mClient;

    public HWebViewClient(WebViewClient client) {
        mClient = client;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // When the bridge returns true, WebView does not load the URL and the host client never
        // sees it.
        if (VkHybridge.getInstance().interceptUrl(view, url)) {
            return true;
        }
        return mClient != null ? mClient.shouldOverrideUrlLoading(view, url) : super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (mClient != null) mClient.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (mClient != null) mClient.onPageFinished(view, url);
    }

    @Override
    public void onPageCommitVisible(WebView view, String url) {
        if (mClient != null) mClient.onPageCommitVisible(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (mClient != null) mClient.onReceivedError(view, errorCode, description, failingUrl);
    }
}
