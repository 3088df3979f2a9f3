/*
 * Drives a BaseWebView inside an activity: it binds the title bar's back button, title text and
 * share button, and installs hooks that set the title and intercept navigation. onCreate must run
 * before any load, because it installs those hooks and registers the "share/info" bridge method
 * that onDestroy later unregisters. On navigation, one login-scheme URL triggers a token refresh
 * and "vksong" URIs go through the app router. Back presses step through web history before
 * closing the activity.
 */
package com.cyvonex.song.webview;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.share.ShareUtils;
import com.cyvonex.vkhybridge.VkHybridge;
import com.cyvonex.vkhybridge.appbridge.IAppMethod;
import com.cyvonex.vkhybridge.appbridge.JsCallBack;

import org.json.JSONObject;

public class BaseWebViewPresenter {
    private static final String TAG = "BaseWebViewPresenter";
    private Activity mActivity;
    private View mBt_back;
    private TextView mTX_title;
    private RelativeLayout mTitleLayout;
    private BaseWebView mWebView;
    private View btnShare;
    private IAppMethod getShareInfoMethod;

    /**
     * When true, back closes the activity even when the page has history.
     */
    private boolean mGoBackNative = false;
    private boolean mFirstPageLoad = true;

    private static final String BAD_TOKEN_STR = "vkschool://login";

    public BaseWebViewPresenter(RelativeLayout titleLayout, BaseWebView webView) {
        this.mTitleLayout = titleLayout;
        this.mWebView = webView;
    }

    public void onCreate(Activity activity) {
        this.mActivity = activity;

        mBt_back = mTitleLayout.findViewById(R.id.iv_back);
        mBt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkAndGoBack();
            }
        });

        mTX_title = mTitleLayout.findViewById(R.id.tv_title);
        btnShare = mTitleLayout.findViewById(R.id.btn_share);

        mWebView.setWebViewClient(new CustomWebViewClient());
        mWebView.setWebChromeClient(new CustomWebChromeClient());

        //share/info
        getShareInfoMethod = new IAppMethod("share/info", mWebView.getContentView()) {
            @Override
            public void onCalledFromJs(JSONObject jsonObject, JsCallBack jsCallBack) {
                final String title = jsonObject.optString("title");
                final String description = jsonObject.optString("description");
                final String thumbnail = jsonObject.optString("thumbnail");
                final String link = jsonObject.optString("link");

                if(!TextUtils.isEmpty(link)){
                    btnShare.setVisibility(View.VISIBLE);
                    btnShare.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareUtils.getInstance(mActivity).showShareDialog(mActivity, title, description, thumbnail, link, null);
                        }
                    });
                }
            }
        };
        VkHybridge.registMethod(getShareInfoMethod);
    }

    public void loadUrl(final String url) {
        loadUrl(null, url);
    }

    public void loadUrl(final String title, String url) {
        mWebView.loadUrl(url);
    }

    public void loadData(String html) {
        loadData(null, html);
    }

    public void loadData(String title, String html) {
        mWebView.loadData(html);
    }


    /**
     * Steps back through web history first and closes the activity only once there is no earlier
     * page.
     */
    public void checkAndGoBack() {
        if (!mWebView.canGoBack()) {
            finish();
            return;
        }

        if (mGoBackNative) {
            finish();
            return;
        } else {
            mWebView.goBack();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkAndGoBack();
            // Back is always consumed here, so the activity's own back handling never runs for
            // this key.
            return true;
        }
        return false;
    }

    public void onPause() {
        if (mWebView != null && mWebView.getContentView() != null)
            mWebView.getContentView().onPause();
    }

    public void onResume() {
        if (mWebView != null && mWebView.getContentView() != null)
            mWebView.getContentView().onResume();

    }

    public void onDestroy() {
        mActivity = null;
        // Replaces the current page with a blank one, and unregisters the bridge method so it no
        // longer refers to this presenter.
        mWebView.loadUrl("about:blank");
        VkHybridge.unRegistMethod(getShareInfoMethod);
    }

    private void finish() {
        if (mActivity != null) {
            mActivity.finish();
            // Clearing mActivity turns later calls into no-ops and makes shouldOverrideUrlLoading
            // return false.
            mActivity = null;
        }
    }

    private class CustomWebViewClient extends BaseWebView.BaseWebViewClient {

        /**
         * Kept per client instance, so the token refresh runs at most once for the life of this
         * presenter.
         */
        private boolean isRefreshedToken = false;//是否刷新过token，避免重复刷新

        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String url) {
            DebugLog.e("devlog", "shouldOverrideUrlLoading(WebView view, String url) url = " + url);

            if(url == null || mActivity == null){
                return false;
            }

            // The first exact match of the login URL refreshes the token and reloads the current
            // page instead of navigating to it; later matches go to the scheme check below.
            if (!isRefreshedToken && TextUtils.equals(BAD_TOKEN_STR, url)) {//token失效,刷新token
                ReHttpUtils.authenticator.refresh(mActivity, null);
                if(mWebView != null){
                    mWebView.reload();
                }
                isRefreshedToken = true;
                return  true;
            } else {

                Uri uri =  Uri.parse(url);

                if(uri == null)
                    return false;

                // Links with this scheme go to the router and are cancelled in the WebView; every
                // other scheme, including http and https, loads normally.
                if (TextUtils.equals(uri.getScheme(), "vksong")) {
                    Router.getInstance().build(uri).navigation();
                    return true;
                } else {
                    return  false;
                }

            }
        }

        @Override
        public void onPageFinished(WebView webView, String url) {
            super.onPageFinished(webView, url);

            // Runs after BaseWebView has already finished handling the page finish.
            if (mWebView != null && mWebView.getContentView() != null) {
                mWebView.getContentView().setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            DebugLog.e("devlog", " onReceivedError failUrl = "  + failingUrl);
            super.onReceivedError(webView, errorCode, description, failingUrl);
        }

        private void doShare() {
            loadUrl("javascript:window.CYVONEX_JSSDK.shareFields()");
        }
    }

    private class CustomWebChromeClient extends BaseWebView.BaseWebChromeClient {
        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Null or empty titles are ignored, so the previous title stays.
            if(!TextUtils.isEmpty(title)) {
                mTX_title.setText(title);
            }
        }
    }
}
