package com.cyvonex.song.play.enums;

/**
 * 音频播放模式：value() 是存进设置里的整数，也是模式图标的 level。
 */
public enum PlayModeEnum {
    LOOP(0), SHUFFLE(1), SINGLE(2);

    private final int value;

    PlayModeEnum(int value) {
        this.value = value;
    }

    /**
     * An unknown stored value reads as LOOP, the default.
     */
    public static PlayModeEnum valueOf(int value) {
        switch (value) {
            case 1:
                return SHUFFLE;
            case 2:
                return SINGLE;
            default:
                return LOOP;
        }
    }

    public int value() {
        return value;
    }
}
