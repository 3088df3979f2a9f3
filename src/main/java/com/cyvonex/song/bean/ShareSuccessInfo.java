/*
 * Holds two strings, sns and sourceId, through plain getters and setters; nothing here reads or
 * transforms them.
 */
package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

public class ShareSuccessInfo implements NoProguard {
    private String sns;
    private String sourceId;

    public String getSns() {
        return sns;
    }

    public void setSns(String sns) {
        this.sns = sns;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }
}
