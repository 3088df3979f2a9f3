/*
 * Launch screen that waits 800 ms and then picks exactly one next step. If the interceptor stack
 * reports a pending path for the named key, it only finishes. Otherwise, when the guide version
 * saved in settings is older than OtherConstant.GUIDE_VERSION, it opens the guide. Failing that,
 * it opens the splash ad screen if SplashAdManager allows one, or simply finishes. When it routes,
 * it finishes only after the router reports arrival. The delayed callback is removed in onDestroy
 * so getNext cannot run after the activity is destroyed.
 */
package com.cyvonex.song.splash;

import android.os.Bundle;
import android.os.Handler;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.facade.callback.NavCallback;
import com.cyvonex.android.router.InterceptorCacheStack;
import com.cyvonex.android.router.Router;
import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.constant.OtherConstant;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.utils.SplashAdManager;

@Route(path = "/app/launching")
public class SplashActivity extends BaseActivity {
    private Handler handler;
    /**
     * Static and public, so any code can see that a launch screen has been created in this
     * process; it is set in onCreate and never cleared here.
     */
    public static boolean initialized = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initialized = true;

        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getNext();
            }
        }, 800);

    }


    /** Get next Activity */
    private void getNext() {
        boolean hasInterceptPath = false;
        try {
            // Any exception from doContinue leaves hasInterceptPath false, so the flow falls
            // through to the guide and ad checks.
            hasInterceptPath = InterceptorCacheStack.getInstance().doContinue("首页拦截器");
        } catch (Exception e) {
        }
        if (hasInterceptPath) {
            finish();
        } else if (isNeedShowGuide()) {
            // The splash screen finishes in onArrival rather than right away, so it stays until
            // the guide has been reached.
            Router.getInstance().build("/app/guide").navigation(this, new NavCallback() {
                @Override
                public void onArrival(Postcard postcard) {
                    finish();
                }
            });
        } else {
            SplashAdManager splashAdManager = new SplashAdManager(this);
            if (splashAdManager.canShowSplashAd()) {
                Router.getInstance().build("/app/splashad").navigation(this, new NavCallback() {
                    @Override
                    public void onArrival(Postcard postcard) {
                        finish();
                    }
                });
            } else {
                // Neither guide nor ad applies, so the splash screen just closes.
                finish();
            }
        }
    }

    private boolean isNeedShowGuide() {
        int lastShowedGuideVer = SettingPreferences.getVersion(this);
        // E.g. a saved version of 1 with GUIDE_VERSION 2 shows the guide; once the saved version
        // equals or passes the constant, the guide is skipped.
        if (lastShowedGuideVer < OtherConstant.GUIDE_VERSION) {
            return true;
        }

        return false;
    }

    @Override
    public void onLogout(boolean manual) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending callback and message, including the delayed getNext.
        handler.removeCallbacksAndMessages(null);
    }
}
