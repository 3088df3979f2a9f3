package com.cyvonex.song.bean;

import com.cyvonex.song.proguard.NoProguard;

/**
 * The user's name and age as read and written through /me. Age 0 means not set.
 */
public class UserInfo implements NoProguard {
    private String name;
    private int age;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }
}
