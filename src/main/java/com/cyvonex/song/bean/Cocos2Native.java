/*
 * Gson-mapped message holding a method name string and a PlayInfo parameter object.
 */
package com.cyvonex.song.bean;

import com.google.gson.annotations.SerializedName;
import com.cyvonex.song.proguard.NoProguard;

public class Cocos2Native implements NoProguard {
    /**
     * Gson fills this from the JSON key calling_method_name instead of the field name.
     */
    @SerializedName("calling_method_name")
    private String callingMethodName;
    /**
     * The JSON key calling_method_params is parsed as a whole PlayInfo object, so its nested keys
     * follow PlayInfo's own mapping.
     */
    @SerializedName("calling_method_params")
    private PlayInfo playInfo;

    public String getCallingMethodName() {
        return callingMethodName;
    }

    public void setCallingMethodName(String callingMethodName) {
        this.callingMethodName = callingMethodName;
    }

    public PlayInfo getPlayInfo() {
        return playInfo;
    }

    public void setPlayInfo(PlayInfo playInfo) {
        this.playInfo = playInfo;
    }

    @Override
    public String toString() {
        return "Cocos2Native{" +
                "callingMethodName='" + callingMethodName + '\'' +
                ", playInfo=" + playInfo +
                '}';
    }
}
