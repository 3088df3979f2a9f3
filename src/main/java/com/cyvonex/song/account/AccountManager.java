/*
 * Implements BaseAccountManager's token and login hooks on top of UserSettingPreferences, which
 * holds the tokens and profile fields. Login posts a LoginInfo to OAuthService. On success it
 * syncs the tokens through ReHttpUtils, refreshes the web cookie, stores the profile and notifies.
 * Logout revokes the token and then undoes the same local steps in the same order. getInstance
 * uses the context of its first call, and later contexts are ignored.
 */
package com.cyvonex.song.account;

import android.content.Context;

import com.cyvonex.app.account.BaseAccountManager;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.bean.LoginInfo;
import com.cyvonex.song.bean.LoginResponse;
import com.cyvonex.song.db.UserSettingPreferences;
import com.cyvonex.song.renet.APIConfig;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.service.OAuthService;

import retrofit2.HttpException;

import rx.Subscriber;
import rx.functions.Action1;

/**
 * The app's account: tokens and profile kept in UserSettingPreferences, login by phone and SMS
 * code. Login results reach the listeners on the main thread.
 */
public class AccountManager extends BaseAccountManager {

    /**
     * Result codes of notifyLoginResult(int).
     */
    public static final int LOGIN_SUCCESS = 11;
    public static final int LOGIN_EXCEPTION = 31;

    private static AccountManager sInstance;

    private final Context context;

    private AccountManager(Context context) {
        // Only the application context is kept, so the singleton never holds on to an activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized AccountManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new AccountManager(context);
        }
        return sInstance;
    }

    @Override
    public String getToken() {
        return UserSettingPreferences.getAccessToken(context);
    }

    @Override
    public void setToken(String token) {
        UserSettingPreferences.setAccessToken(context, token);
    }

    @Override
    public String getRefreshToken() {
        return UserSettingPreferences.getRefreshToken(context);
    }

    @Override
    public void setRefreshToken(String refreshToken) {
        UserSettingPreferences.setRefreshToken(context, refreshToken);
    }

    public int getAge() {
        return UserSettingPreferences.getAge(context);
    }

    /**
     * Notifies the listeners of a login state without sending any login request.
     */
    public void changeStatusToLogin() {
        notifyAccountStateChangeToLogin();
    }

    /**
     * The user name is the phone number and the password the SMS code.
     */
    @Override
    protected void onLogin(final String username, String password) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setMobile(username);
        loginInfo.setCode(password);
        // The request starts on subscribe, and its result arrives in the Subscriber below.
        ReHttpUtils.getRetrofit(false).create(OAuthService.class)
                .login(APIConfig.CLIENT_ID, loginInfo)
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof HttpException) {
                            HttpException httpException = (HttpException) e;
                            ErrorMessage errorMessage = ReHttpUtils.parseErrorMessage(httpException);
                            // Here the HTTP status, such as 401, becomes the result code instead
                            // of LOGIN_SUCCESS or LOGIN_EXCEPTION. The server's message comes with
                            // it, and getError() is never null, though its message may be.
                            notifyLoginResult(httpException.code(), null, errorMessage.getError().getMessage());
                        } else {
                            // A failure that is not an HTTP error response, such as a network
                            // error, maps to LOGIN_EXCEPTION.
                            notifyLoginResult(LOGIN_EXCEPTION);
                        }
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        ReHttpUtils.syncTokenWhenLogin(loginResponse.getAccess_token(), loginResponse.getRefresh_token());
                        // refreshCookie builds the cookie from getToken(), so it runs after the
                        // tokens are synced.
                        AccountCookieManager.getInstance(context).refreshCookie();
                        // A new account has no name, so empty text is stored instead of null.
                        UserSettingPreferences.setName(context, loginResponse.getName() == null ? "" : loginResponse.getName());
                        UserSettingPreferences.setAge(context, loginResponse.getAge());
                        UserSettingPreferences.setId(context, loginResponse.getId());
                        // The stored phone number is the one the user typed, not the mobile field
                        // of the response.
                        UserSettingPreferences.setPhoneNumber(context, username);
                        notifyLoginResult(LOGIN_SUCCESS);
                    }
                });
    }

    @Override
    protected void onLimiterLogin(String username, String password, String ticket, String randstr) {
    }

    /**
     * Revokes the token on the server, clears the tokens and the profile, then tells the
     * listeners, passing the flag on unchanged.
     */
    @Override
    protected void onLogout(boolean isAuthLoginTokenExpire) {
        // The token to revoke is read here, before syncTokenWhenLogout runs. Both revoke handlers
        // do nothing, so the local logout steps run whatever the server answers.
        ReHttpUtils.getRetrofit(false).create(OAuthService.class)
                .revokeToken(getToken())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        ReHttpUtils.syncTokenWhenLogout();
        // refreshCookie removes the cookie when getToken() is empty, and sets it again otherwise.
        AccountCookieManager.getInstance(context).refreshCookie();
        // The profile is reset to the values a new account has: empty name, age 0, id 0 and empty
        // phone.
        UserSettingPreferences.setName(context, "");
        UserSettingPreferences.setAge(context, 0);
        UserSettingPreferences.setId(context, 0);
        UserSettingPreferences.setPhoneNumber(context, "");
        notifyAccountStateChangeToLogout(isAuthLoginTokenExpire);
    }

    @Override
    protected void onPreLogout() {
        // This step only notifies; nothing is cleared until onLogout.
        notifyAccountStateChangeToPreLogout();
    }

    @Override
    protected void onCheckAndGetAccount(String secretKey) {
    }

    @Override
    protected void onRefreshToken(String token) {
    }
}
