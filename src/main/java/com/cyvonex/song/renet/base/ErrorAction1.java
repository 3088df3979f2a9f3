/*
 * Routes an RxJava error to one of three handlers. An HTTP 401 calls the account pre-logout when
 * the flag is set. Any other HTTP error has its body parsed to an ErrorMessage and goes to
 * onErrorResponse. Any other throwable goes to onException, and a hook returning false falls
 * through to the matching ReHttpUtils default.
 */
package com.cyvonex.song.renet.base;

import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.renet.ReHttpUtils;

import retrofit2.HttpException;

import rx.functions.Action1;

public abstract class ErrorAction1<T extends Throwable> implements Action1<T> {

    private boolean useDefault401Handler;

    public ErrorAction1(boolean useDefault401Handler) {
        this.useDefault401Handler = useDefault401Handler;
    }

    @Override
    public void call(T e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int statusCode = httpException.code();
            // With the flag off, a 401 is treated like any other HTTP error and reaches
            // onErrorResponse.
            if (useDefault401Handler && statusCode == 401) {
                AccountManager.getInstance(BaseApplication.getApplication()).preLogout();
            } else {
                ErrorMessage error = ReHttpUtils.parseErrorMessage(httpException);
                if (!onErrorResponse(statusCode, error)) {
                    ReHttpUtils.handleError(statusCode, error);
                }
            }
        } else {
            if (!onException(e)) {
                ReHttpUtils.handleException(e);
            }
        }
    }

    //返回true，即被处理，不执行默认处理
    public abstract boolean onErrorResponse(int statusCode, ErrorMessage error);

    /**
     * Receives every non-HTTP throwable; returning false passes it to ReHttpUtils.handleException.
     */
    public abstract boolean onException(Throwable e);
}
