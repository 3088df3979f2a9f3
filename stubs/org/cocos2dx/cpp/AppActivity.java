/*
 * Stand-in for the Cocos2d-x engine's activity (org.cocos2dx.cpp.AppActivity). There is no engine
 * and no scene here: the content is an empty FrameLayout that the app adds its own views to, and
 * routeMsg(String) plays the scene's part of handing a message to the activity.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

public class AppActivity extends Activity {

    protected FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public Context getContext() {
        return this;
    }

    public void callFinish() {
        finish();
    }

    /**
     * Delivers a message from the scene; the activity handles it on the main thread.
     */
    public void routeMsg(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                routeMsgImp(message);
            }
        });
    }

    protected void routeMsgImp(String message) {
    }
}
