/*
 * Stand-in for PLDroidPlayer's AVOptions: it only keeps the options the app sets (the
 * android.media.MediaPlayer behind the PLMediaPlayer stand-in takes none of them).
 */
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {
    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }
}
