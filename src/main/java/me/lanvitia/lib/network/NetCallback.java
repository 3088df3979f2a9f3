package me.lanvitia.lib.network;

import java.io.IOException;

/**
 * Results of a request as AbstractResponseProcessor routes them. The two error hooks return true
 * to have the processor's default handling run as well.
 */
public interface NetCallback<T> {

    void onSuccess(T t);

    boolean onException(IOException e);

    boolean onError(int code, BusinessException e);
}
