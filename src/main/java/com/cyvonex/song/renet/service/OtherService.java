/*
 * Retrofit endpoints for the version check, the launch ad config and the router config; the last
 * two return raw bodies for the caller to parse.
 */
package com.cyvonex.song.renet.service;

import com.cyvonex.song.bean.UpdateBean;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

import rx.Observable;

public interface OtherService {

    /**
     * Sent as the platform query of getUpdateData.
     */
    String PLATFORM = "1";

    @GET("/api/app/common/v1/version")
    Observable<UpdateBean> getUpdateData(@Query("version") String appVer, @Query("platform") String platform);

    @GET("/api/app/ad/v1/launch")
    Observable<ResponseBody> getLaunchConfig();

    /**
     * The router config at a full URL, APIConfig.sRouterConfigPath; raw body for
     * RouterUtils.parseRouterConfig.
     */
    @GET
    Observable<ResponseBody> getRouterConfig(@Url String url);
}
