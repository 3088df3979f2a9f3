/*
 * Retrofit endpoints for the account flow: SMS code request, login, and token refresh and revoke.
 * Login and the SMS request carry the X-Client-ID header. refreshToken returns a Retrofit Call
 * rather than an Observable, so it can be executed synchronously.
 */
package com.cyvonex.song.renet.service;

import com.cyvonex.song.bean.LoginInfo;
import com.cyvonex.song.bean.LoginResponse;
import com.cyvonex.song.bean.RefreshToken;
import com.cyvonex.song.bean.SmsCodeRequestInfo;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Observable;

public interface OAuthService {

    @POST("/api/app/account/v1/verify/login")
    Observable<LoginResponse> login(@Header("X-Client-ID") String clientId, @Body LoginInfo body);

    /**
     * Posts to the verify/register path; the response body is returned raw, unparsed.
     */
    @POST("/api/app/account/v1/verify/register")
    Observable<ResponseBody> getSmsCode(@Header("X-Client-ID") String clientId, @Body SmsCodeRequestInfo smsCodeRequestInfo);

    @POST("/api/app/account/v1/refresh_token")
    Call<RefreshToken> refreshToken(@Query("refresh_token") String refreshToken);

    /**
     * Void body, so subscribers only learn of success or failure.
     */
    @POST("/api/app/account/v1/revoke_token")
    Observable<Void> revokeToken(@Query("access_token") String accessToken);
}
