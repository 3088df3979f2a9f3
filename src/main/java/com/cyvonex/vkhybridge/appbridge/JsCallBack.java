/*
 * Sends the result of one bridge call back to the page that made it. Each method builds a message
 * that holds the call's callback id plus a code, message and data. It escapes the message and
 * loads it into the WebView as a javascript: URL that calls VKAppBridge.receiveFromNative with the
 * message as a single-quoted string. The fixed codes are 200, 400, 403, 404 and 500, and onFail
 * passes through any code it is given.
 */
package com.cyvonex.vkhybridge.appbridge;

import android.text.TextUtils;
import android.webkit.WebView;

import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

public class JsCallBack {
    public static final String JS_CALLBACK_METHOD_NAME = "receiveFromNative";
    private String mCallbackId;
    /**
     * The view is held weakly so a pending reply does not keep a closed WebView alive; once it is
     * collected, every reply is silently dropped.
     */
    private WeakReference<WebView> mView;

    public JsCallBack(String methodCallbackId, WebView webView){
        mCallbackId = methodCallbackId;
        mView = new WeakReference<>(webView);
    }


    public void onSuccess(JSONObject data){
        WebView view = mView.get();
        if (view != null) {
            // With callback id cb7, the page receives responseId cb7 and a responseData holding
            // code 200, an empty message and the given data.
            JSONObject result = generateJsCallbackMsg(200, null, data);
            String clientBackUrl = "javascript:VKAppBridge." + JS_CALLBACK_METHOD_NAME  + "('" +  toJsString(result) + "')";
            view.loadUrl(clientBackUrl);
        }
    }

    public void methodNotFound(){
        WebView view = mView.get();
        if (view != null) {
            JSONObject result = generateJsCallbackMsg(404, "the method is not find!", null);
            String clientBackUrl = "javascript:VKAppBridge." + JS_CALLBACK_METHOD_NAME  + "('" +  toJsString(result) + "')";
            view.loadUrl(clientBackUrl);
        }
    }

    public void onFail(int errorCode, String errorMsg){
        WebView view = mView.get();
        if (view != null) {
            JSONObject result = generateJsCallbackMsg(errorCode, errorMsg, null);
            String clientBackUrl = "javascript:VKAppBridge." + JS_CALLBACK_METHOD_NAME + "('" + toJsString(result) + "')";
            view.loadUrl(clientBackUrl);
        }
    }

    public void onErrorParams() {
        WebView view = mView.get();
        if (view != null) {
            JSONObject result = generateJsCallbackMsg(400, "the params for method is error!", null);
            String clientBackUrl = "javascript:VKAppBridge." + JS_CALLBACK_METHOD_NAME + "('" + toJsString(result) + "')";
            view.loadUrl(clientBackUrl);
        }
    }

    public void onWebForbidden(){
        WebView view = mView.get();
        if (view != null) {
            JSONObject result = generateJsCallbackMsg(403, "the webpage is forbidden by the hybridge!", null);
            String clientBackUrl = "javascript:VKAppBridge." + JS_CALLBACK_METHOD_NAME + "('" + toJsString(result) + "')";
            view.loadUrl(clientBackUrl);
        }
    }

    public void onNativeMethodException(String exceptionMsg){
        WebView view = mView.get();
        if (view != null) {
            // A null or empty message is replaced by a generic text, so the page always sees a
            // non-empty message.
            JSONObject result = generateJsCallbackMsg(500,
                    TextUtils.isEmpty(exceptionMsg) ? "There is unknown exception occurred on the native method" : exceptionMsg
                    , null);
            String clientBackUrl = "javascript:VKAppBridge." + JS_CALLBACK_METHOD_NAME + "('" + toJsString(result) + "')";
            view.loadUrl(clientBackUrl);
        }
    }

    // Escapes the message so it stays inside a single-quoted JavaScript string literal.
    private static String toJsString(JSONObject result){
        // For example, a value it's is written by JSONObject unchanged and becomes it\'s here,
        // which the JavaScript literal turns back into it's before the page parses the JSON.
        return String.valueOf(result).replace("\\", "\\\\").replace("'", "\\'");
    }


    private JSONObject generateJsCallbackMsg(int code, String msg, JSONObject data){
        JSONObject result = new JSONObject();

        try {
            // org.json leaves out a key whose value is null, so responseId is absent when the URL
            // had no fragment, and data is absent in error replies.
            result.put("responseId", mCallbackId);

            JSONObject responseData = new JSONObject();
            responseData.put("code", code);
            responseData.put("message", msg == null ? "" : msg);
            responseData.put("data", data);

            result.put("responseData", responseData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return result;
    }
}
