package com.cyvonex.song.utils;

import java.util.regex.Pattern;

public final class PatternChecker {

    private static final Pattern NUMBER = Pattern.compile("[0-9]+");

    private PatternChecker() {
    }

    /**
     * True when the text is one or more digits.
     */
    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str).matches();
    }
}
