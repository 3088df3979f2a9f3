package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * Body of the SMS code login: the phone number and the code sent to it.
 */
public class LoginInfo implements NoProguard {
    private String mobile;
    private String code;

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
