/*
 * OkHttp authenticator that answers a 401 by refreshing the OAuth access token once and retrying
 * the request with the new Bearer header, plus refresh(), which does the same on its own thread
 * and reports to a listener. Both paths share refreshState, lastAccessToken (the token the last
 * refresh started from) and allowRefresh. A thread that finds a refresh running blocks on this
 * object's monitor, then reuses the outcome instead of refreshing again. State and token writes go
 * to the main thread and block the caller until done, and all of them are skipped while
 * allowRefresh is false. ReHttpUtils enables refresh after login and calls clear() on login and
 * logout.
 */
package com.cyvonex.song.renet.auth;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.account.AccountCookieManager;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.bean.RefreshToken;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.service.OAuthService;

import io.bugtags.agent.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import retrofit2.Call;

import rx.Completable;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;

public class RefreshTokenAuthenticator implements Authenticator {

    private static final String TAG = "Authenticator";

    /**
     * States move NONE to REFRESHING, then to SUCCESS or FAILED, or back to NONE when the refresh
     * call fails on the network. FAILED stays set until clear(), and while it does every 401 and
     * every refresh() fails at once.
     */
    private static final int REFRESH_STATE_NONE = 0;
    private static final int REFRESH_STATE_REFRESHING = 1;
    private static final int REFRESH_STATE_SUCCESS = 2;
    private static final int REFRESH_STATE_FAILED = 3;

    /**
     * Application context, so holding this object does not keep a passed-in Activity alive.
     */
    private Context context;

    /**
     * volatile so network threads see writes made on the main thread; the checks on it are not
     * atomic, which is why the refresh itself runs inside synchronized (this).
     */
    private volatile int refreshState;
    /**
     * The stored access token at the start of the last finished refresh; a request still carrying
     * it can be retried with the newer stored token. Empty after construction and clear().
     */
    private volatile String lastAccessToken;
    /**
     * Gate read by every path, including the deferred main-thread writes and callbacks, so turning
     * it off cancels writes that have not yet run.
     */
    private volatile boolean allowRefresh;

