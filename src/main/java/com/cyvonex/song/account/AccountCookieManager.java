package com.cyvonex.song.account;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.cyvonex.song.renet.APIConfig;

/**
 * Keeps the access token as a cookie of the app's web hosts, so that its web pages know the user.
 */
public class AccountCookieManager {

    private static final String COOKIE_TOKEN = "access_token";

    private static AccountCookieManager sInstance;

    private final Context context;

    private AccountCookieManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountCookieManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountCookieManager(context);
        }
        return sInstance;
    }

    /**
     * Sets the stored token as the cookie, or removes the cookie when no token is stored.
     */
    public void refreshCookie() {
        String token = AccountManager.getInstance(context).getToken();
        String cookie = TextUtils.isEmpty(token) ? COOKIE_TOKEN + "=; Max-Age=0" : COOKIE_TOKEN + "=" + token;
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(APIConfig.sHost, cookie);
        cookieManager.setCookie(APIConfig.sWebShare, cookie);
        cookieManager.flush();
    }
}
