/*
 * Chooses a fallback destination for a URI handed to resolveDegrade, trying four steps in order.
 * First comes a configured replacement from DegradeConfig.degradeMap, then the web view route for
 * http and https links. Next is DegradeConfig.defaultDegrade, and last a toast posted to the main
 * thread.
 */
package com.cyvonex.song.router.degrade;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.android.arouter.facade.Postcard;
import com.cyvonex.android.router.IDegradeStrategy;
import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.router.RouterPath;
import com.cyvonex.song.utils.ToastUtil;

public class DegradeStrategyImpl implements IDegradeStrategy {
    @Override
    public void resolveDegrade(Uri uri) {
        // A null URI does nothing.
        if (uri != null) {
            DebugLog.d("router_debug","DegradeStrategyImpl  resolveDegrade  uri = "+uri.toString());
            Postcard postcard = Router.getInstance().build(uri);
            if (DegradeConfig.degradeMap != null && !DegradeConfig.degradeMap.isEmpty()) {
                String key = uri.getScheme() + "://" + uri.getAuthority() + uri.getPath();
                String target = DegradeConfig.degradeMap.get(key);
                if (!TextUtils.isEmpty(target)) {
                    Postcard degradePostcard = Router.getInstance().build(target);
                    // A mapped target with the same path as the original, or a null postcard, is
                    // ignored and control falls through to the web and default steps.
                    if (degradePostcard != null && postcard != null && !TextUtils.equals(degradePostcard.getPath(), postcard.getPath())) {
                        degradePostcard.navigation();
                        return;
                    }
                }
            }
            String scheme = uri.getScheme();
            // Web links skip defaultDegrade and open in the web view with the whole URI, query
            // included, as the url extra.
            if (TextUtils.equals(scheme, "http") || TextUtils.equals(scheme, "https")) {
                Router.getInstance().build(RouterPath.Web.WEBVIEW).withString("url", uri.toString()).navigation();
            } else {
                // Non-web schemes with no usable map entry go to the configured default route.
                String defaultDegrade = DegradeConfig.defaultDegrade;
                if (!TextUtils.isEmpty(defaultDegrade)) {
                    Router.getInstance().build(defaultDegrade).navigation();
                } else {
                    //降级都没有做处理，就弹个框
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showOriginalToast(BaseApplication.getApplication(), "该功能暂时未开放，请升级当前版本");
                        }
                    });
                }
            }
        }
    }
}
