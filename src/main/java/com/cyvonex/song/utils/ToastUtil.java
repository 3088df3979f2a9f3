/*
 * Shows short toasts through one shared Toast whose view is a styled TextView, built from the
 * application context on first use. Both show methods set the text on that shared view, set the
 * gravity and then show the toast. The toast's default gravity and y offset are saved when it is
 * built, so showOriginalToast can undo the centring done by showCenterToast.
 */
package com.cyvonex.song.utils;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;

public final class ToastUtil {
    private static Toast toast;
    private static TextView view;
    private static int gravity;
    private static int yOffset;

    private ToastUtil() {

    }

    private static void getInstance(Context con) {
        con = con.getApplicationContext();
        // Built only once; later calls keep the first toast and view, whatever Context they pass.
        if (toast == null && view == null) {
            toast = Toast.makeText(con, "", Toast.LENGTH_SHORT);
            gravity = toast.getGravity();
            yOffset = toast.getYOffset();
            view = new TextView(con);
            view.setBackgroundResource(R.drawable.round_rect_toast_shape);
            // getDimension returns float pixels, and the cast truncates them, so 12.75 becomes 12.
            int paddingTopBottom = (int) con.getResources().getDimension(R.dimen.round_rect_toast_padding_top_bottom);
            int paddingLeftRight = (int) con.getResources().getDimension(R.dimen.round_rect_toast_padding_left_right);
            view.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
            view.setTextColor(con.getResources().getColor(R.color.round_rect_toast_text_color));
            toast.setView(view);
        }
    }

    public static void showOriginalToast(Context context, String msg) {
        try {
            getInstance(context);
        } catch (IllegalStateException ex) {
            DebugLog.e("ToastUtil","Exception",ex);
        }
        view.setText(msg);
        // A centre toast moved the shared toast; this one goes back to the original place.
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }

    public static void showCenterToast(Context context, String msg) {

        try {
            getInstance(context);
        } catch (IllegalStateException ex) {
            DebugLog.e("ToastUtil","Exception",ex);
        }
        view.setText(msg);
        // Gravity is set on the shared toast; showOriginalToast puts it back.
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

}
