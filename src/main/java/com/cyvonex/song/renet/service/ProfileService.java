/*
 * Retrofit endpoints that read and replace the current account's profile at the same /me path: GET
 * fetches it and PUT sends a UserInfo body.
 */
package com.cyvonex.song.renet.service;

import com.cyvonex.song.bean.UserInfo;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;

import rx.Observable;

public interface ProfileService {
    @GET("/api/app/account/v1/me")
    Observable<UserInfo> getMe();

    @PUT("/api/app/account/v1/me")
    Observable<Void> putMe(@Body UserInfo userInfo);
}
