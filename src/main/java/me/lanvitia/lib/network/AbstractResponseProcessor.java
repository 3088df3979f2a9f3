/*
 * Adapts an RxJava Subscriber to one error-routing scheme. onNext passes each item to onSuccess,
 * and onError sorts a failure into I/O, HTTP-status, business or unknown cases. For the first
 * three cases, a NetCallback hook (onException or onError) is asked first, and the matching
 * abstract handle method runs only when that hook returns true. Completion is ignored and cannot
 * be overridden.
 */
package me.lanvitia.lib.network;

import java.io.IOException;

import retrofit2.HttpException;

import rx.Subscriber;

/**
 * Hander, 统一网络错误处理
 * 1. 继承该Hander
 * 2. 处理异常
 * 2.1 网络异常, 如: 超时, DNS解析错误等
 * 2.2 HTTP状态码异常, 不需要处理的返回false, 需要处理的返回true, 然后覆写handlerXXX方法
 * 2.3 业务异常, 由具体Server返回的错误码及对应信息
 */

public abstract class AbstractResponseProcessor<T> extends Subscriber<T> implements NetCallback<T> {

    public static final int STATUS_OK = 200;

    @Override
    public void onError(Throwable e) {
        if (e instanceof IOException) {
            /**网络异常*/
            if(onException((IOException)e)){
                handleException((IOException) e);
            }
        }
        else if (e instanceof HttpException) {
            /**HTTP状态码异常*/
            final HttpException httpException = (HttpException) e;
            // Building the BusinessException from the HTTP error can itself throw IOException.
            // That failure goes to handleUnknownThrowable instead of the HTTP hooks.
            try {
                BusinessException businessException = new BusinessException(httpException);
                if(onError(httpException.code(), businessException)){
                    handleError(httpException.code(), businessException);
                }
            } catch (IOException err) {
                handleUnknownThrowable(err);
            }
        }
        else if (e instanceof BusinessException) {
            // A BusinessException that arrives directly is reported with code 200, since the HTTP
            // exchange itself succeeded.
            if(onError(STATUS_OK, (BusinessException) e)){
                handleError(STATUS_OK, (BusinessException) e);
            }
        }
        else{
            handleUnknownThrowable(e);
        }

    }

    @Override
    public void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public final void onCompleted() {
    }

    /**
     * 网络异常处理
     */
    protected abstract void handleException(IOException e);

    /**
     * 请求错误
     */
    protected abstract void handleError(int code, BusinessException e);

    /**
     * 处理未知的异常
     */
    protected abstract void handleUnknownThrowable(Throwable e);


}
