package com.cyvonex.song.constant;

/**
 * Other Constants.
 *
 */
public class OtherConstant {

    /**
     * The constant GUIDE_VERSION.
     */
    public static final int GUIDE_VERSION = 1;
    /**
     * The constant IS_AUDIO.
     */
    public static final int IS_AUDIO = 0;

    /**
     * The constant IS_VIDEO.
     */
    public static final int IS_VIDEO = 1;
}
