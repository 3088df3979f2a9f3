package com.cyvonex.vkhybridge.interceptor;

import android.webkit.WebView;

/**
 * Asked by VkHybridge for each URL a page loads; true means the URL is handled.
 */
public interface IWebUrlInterceptor {

    boolean intercept(WebView view, String url);
}
