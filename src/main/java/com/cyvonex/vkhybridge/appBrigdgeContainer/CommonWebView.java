/*
 * WebView container that turns JavaScript on, passes the bridge's user-agent additions to
 * WebUtils, and wraps its clients. It answers three bridge calls from its page: loading start,
 * loading stop and history back. The handlers are created and registered each time the view is
 * attached and unregistered on detach. Each handler is bound to this view, so AppBridge dispatches
 * it only for calls from this instance. Loading calls, and a back request with no history left,
 * are reported to an optional OnJsCalledListener.
 */
package com.cyvonex.vkhybridge.appBrigdgeContainer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvonex.vkhybridge.Constants;
import com.cyvonex.vkhybridge.VkHybridge;
import com.cyvonex.vkhybridge.appbridge.AppBridge;
import com.cyvonex.vkhybridge.appbridge.IAppMethod;
import com.cyvonex.vkhybridge.appbridge.JsCallBack;
import com.cyvonex.vkhybridge.utils.WebUtils;

import org.json.JSONObject;

/**
 * @Desc:内嵌webview通用容器
 */
public class CommonWebView extends WebView {
    private OnJsCalledListener mOnJsCalledListener;
    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);

        // Passing null still installs the wrapper clients, because both setters below always wrap
        // whatever they receive.
        setWebChromeClient(null);
        setWebViewClient(null);

        WebUtils.setUserAgent(settings, AppBridge.getInstance().getUserAgentInfo());

    }

    @Override
    public void setWebChromeClient(WebChromeClient client) {
        // Every client, including null, is wrapped before it reaches WebView, so a caller cannot
        // replace the wrapper with a plain client.
        HWebChromeClient hWebChromeClient = new HWebChromeClient(client);
        super.setWebChromeClient(hWebChromeClient);
    }

    @Override
    public void setWebViewClient(WebViewClient client) {
        HWebViewClient webViewClient = new HWebViewClient(client);
        super.setWebViewClient(webViewClient);
    }

    private IAppMethod loadingStartMethod;
    private IAppMethod loadingStopMethod;
    private IAppMethod historyBackMethod;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A fresh set of handlers is created on every attach and stored in the fields, so the next
        // detach removes exactly the ones registered last.
        registLoadingStart();
        registLoadingStop();
        registHistoryBack();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        VkHybridge.unRegistMethod(loadingStartMethod);
        VkHybridge.unRegistMethod(loadingStopMethod);
        VkHybridge.unRegistMethod(historyBackMethod);
    }

    public void setOnJsCalledListener(OnJsCalledListener onJsCalledListener){
        mOnJsCalledListener = onJsCalledListener;
    }

    public interface OnJsCalledListener{
        void onLoadingStart();
        void onLoadingStop();
        void onWebFinish();
    }

    private void registLoadingStart(){
        // Passing this ties the handler to this view, so other views calling the same name reach
        // their own handler.
        loadingStartMethod = new IAppMethod(Constants.LOADING_START, this) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                if (mOnJsCalledListener != null){
                    mOnJsCalledListener.onLoadingStart();
                }
            }
        };
        VkHybridge.registMethod(loadingStartMethod);
    }

    private void registLoadingStop(){
        loadingStopMethod = new IAppMethod(Constants.LOADING_STOP, this) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                if (mOnJsCalledListener != null){
                    mOnJsCalledListener.onLoadingStop();
                }
            }
        };

        VkHybridge.registMethod(loadingStopMethod);
    }

    private void registHistoryBack(){
        historyBackMethod = new IAppMethod(Constants.HISTORY_BACK, this) {
            @Override
            public void onCalledFromJs(JSONObject params, JsCallBack callBack) {
                // Goes back in the page history when possible; only when no history is left is the
                // host told to close the web screen.
                if (canGoBack()){
                    goBack();
                }else{
                    if (mOnJsCalledListener != null){
                        mOnJsCalledListener.onWebFinish();
                    }
                }
            }
        };

        VkHybridge.registMethod(historyBackMethod);
    }

}
