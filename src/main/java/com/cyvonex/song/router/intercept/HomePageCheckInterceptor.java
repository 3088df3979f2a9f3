/*
 * Holds back a route whose extra int lacks the bypass bit while HomeActivity is not open. It
 * caches the postcard and its callback in InterceptorCacheStack under this interceptor's name,
 * then opens "/app/home". The held callback gets neither onContinue nor onInterrupt here.
 */
package com.cyvonex.song.router.intercept;

import android.content.Context;
import android.content.Intent;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Interceptor;
import com.alibaba.android.arouter.facade.callback.InterceptorCallback;
import com.alibaba.android.arouter.facade.template.IInterceptor;
import com.cyvonex.android.router.InterceptorCacheStack;
import com.cyvonex.android.router.Router;
import com.cyvonex.song.home.activity.HomeActivity;

@Interceptor(name = InterceptorInfo.HOME_PAGE_CHECK_NAME
        , priority = InterceptorInfo.HOME_PAGE_CHECK_PRIORITY)
public class HomePageCheckInterceptor implements IInterceptor {

    private Context mContext;

    @Override
    public void init(Context context) {
        this.mContext = context;
    }

    @Override
    public void process(Postcard postcard, InterceptorCallback callback) {
        int config = postcard.getExtra();
        // Bit test on the route's extra: with extra 0x3, 0x3 & 0x1 is 1, so the route passes at
        // once; with extra 0x2 the result is 0 and the home check runs.
        if ((config & InterceptorInfo.HOME_PAGE_CHECK_FLAG) != 0) {
            callback.onContinue(postcard);
        } else {
            if (!HomeActivity.isOpen) {
                // 首页未打开时先缓存本次跳转，再打开首页
                InterceptorCacheStack.getInstance().push(InterceptorInfo.HOME_PAGE_CHECK_NAME, postcard, callback);
                // CLEAR_TOP with NEW_TASK starts home in a task from a non-activity context.
                Router.getInstance().build("/app/home").withFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
            } else {

                callback.onContinue(postcard);
            }
        }

    }
}
