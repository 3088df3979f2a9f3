package com.cyvonex.song.utils;

import android.text.TextUtils;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0: returns -1
     * when version1 is older, 0 when equal, 1 when newer. For example "1.2" &lt; "1.10".
     */
    public static int compareVersion(String version1, String version2) {
        String[] parts1 = version1.split("\\.");
        String[] parts2 = version2.split("\\.");
        for (int i = 0; i < Math.max(parts1.length, parts2.length); i++) {
            int part1 = i < parts1.length ? Integer.parseInt(parts1[i].trim()) : 0;
            int part2 = i < parts2.length ? Integer.parseInt(parts2[i].trim()) : 0;
            if (part1 != part2) {
                return part1 < part2 ? -1 : 1;
            }
        }
        return 0;
    }
}