    public RefreshTokenAuthenticator(Context context) {
        this.context = context.getApplicationContext();
        refreshState = REFRESH_STATE_NONE;
        // Refresh starts disabled; ReHttpUtils turns it on once a token exists.
        allowRefresh = false;
        lastAccessToken = "";
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Log.e(TAG, "authenticate: " + response.code());
        Request result = null;

        int curThread = android.os.Process.myTid();

        DebugLog.e(TAG, curThread + " enter authenticate");
        DebugLog.e(TAG, curThread + " token: " + response.request().header(ReHttpUtils.KEY_TOKEN));

        // Returning null tells OkHttp not to retry, so the 401 reaches the caller unchanged.
        if (!allowRefresh) {
            DebugLog.e(TAG, curThread + " not allow to fresh");
            return null;
        }

        // Tokens are read once here; the check before the network refresh compares the request
        // header with this snapshot.
        String accessToken = AccountManager.getInstance(context).getToken();
        String refreshToken = AccountManager.getInstance(context).getRefreshToken();

        // A header that is missing or trims to "Bearer" means the request was sent without a token.
        // Marking FAILED stops later 401s from attempting a refresh.
        String tokenHeader = response.request().header(ReHttpUtils.KEY_TOKEN);
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken) || tokenHeader == null || tokenHeader.trim().equals(ReHttpUtils.TOKEN_PREFIX.trim())) {
            DebugLog.e(TAG, curThread + " refresh error");
            updateRefreshStateFromIO(REFRESH_STATE_FAILED);
            return null;
        }

        // The synchronized block is empty: entering it only waits until the thread doing the
        // refresh leaves its own synchronized block.
        if (refreshState == REFRESH_STATE_REFRESHING) {
            DebugLog.e(TAG, curThread + " someone is refreshing, I am stuck.");
            // wait until the refreshing thread releases the lock
            synchronized (this) {
                DebugLog.e(TAG, curThread + " someone has refreshed, back from stuck and continue");
            }
        }

        // After any wait, reuse a finished outcome: FAILED gives up, and SUCCESS with this request
        // still carrying the replaced token retries it; e.g. a refresh that replaced a1 with a2
        // turns a request sent with "Bearer a1" into one with "Bearer a2".
        ResultPair resultPair = handle401RefreshResult(response);
        if (resultPair != null) {
            if (!resultPair.refreshSucceed) {
                DebugLog.e(TAG, curThread + "someone has refreshed, refresh failed");
                return null;
            } else {
                DebugLog.e(TAG, curThread + " someone has refreshed, success and continue");
                return resultPair.result;
            }
        }

        //所有AccessToken过期的请求都会到这里
        if (refreshState != REFRESH_STATE_REFRESHING) {

            DebugLog.e(TAG, curThread + " no one is refreshing, prepare to refresh");

            synchronized (this) {

                // Checked again under the lock, since a refresh may have finished while this
                // thread waited for the monitor.
                resultPair = handle401RefreshResult(response);
                if (resultPair != null) {
                    if (!resultPair.refreshSucceed) {
                        DebugLog.e(TAG, curThread + "someone has refreshed, refresh failed");
                        return null;
                    } else {
                        DebugLog.e(TAG, curThread + " someone has refreshed, success and continue");
                        return resultPair.result;
                    }
                }

                // The header can't be null here, as the earlier check returned on null. Only a
                // request sent with the stored token triggers a network refresh; e.g. stored a2
                // but a request sent with a0 (not the last replaced token) marks FAILED instead.
                if (response.request().header(ReHttpUtils.KEY_TOKEN).equals(ReHttpUtils.TOKEN_PREFIX + accessToken)) {
                    DebugLog.e(TAG, curThread + " I am refreshing!!!!");
                    // An IOException from the call propagates out of authenticate after the state
                    // is reset to NONE, and leaving the block releases the monitor.
                    RefreshToken refreshTokenResponse = refreshToken(refreshToken);
                    result = handleResponse(accessToken, response, refreshTokenResponse);
                    if (result == null) {
                        DebugLog.e(TAG, curThread + " refresh failed");
                    } else {
                        DebugLog.e(TAG, curThread + " refresh success");
                    }
                } else {
                    DebugLog.e(TAG, curThread + " refresh failed");
                    updateRefreshStateFromIO(REFRESH_STATE_FAILED);
                }
            }
        } else {
            DebugLog.e(TAG, curThread + " I did not catch any event, so I continue the request");
            return buildRequestWithToken(response);
        }

        // Null after a failed refresh or a token mismatch, so OkHttp returns the 401.
        return result;
    }

    /**
     * Null means no earlier outcome applies and the caller must decide; a SUCCESS only covers
     * requests sent with lastAccessToken, so one sent with any other token falls through.
     */
    private ResultPair handle401RefreshResult(Response response) {
        if (refreshState == REFRESH_STATE_FAILED) {
            return new ResultPair(false, null);
        }

        if (refreshState == REFRESH_STATE_SUCCESS &&
                !TextUtils.isEmpty(lastAccessToken) &&
                response.request().header(ReHttpUtils.KEY_TOKEN).equals(ReHttpUtils.TOKEN_PREFIX + lastAccessToken)) {
            return new ResultPair(true, buildRequestWithToken(response));
        }

        return null;
    }

    /**
     * Marks REFRESHING before the network call so that other threads wait. The refresh goes
     * through the client that has no authenticator, so a 401 here does not re-enter this class.
     * A network failure puts the state back to NONE, so a later 401 or refresh() tries again.
     */
    private RefreshToken refreshToken(String refreshToken) throws IOException {
        updateRefreshStateFromIO(REFRESH_STATE_REFRESHING);

        Log.d(TAG, "authenticate: Refreshing token ...");

        //不走认证-http
        OAuthService service = ReHttpUtils.getRetrofit(false).create(OAuthService.class);

        Call<RefreshToken> call = service.refreshToken(refreshToken);
        try {
            // Retrofit's body() is null for a non-2xx reply, so a refused refresh returns null
            // with the state still REFRESHING, for the caller to turn into FAILED.
            return call.execute().body();
        } catch (IOException e) {
            updateRefreshStateFromIO(REFRESH_STATE_NONE);
            throw e;
        }
    }

    /**
     * Records the token the refresh started from in both outcomes, so later 401s or refresh()
     * calls carrying it reuse this result instead of refreshing again.
     */
    @Nullable
    private Request handleResponse(String currentAccessToken, Response response, RefreshToken refreshTokenResponse) {
        Request result = null;

        if (refreshTokenResponse == null) { // not successful
            lastAccessToken = currentAccessToken;
            updateRefreshStateFromIO(REFRESH_STATE_FAILED);
        } else {
            // Tokens are stored before SUCCESS is set and before the retry is built, because
            // buildRequestWithToken reads the token back from AccountManager.
            saveAuthInfo(refreshTokenResponse);
            lastAccessToken = currentAccessToken;
            updateRefreshStateFromIO(REFRESH_STATE_SUCCESS);
            result = buildRequestWithToken(response);
        }

        return result;
    }

    /**
     * Always uses the token stored now, not the one in the request; header() replaces an existing
     * Authorization value and addHeader() adds one, so either way the retry carries the stored
     * token.
     */
    private Request buildRequestWithToken(Response response) {
        String refreshedToken = ReHttpUtils.TOKEN_PREFIX + AccountManager.getInstance(context).getToken();

        Request result;
        Request request = response.request();
        if (request.headers().get(ReHttpUtils.KEY_TOKEN) != null) {
            Request.Builder builder = request.newBuilder().header(ReHttpUtils.KEY_TOKEN, refreshedToken);
            result = OkHttp3Instrumentation.build(builder);
        } else {
            Request.Builder builder = request.newBuilder().addHeader(ReHttpUtils.KEY_TOKEN, refreshedToken);
            result = OkHttp3Instrumentation.build(builder);
        }

        return result;
    }

    /**
     * Runs on the main thread and blocks until done; with refresh disallowed, e.g. after a logout
     * mid-refresh, nothing is stored and the cookies are left alone.
     */
    private void saveAuthInfo(RefreshToken refreshTokenResponse) {
        final String accessToken = refreshTokenResponse.getAccess_token();
        final String refreshToken = refreshTokenResponse.getRefresh_token();
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (allowRefresh) {
                    ReHttpUtils.refreshTokenAndHeader(accessToken, refreshToken);
                    AccountCookieManager.getInstance(BaseApplication.getApplication()).refreshCookie();
                }
                return true;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).toBlocking().first();
    }

    /**
     * Starts a new thread per call and returns at once; the listener hears back on the main
     * thread. It follows authenticate's steps but, having no request, compares the stored token
     * with lastAccessToken.
     */
    public void refresh(final Context context, final RefreshTokenListener listener) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                String accessToken = AccountManager.getInstance(context).getToken();
                String refreshToken = AccountManager.getInstance(context).getRefreshToken();

                int curThread = android.os.Process.myTid();
                DebugLog.e(TAG, curThread + " initiative refresh: enter authenticate");
                DebugLog.e(TAG, curThread + " initiative refresh: token: " + accessToken);

                if (!allowRefresh) {
                    DebugLog.e(TAG, curThread + " initiative refresh:  not allow to fresh");
                    runRefreshCallbackFailed("Not allow to fresh", listener);
                    return;
                }

                if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(refreshToken)) {
                    updateRefreshStateFromIO(REFRESH_STATE_FAILED);
                    DebugLog.e(TAG, curThread + " initiative refresh:  empty accessToken or refreshToken");
                    runRefreshCallbackFailed("Empty accessToken or refreshToken", listener);
                    return;
                }

                // Same empty-monitor wait as in authenticate.
                if (refreshState == REFRESH_STATE_REFRESHING) {
                    DebugLog.e(TAG, curThread + " initiative refresh: someone is refreshing, I am stuck.");
                    synchronized (RefreshTokenAuthenticator.this) {
                        DebugLog.e(TAG, curThread + " initiative refresh: someone has refreshed, back from stuck and continue.");
                    }
                }

                // handleInitiativeRefreshResult calls the listener itself, so this branch only
                // logs and returns.
                ResultPair resultPair = handleInitiativeRefreshResult(accessToken, listener);

                if (resultPair != null) {
                    if (resultPair.refreshSucceed) {
                        DebugLog.e(TAG, curThread + " initiative refresh:  some one has refreshed, success and continue");
                    } else {
                        DebugLog.e(TAG, curThread + " initiative refresh:  refresh failed");
                    }
                    return;
                }

                if (refreshState != REFRESH_STATE_REFRESHING) {
                    DebugLog.e(TAG, curThread + "initiative refresh: no one is refreshing, prepare to refresh");
                    synchronized (RefreshTokenAuthenticator.this) {
                        DebugLog.e(TAG, "last: " + lastAccessToken + " current: " + accessToken);

                        // Rechecked under the lock in case the refresh this thread waited on has
                        // just finished.
                        resultPair = handleInitiativeRefreshResult(accessToken, listener);

                        if (resultPair != null) {
                            if (resultPair.refreshSucceed) {
                                DebugLog.e(TAG, curThread + " initiative refresh:  some one has refreshed, success and continue");
                            } else {
                                DebugLog.e(TAG, curThread + " initiative refresh:  refresh failed");
                            }
                            return;
                        }

                        DebugLog.e(TAG, curThread + " initiative refresh: I am refreshing!!!!");
                        // actuallyRefresh turns a network error into null, so the state read below
                        // tells the two kinds of failure apart.
                        RefreshToken refreshTokenResponse = actuallyRefresh(refreshToken);
                        if (refreshTokenResponse == null) {
                            lastAccessToken = accessToken;
                            // Only a refused refresh is FAILED; after a network failure the state
                            // is back to NONE and the session stays.
                            if (refreshState == REFRESH_STATE_REFRESHING) {
                                updateRefreshStateFromIO(REFRESH_STATE_FAILED);
                            }
                            DebugLog.e(TAG, curThread + " initiative refresh:  refresh failed");
                            runRefreshCallbackFailed("Refreshed failed", listener);
                        } else {
                            // Same order as handleResponse: tokens first, then the replaced token
                            // and SUCCESS, then the listener.
                            saveAuthInfo(refreshTokenResponse);
                            lastAccessToken = accessToken;
                            updateRefreshStateFromIO(REFRESH_STATE_SUCCESS);
                            DebugLog.e(TAG, curThread + " initiative refresh:  refresh success and continue");
                            runRefreshCallbackSuccess(listener);
                        }
                    }
                    return;
                }

                // Reached only when another refresh started between the checks, so this call
                // reports failure instead of waiting for it.
                DebugLog.e(TAG, curThread + " initiative refresh:  refresh failed: unknown error");
                runRefreshCallbackFailed("Unknown error", listener);
            }
        };

        new Thread(runnable).start();
    }

    /**
     * Swallows the IOException and returns null; refreshToken has already set the state back to
     * NONE by then.
     */
    private RefreshToken actuallyRefresh(String refreshToken) {
        RefreshToken refreshTokenResponse = null;
        try {
            refreshTokenResponse = refreshToken(refreshToken);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return refreshTokenResponse;
    }

    /**
     * SUCCESS counts only if requestToken is the token the last refresh replaced, e.g. a1 read
     * just before a refresh swapped a1 for a2. A caller that read a2 gets null and refreshes
     * again.
     */
    private ResultPair handleInitiativeRefreshResult(String requestToken, RefreshTokenListener listener) {
        if (refreshState == REFRESH_STATE_FAILED) {
            runRefreshCallbackFailed("Refreshed failed", listener);
            return new ResultPair(false, null);
        }

        if (refreshState == REFRESH_STATE_SUCCESS &&
                requestToken.equals(lastAccessToken)) {
            runRefreshCallbackSuccess(listener);
            return new ResultPair(true, null);
        }


        return null;
    }

    /**
     * Writes directly rather than through the main thread; allowRefresh goes false first, so
     * deferred writes and callbacks still queued find it off and skip.
     */
    public void clear() {
        allowRefresh = false;
        refreshState = REFRESH_STATE_NONE;
        lastAccessToken = "";
    }

    /**
     * Changes only the gate; refreshState and lastAccessToken stay as they were.
     */
    public void setAllowRefresh(boolean allowRefresh) {
        this.allowRefresh = allowRefresh;
    }

    /**
     * Both methods are called on the main thread, and only while refresh is allowed.
     */
    public interface RefreshTokenListener {
        void onRefreshSuccess();

        void onRefreshFailed(String msg);
    }

    /**
     * Outcome of an earlier refresh: result is the retry request for authenticate, and null for
     * refresh() and for failures.
     */
    private class ResultPair {
        boolean refreshSucceed;
        Request result;

        ResultPair(boolean refreshSucceed, Request result) {
            this.refreshSucceed = refreshSucceed;
            this.result = result;
        }

    }

    /**
     * Posts the write to the main thread and blocks until it has run; when refresh is disallowed
     * the state is left as is, so after clear() it stays NONE.
     */
    private void updateRefreshStateFromIO(final int targetState){
        Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (allowRefresh) {
                    refreshState = targetState;
                }
                return true;
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).toBlocking().first();
    }

    /**
     * Posted to the main thread without waiting; allowRefresh is read when the action runs, not
     * when it is posted.
     */
    private void runRefreshCallbackSuccess(final RefreshTokenListener listener) {
        Completable.fromAction(new Action0() {
            @Override
            public void call() {
                if (allowRefresh) {
                    if  (listener != null) {
                        listener.onRefreshSuccess();
                    }
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }

    /**
     * While refresh is allowed, every failure but a network one (state NONE) also calls
     * preLogout, so a failed refresh ends the session.
     */
    private void runRefreshCallbackFailed(final String msg, final RefreshTokenListener listener) {
        Completable.fromAction(new Action0() {
            @Override
            public void call() {
                if (allowRefresh) {
                    if  (listener != null) {
                        listener.onRefreshFailed(msg);
                    }

                    // refreshState is read when this action runs on the main thread, not at the
                    // moment of failure.
                    if (refreshState != REFRESH_STATE_NONE) {
                        AccountManager.getInstance(context).preLogout();
                    }
                }
            }
        }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
    }


}
