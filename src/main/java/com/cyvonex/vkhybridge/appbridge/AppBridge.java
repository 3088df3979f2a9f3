/*
 * Singleton core of the bridge. Pages call app methods by loading URLs with the vkappbridge
 * scheme, and interceptUrl turns such a URL into a method name, a JSON parameter object and a
 * JsCallBack that replies to the page. Before dispatch, the calling page's host must be on the
 * allowed list, and the method name may be rewritten through the replace map. Registered
 * IAppMethods sit in one list shared by all WebViews and are searched in registration order. init
 * stores the context and registers the built-in env, toast and available-methods handlers, so it
 * must run before pages use them.
 */
package com.cyvonex.vkhybridge.appbridge;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.Constants;
import com.cyvonex.vkhybridge.ICustomToast;
import com.cyvonex.vkhybridge.appBrigdgeContainer.HWebChromeClient;
import com.cyvonex.vkhybridge.appBrigdgeContainer.HWebViewClient;
import com.cyvonex.vkhybridge.utils.AppUtils;
import com.cyvonex.vkhybridge.utils.ToastUtil;
import com.cyvonex.vkhybridge.utils.WebUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppBridge {

    private static AppBridge mInstance;

    private AppBridge(){}

    public static AppBridge getInstance(){
        if (mInstance == null){
            synchronized (AppBridge.class){
                if (mInstance == null){
                    mInstance = new AppBridge();
                }
            }
        }
        return mInstance;
    }

    private Context mContext;
    private Handler mMainHandler;
    /**
     * Registration order decides dispatch: interceptUrl takes the first entry whose name and view
     * match.
     */
    private List<IAppMethod> mAppMethods;
    private List<String> mInterceptSourceUrlRegexlist;
    private Map<String, String> mReplaceMap;
    private List<String> mUserAgentInfoList;
    private ICustomToast mCustomToast;

    private String bridgeScheme = "vkappbridge";

    /**
     * registMethod does not reject duplicates, so calling init again adds another copy of each
     * built-in, and the first copy keeps answering.
     */
    public void init(Context context){
        mContext = context.getApplicationContext();
        mMainHandler = new Handler(mContext.getMainLooper());

        registGetAppEnv();
        regitstShowToast();
        registGetAppAvailable();
    }

    public void addInterceptSourceUrlRegex(String regex){
        if (TextUtils.isEmpty(regex)) return;

        if (mInterceptSourceUrlRegexlist == null){
            mInterceptSourceUrlRegexlist = new ArrayList<>();
        }

        if (!mInterceptSourceUrlRegexlist.contains(regex)){
            mInterceptSourceUrlRegexlist.add(regex);
        }
    }

    public void setReplaceMap(Map<String, String> replaceMap){
        // The map is kept by reference. Its keys are method names in host/path form and its values
        // are full bridge URLs.
        mReplaceMap = replaceMap;
    }

    public void addUserAgentInfo(String userAgentInfo) {
        if (TextUtils.isEmpty(userAgentInfo)) return;

        if (mUserAgentInfoList == null) {
            mUserAgentInfoList = new ArrayList<>();
        }

        if (!mUserAgentInfoList.contains(userAgentInfo)) {
            mUserAgentInfoList.add(userAgentInfo);
        }

    }

    public List<String> getUserAgentInfo(){
        return mUserAgentInfoList;
    }

    public void registWeb(WebView view, @Nullable WebViewClient webViewClient, @Nullable WebChromeClient webChromeClient){
        if (view != null){
            WebUtils.setUserAgent(view.getSettings(), mUserAgentInfoList);
            view.getSettings().setJavaScriptEnabled(true);
            HWebViewClient hWebViewClient = new HWebViewClient(webViewClient);
            view.setWebViewClient(hWebViewClient);

            HWebChromeClient hWebChromeClient = new HWebChromeClient(webChromeClient);
            view.setWebChromeClient(hWebChromeClient);
        }
    }

    /**
     * regist IAppMethod
     * @param appMethod app方法定义
     */
    public void registMethod(IAppMethod appMethod){
        if (appMethod != null) {
            if (!checkMethodName(appMethod.getMethodName())){
                throw new RuntimeException("the method name: " + appMethod.getMethodName() + " is invalid.");
            }

            if (mAppMethods == null){
                mAppMethods = new ArrayList<>();
            }
            mAppMethods.add(appMethod);
        }

    }

    /**
     * 注销IAppMethod
     * @param appMethod app方法定义
     */
    public void unRegistMethod(IAppMethod appMethod){
        if (appMethod != null && mAppMethods != null){
            mAppMethods.remove(appMethod);
        }

    }

    /**
     * 执行js调用到app的操作
     * @param webView 调用此方法的web容器
     * @param url 调用的方法，参数信息等
     * @return 是否执行
     */
    public boolean interceptUrl(WebView webView, String url){
        if (TextUtils.isEmpty(url)) return false;

        Uri uri = Uri.parse(url);
        if (uri == null){
            return false;
        }

        // 非约定url
        if (!TextUtils.equals(bridgeScheme, uri.getScheme())) {
            // Returning false leaves ordinary URLs to the next interceptor in VkHybridge.
            return false;
        }

        String methodHost = uri.getHost();
        String methodPath = uri.getPath();
        String methodName = methodHost + methodPath;

        String fragment = uri.getFragment();

        // The URL fragment becomes the callback id that the page uses to match the reply; it is
        // null when the URL has no fragment.
        JsCallBack jsCallBack = new JsCallBack(fragment, webView);

        // 是否白名单
        if (!isInWhitelisting(webView)) {
            jsCallBack.onWebForbidden();
            return true;
        }

        // 是否已经替换
        Uri repalceUri = repalceUrl(uri);
        if (!TextUtils.equals(repalceUri.getHost() + repalceUri.getPath(), methodName)){
            return interceptUrl(webView, repalceUri.toString());
        }

        //开始判断
        if (repalceUri == null) {
            return false;
        }

        // 非约定url
        if (!TextUtils.equals(bridgeScheme, repalceUri.getScheme())) {
            return false;
        }

        JSONObject params = new JSONObject();
        // Only the first value of a repeated query key is kept, since getQueryParameter returns
        // the first occurrence.
        Set<String> paramsKeys = uri.getQueryParameterNames();
        if (paramsKeys != null && !paramsKeys.isEmpty()){
            Iterator<String> iterator = paramsKeys.iterator();

            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = uri.getQueryParameter(key);

                try {
                    params.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // 判断是否有已实现的方法
        if (mAppMethods == null || mAppMethods.size() == 0){
            jsCallBack.methodNotFound();
            return true;
        }

        boolean isFoundMethod = false;
        for (IAppMethod appMethod : mAppMethods){
            // A method registered without a view serves every WebView; one registered with a view
            // serves only calls from that view.
            if (TextUtils.equals(appMethod.getMethodName(), methodName)
                    && (appMethod.getView()== null || appMethod.getView() == webView) ){
                appMethod.onCalledFromJs(params, jsCallBack);
                isFoundMethod = true;
                break;
            }
        }

        if (!isFoundMethod){
            jsCallBack.methodNotFound();
        }

        return true;
    }

    public void setCustomToast(ICustomToast customToast) {
        mCustomToast = customToast;
    }

    private boolean isInWhitelisting(WebView webView){
        // A page is allowed only when its host exactly equals one of the registered entries, so a
        // subdomain of an allowed host does not match. With no entries, every page is refused.
        boolean isAllow = false;
        String sourceUrl = webView.getUrl();
        if (mInterceptSourceUrlRegexlist != null && mInterceptSourceUrlRegexlist.size() != 0){
            Uri uri = Uri.parse(sourceUrl);
            if (uri != null){
                for (String s : mInterceptSourceUrlRegexlist){
                    if (TextUtils.equals(uri.getHost(), s)){
                        isAllow = true;
                        break;
                    }
                }
            }
        }

        return isAllow;
    }

    private Uri repalceUrl(Uri uri){
        // Looks the host/path name up in the replace map and parses the mapped URL, or returns the
        // given Uri unchanged when there is no entry.
        String methodHost = uri.getHost();
        String methodPath = uri.getPath();
        String methodName = methodHost + methodPath;

        String replaceUri = null;
        if (mReplaceMap != null && mReplaceMap.size() != 0){
            replaceUri = mReplaceMap.get(methodName);
        }

        if (replaceUri != null){
            return Uri.parse(replaceUri);
        }

        return uri;
    }

    private Map<String, List<String>> getAppAvailable(){
        // Groups method names by the part before the slash: toast/show, loading/start and
        // loading/stop give toast: [show] and loading: [start, stop]. Indexing both parts works
        // because checkMethodName only lets two-part names in. A repeated second part is listed
        // once.
        Map<String, List<String>> appAvaible = new HashMap<>();
        if (mAppMethods == null || mAppMethods.size() == 0)
            return appAvaible;

        for (IAppMethod appMethod : mAppMethods){
            String[] appName = appMethod.getMethodName().split("/");
            String firstName = appName[0];
            String secondName = appName[1];
            List<String> secondList = appAvaible.get(firstName);
            if (secondList == null){
                secondList = new ArrayList<>();
            }
            if (!secondList.contains(secondName)){
                secondList.add(secondName);
            }
            appAvaible.put(firstName, secondList);
        }

        return appAvaible;
    }

    private boolean checkMethodName(String methodName){
        // String.split drops trailing empty parts, so toast/ gives one part and is rejected, /show
        // gives an empty first part plus show and passes, and a/b/c gives three parts and is
        // rejected.
        if (TextUtils.isEmpty(methodName)) return false;

        String[] strings = methodName.split("/");

        return strings.length == 2;
    }

    private void registGetAppEnv(){
        IAppMethod appEnvMethod = new IAppMethod(Constants.APP_ENV) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                JSONObject result = AppUtils.getAppEnv(mContext);
                if (Constants.isDebug){
                    Log.d("hybridge", "the app env is: " + result.toString());
                }
                callBack.onSuccess(result);
            }
        };
        registMethod(appEnvMethod);
    }

    private void registGetAppAvailable(){
        IAppMethod appAvailableMethod = new IAppMethod(Constants.APP_AVAILABL) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                Map<String, List<String>>  vailableMethods = getAppAvailable();
                // Converts the grouped names into a JSON object that maps each first name to an
                // array of its second names, and sends it back with code 200.
                JSONObject jsonObject = new JSONObject();
                Set<Map.Entry<String,List<String>>> entrys = vailableMethods.entrySet();

                for (Map.Entry<String,List<String>> entry : entrys){
                    String appName = entry.getKey();
                    List<String> methods = entry.getValue();

                    JSONArray jsonArray = new JSONArray();

                    for (String method : methods){
                        jsonArray.put(method);
                    }

                    try {
                        jsonObject.put(appName, jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (Constants.isDebug){
                    Log.d("hybridge", "the app available methods are: \n" + jsonObject);
                }

                callBack.onSuccess(jsonObject);
            }
        }
                ;
        registMethod(appAvailableMethod);
    }

    private void regitstShowToast(){
        IAppMethod showToastMethod = new IAppMethod(Constants.SHOW_TOAST) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                String text = null;
                // Both keys are required. A missing or non-numeric value throws, which leaves text
                // null or duration at -1, and the page gets a 400; a text that is present with a
                // missing duration is still rejected.
                long duration = -1;
                try {
                    text = params.getString("text");
                    duration = params.getLong("duration");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (TextUtils.isEmpty(text) || duration <= 0){
                    callBack.onErrorParams();
                }else{
                    // A custom toast set through setCustomToast takes priority over ToastUtil. On
                    // success, no reply is sent to the page.
                    if (mCustomToast != null){
                        mCustomToast.onShowToast(text, duration);
                    }else{
                        ToastUtil.getInstance(mContext).showToast(text, duration);
                    }
                }
            }
        };
        registMethod(showToastMethod);
    }
}
