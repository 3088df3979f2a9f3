/*
 * Static entry point through which an app sets up the hybrid bridge and connects WebViews to it.
 * Most calls forward to the AppBridge singleton, which holds registered methods, allowed page
 * hosts, replacement rules and user-agent additions; shared settings go into the static fields of
 * Constants. The instance keeps an ordered list of URL interceptors that interceptUrl consults,
 * and init adds the AppBridgeInterceptor to it. init has to run first, since it stores the context
 * that setAppName falls back on.
 */
package com.cyvonex.vkhybridge;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.appbridge.AppBridge;
import com.cyvonex.vkhybridge.appbridge.IAppMethod;
import com.cyvonex.vkhybridge.interceptor.AppBridgeInterceptor;
import com.cyvonex.vkhybridge.interceptor.IWebUrlInterceptor;
import com.cyvonex.vkhybridge.utils.AppUtils;

import java.util.ArrayList;
import java.util.Map;

public class VkHybridge {

    private static String mAppVersion;
    private static String mAppName;
    private static Context mContext;

    private static VkHybridge mInstance;

    private VkHybridge(){}
    private ArrayList<IWebUrlInterceptor> mInterceptors;

    public static VkHybridge getInstance(){
        if (mInstance == null){
            synchronized (VkHybridge.class){
                if (mInstance == null){
                    mInstance = new VkHybridge();
                }
            }
        }
        return mInstance;
    }


    /**
     * The version name is read through the application context before AppBridge registers its
     * built-in methods and the bridge interceptor is queued. A second call adds another
     * interceptor, because addInterceptor only rejects the very same instance.
     */
    public static void init(Context context){
        mContext = context.getApplicationContext();
        Constants.appVersion = AppUtils.getVersionName(mContext);
        AppBridge.getInstance().init(context);
        getInstance().addInterceptor(new AppBridgeInterceptor());
    }

    public static void setAppName(String appName){
        // A null or empty name falls back to the label that AppUtils reads from the stored
        // context.
        if (TextUtils.isEmpty(appName)){
            Constants.appName = AppUtils.getAppName(mContext);
        }else{
            Constants.appName = appName;
        }
    }

    public static void setDebug(boolean isDebug){
        Constants.isDebug = isDebug;
    }


    /**
     * AppBridge compares each entry with the host of the calling page by exact string equality,
     * not as a pattern.
     */
    public static void addInterceptSourceUrlRegex(String regex){
        AppBridge.getInstance().addInterceptSourceUrlRegex(regex);
    }

    public static void setReplaceMap(Map<String, String> replaceMap){
        AppBridge.getInstance().setReplaceMap(replaceMap);
    }

    public boolean interceptUrl(WebView view, String url){
        // Interceptors run in the order they were added. The first one that returns true ends the
        // loop; false means none of them claimed the URL.
        if (mInterceptors == null || mInterceptors.size() == 0) return false;
        for (IWebUrlInterceptor interceptor : mInterceptors){
            if (interceptor.intercept(view, url)){
                return true;
            }
        }

        return false;
    }

    public void addInterceptor(IWebUrlInterceptor interceptor){
        if (interceptor == null) return;

        if (mInterceptors == null){
            mInterceptors = new ArrayList<>();
        }

        // Duplicates are detected by identity, so an equal but distinct instance is still added.
        for (IWebUrlInterceptor i : mInterceptors){
            if (interceptor == i) return;
        }

        mInterceptors.add(interceptor);
    }

    public void removeInterceptor(IWebUrlInterceptor interceptor){
        if (interceptor == null) return;

        if (mInterceptors == null || mInterceptors.size() == 0){
            return;
        }

        mInterceptors.remove(interceptor);
    }

    public void clearInterceptors(){
        if (mInterceptors != null){
            mInterceptors.clear();
        }
    }

    /**
     * regist IAppMethod
     * @param appMethod app方法定义
     */
    public static void registMethod(IAppMethod appMethod){
        AppBridge.getInstance().registMethod(appMethod);
    }

    /**
     * 注销IAppMethod
     * @param appMethod app方法定义
     */
    public static void unRegistMethod(IAppMethod appMethod){
        AppBridge.getInstance().unRegistMethod(appMethod);
    }

    public static void registWeb(WebView view, @Nullable WebViewClient webViewClient, @Nullable WebChromeClient webChromeClient){
        AppBridge.getInstance().registWeb(view, webViewClient, webChromeClient);
    }


    public static void setCustomToast(ICustomToast customToast) {
        AppBridge.getInstance().setCustomToast(customToast);
    }

    /**
     *
     * @param userAgentInfo 设置UserAgent
     */
    public static void addUserAgentInfo(String userAgentInfo) {
        AppBridge.getInstance().addUserAgentInfo(userAgentInfo);
    }
}
