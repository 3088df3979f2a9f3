/*
 * Subscriber base class whose onError uses the same dispatch as ErrorAction1. A 401 calls
 * preLogout when enabled, and other HTTP failures are parsed and offered to onErrorResponse.
 * Non-HTTP throwables go to onException, and the ReHttpUtils defaults run when a hook returns
 * false. onCompleted does nothing and onNext is left to the subclass.
 */
package com.cyvonex.song.renet.base;

import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.renet.ReHttpUtils;

import retrofit2.HttpException;

import rx.Subscriber;

public abstract class ReSubscriber<T> extends Subscriber<T> {

    private boolean useDefault401Handler;

    public ReSubscriber(boolean useDefault401Handler) {
        this.useDefault401Handler = useDefault401Handler;
    }

    /**
     * Left empty, so completion triggers no default behavior.
     */
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            HttpException httpException = (HttpException) e;
            int statusCode = httpException.code();
            // A 401 under the default handler never reaches onErrorResponse, so subclasses only
            // see 401s when constructed with false.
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
