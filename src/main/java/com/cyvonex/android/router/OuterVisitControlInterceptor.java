/*
 * Interceptor at priority 1 that stops navigations whose uri carries
 * __router__external_access=true, unless FLAG_ACTIVITY_NEW_TASK is set on the postcard. Uris
 * without that tag, and postcards without a uri, always continue.
 */
package com.cyvonex.android.router;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;

@Interceptor(name = "__router__应用外部访问权限控制", priority = 1)
public class OuterVisitControlInterceptor implements IInterceptor {
    @Override
    public void init(Context context) {

    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        Uri uri = postcard.getUri();
        if (uri == null) {
            callback.onContinue(postcard);
            return;
        }
        // The match is exact, so "TRUE" or "1" count as untagged and continue.
        if (TextUtils.equals(uri.getQueryParameter("__router__external_access"), "true")) { // the uri has external access tag
            //external access is only let through when the new task flag is set
            int flag = postcard.getFlags();
            // For example, flags of 0x10000000 contain NEW_TASK and continue, while flags of 0 are
            // interrupted.
            if ((flag
                    & Intent.FLAG_ACTIVITY_NEW_TASK) > 0) {
                callback.onContinue(postcard);
            } else {
                callback.onInterrupt(new RuntimeException("ERROR: Permission denied !"));
            }
            return;
        }
        callback.onContinue(postcard);
    }
}
