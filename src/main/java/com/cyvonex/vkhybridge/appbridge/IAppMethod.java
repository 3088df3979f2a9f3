package com.cyvonex.vkhybridge.appbridge;

import android.webkit.WebView;

import org.json.JSONObject;

/**
 * An app method pages call by name ("group/method"). With a view it answers only that WebView.
 */
public abstract class IAppMethod {

    private String mMethodName;
    private WebView mView;

    public IAppMethod(String methodName) {
        this(methodName, null);
    }

    public IAppMethod(String methodName, WebView view) {
        mMethodName = methodName;
        mView = view;
    }

    public String getMethodName() {
        return mMethodName;
    }

    public WebView getView() {
        return mView;
    }

    public abstract void onCalledFromJs(JSONObject params, JsCallBack callBack);
}
