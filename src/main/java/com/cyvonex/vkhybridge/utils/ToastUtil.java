/*
 * Shows one toast at a time for a duration the caller picks. A show runnable re-shows the current
 * toast every second on the main-looper handler. A cancel runnable, posted after totalTime, hides
 * the toast and stops that loop.
 */
package com.cyvonex.vkhybridge.utils;

import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

public class ToastUtil {

    private static ToastUtil mInstance;
    private Context mContext;
    private Handler mMainHandler;//更新UI
    private Toast mToast;

    /**
     * The runnables are assigned here. Field initializers run before the constructor body, so the
     * null initializers below do not overwrite them.
     */
    private ToastUtil(Context context) {
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(context.getMainLooper());
        mCancelToastRunnable = new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.cancel();//取消上一次显示
                }
                // Removing the pending show callback ends the one-second loop.
                mMainHandler.removeCallbacks(mShowToastRunnable);
            }
        };
        mShowToastRunnable = new Runnable() {
            @Override
            public void run() {
                if (mToast != null) {
                    mToast.show();
                    // Re-posting every 1000 ms keeps a short toast visible past its own length.
                    mMainHandler.postDelayed(this, 1000);
                }
            }
        };
    }

    public static ToastUtil getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ToastUtil.class) {
                if (mInstance == null) {
                    mInstance = new ToastUtil(context);
                }
            }
        }
        return mInstance;
    }

    private Runnable mCancelToastRunnable = null;
    private Runnable mShowToastRunnable = null;

    /**
     * With totalTime 3000, the toast shows at 0 ms, again at 1000 and 2000 ms, and is cancelled at
     * 3000 ms.
     */
    public void showToast(String msg, long totalTime) {
        // The previous toast and its loop are cleared first. Removing the pending cancel keeps the
        // old timer from cutting the new toast short.
        mCancelToastRunnable.run();
        mMainHandler.removeCallbacks(mCancelToastRunnable);
        mToast = Toast.makeText(mContext, msg, Toast.LENGTH_SHORT);
        // A zero or negative totalTime shows the toast once for the standard short length.
        if (totalTime > 0) {
            mShowToastRunnable.run();
            mMainHandler.postDelayed(mCancelToastRunnable, totalTime);
        } else {
            mToast.show();
        }
    }

}
