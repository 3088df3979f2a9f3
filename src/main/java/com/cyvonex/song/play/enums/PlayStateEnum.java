/*
 * Lists the player states: idle, playing, paused and preparing.
 */
package com.cyvonex.song.play.enums;

/**
 * 播放器状态枚举类
 */

public enum PlayStateEnum {

    IDLE, PLAYING, PAUSEING,PREPAREING
}
