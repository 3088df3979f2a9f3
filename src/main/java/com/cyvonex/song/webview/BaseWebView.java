/*
 * Wraps a WebView in a FrameLayout with a progress bar and a tap-to-retry error view, all inflated
 * from one layout. Private WebViewClient and WebChromeClient subclasses receive the platform
 * callbacks, update the shared page state, progress bar and error view, and then forward selected
 * events to the optional BaseWebViewClient and BaseWebChromeClient hooks that callers set. Each
 * page start posts a ten-second timeout that shows the error view unless a finish or error
 * callback cancels it first. Full-screen video requests are kept in a single custom-view slot and
 * reported to an optional listener.
 */
package com.cyvonex.song.webview;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.utils.ToastUtil;

public class BaseWebView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "BaseWebView";
    private static final long TIMEOUT = 10000L;

    private WebView mContentView;
    private OnCustomViewStateChangeListener mOnCustomViewStateChangeListener;//进入/退出 视频全屏监听
    private View mErrorView;

    private BaseWebViewClient mWebViewClient;
    private BaseWebChromeClient mWebChromeClient;

    private ProgressBar mProgressBar;
    /**
     * Set to START on page start, FINISHED on finish and ERROR on a load error; progress is drawn
     * only while it is START, and onPageFinished reads it to decide whether the error view stays.
     */
    private PageState mPageState = PageState.NONE;

    /**
     * Written only in onPageStarted, so it holds the URL of the last load that started, not
     * necessarily one that finished.
     */
    private String mCurrentUrl;

    /**
     * Bound to the main looper so the error-view runnables run on the UI thread whichever thread
     * posts them.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private Context mContext;
    /**
     * Posted 500 ms after a retry tap; the error and timeout paths cancel it, so a failure inside
     * that window keeps the error view on screen.
     */
    private Runnable mHideErrorViewRunnable = new Runnable() {
        @Override
        public void run() {
            mErrorView.setVisibility(View.GONE);
        }
    };
    private static final int LAYOUT_ERROR_ID = R.id.wv_error_net;


    public BaseWebView(Context context) {
        super(context);
        this.mContext = context;
        initView(context);
        initWebView();
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        initView(context);
        initWebView();
    }

    private void initView(Context context) {
        // Inflating with this view as root attaches the layout's children directly to this
        // FrameLayout, which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.base_webview_layout, this);
        mContentView = (WebView) findViewById(R.id.base_webview_content);
        mProgressBar = findViewById(R.id.base_webview_progress);

        mErrorView = findViewById(LAYOUT_ERROR_ID);
        mErrorView.setOnClickListener(this);
    }

    private void initWebView() {
        WebSettings webSetting = mContentView.getSettings();

        //for chrome inspect
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is switched on only on API 19 and above, where the call exists, and
            // only when the application is marked debuggable.
            if (0 != (mContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }

        // 开启JavaScript
        webSetting.setJavaScriptEnabled(true);
        // 设置可以访问文件
        webSetting.setAllowFileAccess(true);
        // 设置内置的缩放控件. 若为false, 则该WebView不可缩放
        webSetting.setBuiltInZoomControls(false);
        // 设置是否开启本地DOM存储
        webSetting.setDomStorageEnabled(true);
        // 设置加载进来的页面自适应手机屏幕
        webSetting.setUseWideViewPort(true);

        // The inner clients are installed once and never replaced; callers plug in through
        // setWebViewClient and setWebChromeClient, so the state handling here always runs.
        mContentView.setWebViewClient(new InnerWebViewClient());
        mContentView.setWebChromeClient(new InnerWebChromeClient());

        // Removes any JavaScript interfaces registered under these three names, so page scripts
        // cannot reach objects through them.
        mContentView.removeJavascriptInterface("searchBoxJavaBridge_");
        mContentView.removeJavascriptInterface("accessibility");
        mContentView.removeJavascriptInterface("accessibilityTraversal");
    }

    @Override
    public void onClick(View v) {
        // A retry reloads at once, hides the content until onPageFinished shows it again, and
        // hides the error view only after 500 ms; an onReceivedError in between cancels that
        // delayed hide.
        if (v.getId() == LAYOUT_ERROR_ID) {
            mContentView.reload();
            mHandler.postDelayed(mHideErrorViewRunnable, 500);
            mContentView.setVisibility(GONE);
            if(mOnActionListener != null){
                mOnActionListener.onReload();
            }
        }
    }

    public void setWebViewClient(BaseWebViewClient client) {
        mWebViewClient = client;
    }

    public void setWebChromeClient(BaseWebChromeClient client) {
        mWebChromeClient = client;
    }

    private class InnerWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (mWebViewClient != null) {
                try {
                    // BaseWebViewClient's default implementation throws NotOverrideException, so a
                    // hook that does not override this method falls back to the platform default.
                    return mWebViewClient.shouldOverrideUrlLoading(view, url);
                } catch (NotOverrideException e) {
                    return super.shouldOverrideUrlLoading(view, url);
                }
            } else
                return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            mPageState = PageState.START;
            mProgressBar.setVisibility(View.VISIBLE);
            mCurrentUrl = url;
            if (mWebViewClient != null) {
                mWebViewClient.onPageStarted(view, url, favicon);
            }

            // A second page start before any finish posts another copy of the runnable;
            // removeTimeout clears every pending copy at once.
            addTimeout();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Cancelled first so a late timeout cannot show the error view over a finished page.
            removeTimeout();

            super.onPageFinished(view, url);
            DebugLog.d(TAG, "onPageFinished(WebView, String)");
            // A load that outlasted the timeout but did finish takes the timeout's error view
            // away; one that failed keeps it.
            if (mPageState != PageState.ERROR) {
                mErrorView.setVisibility(View.GONE);
            }
            mPageState = PageState.FINISHED;
            mProgressBar.setVisibility(View.GONE);
            mContentView.setVisibility(View.VISIBLE);
            if (mWebViewClient != null) {
                mWebViewClient.onPageFinished(view, url);
            }
            if (mWebChromeClient != null) {
                // Passes the finished page's title to the chrome hook, so it is reported on every
                // finish as well as through onReceivedTitle.
                mWebChromeClient.onReceivedTitle(view, view.getTitle());
            }
        }

        @Override
        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
            removeTimeout();

            super.onReceivedError(webView, errorCode, description, failingUrl);
            mPageState = PageState.ERROR;
            mContentView.setVisibility(GONE);
            // Cancelling a pending hide from a retry tap keeps the error view visible after this
            // failure.
            mHandler.removeCallbacks(mHideErrorViewRunnable);
            mErrorView.setVisibility(View.VISIBLE);
            if (mWebViewClient != null) {
                mWebViewClient.onReceivedError(webView, errorCode, description, failingUrl);
            }
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            DebugLog.d(TAG, "onPageCommitVisible(WebView, String)");
        }
    }

    private class InnerWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress that arrives outside START, such as after a finish or an error, is ignored
            // so the bar is not shown again; at 100 the bar is hidden even before onPageFinished.
            if (mPageState == PageState.START) {
                if (newProgress == 100) {
                    DebugLog.d(TAG, "onProgressChanged: " + newProgress);
                    mProgressBar.setVisibility(GONE);
                } else {
                    mProgressBar.setVisibility(VISIBLE);
                    mProgressBar.setMax(100);
                    mProgressBar.setProgress(newProgress);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (mWebChromeClient != null) {
                mWebChromeClient.onReceivedTitle(view, title);
            }
        }

        @Override
        public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
            DebugLog.d(TAG, "message:  " + message);
            if (message != null) {
                ToastUtil.showOriginalToast(mContext, message);
            }
            // Confirming at once and returning true lets the page script continue without the
            // platform alert dialog; a null message skips the toast but is still confirmed.
            result.confirm();
            return true;
        }

        /*视频播放相关的方法**/
        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is held at a time, and any later request is declined at once by
            // reporting it hidden.
            if (xCustomView != null) {
                callback.onCustomViewHidden();
                return;
            }

            if(mOnCustomViewStateChangeListener != null)
                mOnCustomViewStateChangeListener.onShowCustomView(view);
            xCustomView = view;
            xCustomViewCallback = callback;
        }

        @Override
        public void onHideCustomView() {
            if (xCustomView == null)
                return;

            if(mOnCustomViewStateChangeListener != null)
                mOnCustomViewStateChangeListener.onHideCustomView();
            xCustomView = null;
            // The stored callback is told the view is gone only after the listener has been
            // notified and the slot has been cleared.
            xCustomViewCallback.onCustomViewHidden();
        }

    }

    public static class BaseWebViewClient {
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            throw new NotOverrideException();
        }

        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        public void onPageFinished(WebView view, String url) {
        }

        public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        }
    }

    /**
     * Serves only as a signal from BaseWebViewClient's default method to InnerWebViewClient.
     */
    private static class NotOverrideException extends RuntimeException {

    }

    public static class BaseWebChromeClient {
        public void onReceivedTitle(WebView view, String title) {
        }
    }

    enum PageState {
        NONE, START, FINISHED, ERROR
    }

    public boolean canGoBack() {
        return mContentView.canGoBack();
    }

    public void loadUrl(String url) {
       mContentView.loadUrl(url);
    }

    public void loadData(String html) {
        mContentView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }

    public void goBack() {
        mContentView.goBack();
    }

    public String getUrl() {
        return mContentView.getUrl();
    }

    public void reload() {
        mContentView.reload();
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public WebView getContentView() {
        return mContentView;
    }

    public interface OnCustomViewStateChangeListener{
        void onShowCustomView(View view);
        void onHideCustomView();
    }

    /**
     * Holds the full-screen video view and its callback between onShowCustomView and
     * onHideCustomView; null means no video is full screen.
     */
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    public void  setOnCustomViewStateChangeListener(OnCustomViewStateChangeListener listener){
        mOnCustomViewStateChangeListener = listener;
    }


    public interface OnActionListener{
        void onReload();
    }
    private OnActionListener mOnActionListener;
    public void setOnActionListener(OnActionListener listener){
        mOnActionListener = listener;
    }

    /**
     * H5加载超时处理
     */
    private Handler handler = new Handler();
    /**
     * Unlike mHandler, this handler runs on the looper of the thread that built the view, and both
     * addTimeout and removeTimeout must use it so that the removal matches the post.
     */
    private void addTimeout() {
        handler.postDelayed(timeoutRunnable, TIMEOUT);
    }

    private void removeTimeout() {
        handler.removeCallbacks(timeoutRunnable);
    }

    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Shows the error view but leaves mPageState at START, so a load that finishes later
            // still clears it in onPageFinished.
            mContentView.setVisibility(GONE);
            mHandler.removeCallbacks(mHideErrorViewRunnable);
            mErrorView.setVisibility(View.VISIBLE);
        }
    };
}
