/*
 * Passes each URL the web view loads to the AppBridge singleton and returns its interceptUrl
 * result.
 */
package com.cyvonex.vkhybridge.interceptor;

import android.webkit.WebView;

import com.cyvonex.vkhybridge.appbridge.AppBridge;

public class AppBridgeInterceptor
		implements IWebUrlInterceptor
{
	@Override
	public boolean intercept(WebView view, String url)
	{
		return AppBridge.getInstance().interceptUrl(view, url);
	}
}
