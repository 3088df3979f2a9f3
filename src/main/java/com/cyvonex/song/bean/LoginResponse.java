package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * Tokens and profile of a successful login. A new account has no name and age 0.
 */
public class LoginResponse implements NoProguard {
    private String access_token;
    private String refresh_token;
    private int id;
    private String name;
    private int age;
    private String mobile;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getAge() {
        return age;
    }

    public String getMobile() {
        return mobile;
    }
}
