package com.cyvonex.song.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * A copy of the bitmap under a 30% black layer, so white text and bars stay readable on it.
     */
    public static Bitmap setModel(Bitmap bitmap) {
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawColor(Color.argb(77, 0, 0, 0));
        return result;
    }
}
