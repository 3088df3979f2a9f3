/*
 * Converts dp to pixels, and measures the navigation bar from display metrics.
 */
package com.cyvonex.song.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtil {

    private DisplayUtil() {
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel: 10dp at density 2.625 gives 26.25 + 0.5 = 26.75,
        // which becomes 26.
        return (int) (dipValue * scale + 0.5f);
    }

    /**
     * The height of the virtual navigation bar: the real display height less the usable one.
     */
    public static int getVirtualBarHeigh(Activity activity) {
        DisplayMetrics real = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(real);
        DisplayMetrics usable = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(usable);
        // For example, a real height of 2340 and a usable height of 2214 give 126. With no bar the
        // result is 0.
        return real.heightPixels - usable.heightPixels;
    }
}
