/*
 * Activity reached through its router path that hands its title bar and web view to a
 * BaseWebViewPresenter. It forwards back presses and pause, resume and destroy to the presenter.
 * The presenter is created in onCreate, and every later callback relies on it existing.
 */
package com.cyvonex.song.webview;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.facade.annotation.Route;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.router.RouterPath;

/**
 * The in-app web page: loads the "url" extra (or query parameter) in a BaseWebView under a
 * title bar.
 */
@Route(path = RouterPath.Web.WEBVIEW)
public class WebViewActivity extends BaseActivity {

    /**
     * ARouter's generated injector cannot assign private fields, so this one stays
     * package-visible. onCreate reads it.
     */
    @Autowired
    String url;

    private BaseWebViewPresenter mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mPresenter = new BaseWebViewPresenter((RelativeLayout) findViewById(R.id.rl_title),
                (BaseWebView) findViewById(R.id.web_view));
        mPresenter.onCreate(this);
        mPresenter.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity closes only if the presenter closes
        // it.
        mPresenter.checkAndGoBack();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPresenter.onResume();
    }

    @Override
    protected void onDestroy() {
        mPresenter.onDestroy();
        super.onDestroy();
    }
}
