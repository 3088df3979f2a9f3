package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * Body of the SMS code request.
 */
public class SmsCodeRequestInfo implements NoProguard {
    private String mobile;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
