package com.cyvonex.song.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.home.activity.HomeActivity;
import com.cyvonex.song.router.degrade.DegradeConfig;
import com.cyvonex.song.splash.GuideActivity;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.cyvonex.song.webview.WebViewActivity;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

/**
 * Routes the scene asks for that the app has no page for, by the router config fetched at start:
 * DegradeStrategyImpl's fallbacks, and the replace map.
 */
@RunWith(SongTestRunner.class)
public class DegradeTest {

    private AppActivity home;

    /**
     * Starts the app and waits for the router config it fetches at start.
     */
    private void launch() throws Exception {
        home = (AppActivity) Device.launch();
        Device.until("router config", () -> DegradeConfig.degradeMap != null);
    }

    private void route(String route) {
        home.routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":{\"route\":\"" + route + "\"}}");
        Device.settle();
    }

    private static String pageUrl(WebViewActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.base_webview_content)).getLastLoadedUrl();
    }

    @Test
    public void degradeMapThenWebLinkThenNotYetOpenToast() throws Exception {
        launch();
        // the server's config degrades /user/about_us to its page /web/about: an http link
        route("/user/about_us");
        WebViewActivity page = Device.top(WebViewActivity.class);
        assertEquals(StubHost.server().getBaseUrl() + "/web/about", pageUrl(page));
        Device.back();
        assertTrue(Device.top() instanceof HomeActivity);

        // no degrade_default
        route("vksong://app/newer");
        assertTrue(Device.top() instanceof HomeActivity);
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals("该功能暂时未开放，请升级当前版本", toast.getText().toString());
    }

    @Test
    public void degradeDefaultAndReplaceMap() throws Exception {
        launch();
        // the config as the server sends it (the app fetched the server's default at start)
        RouterUtils.parseRouterConfig("{\"version\":\"2\",\"replace_map\":{\"vksong://app/start\":\"vksong://app/guide\"},"
                + "\"degrade\":{\"degrade_default\":\"vksong://h5/jump?url=" + StubHost.server().getBaseUrl()
                + "/web/default\",\"degrade_map\":{}}}");
        route("vksong://app/start");
        Device.top(GuideActivity.class);
        Device.back();

        route("vksong://app/newer");
        WebViewActivity page = Device.top(WebViewActivity.class);
        assertEquals(StubHost.server().getBaseUrl() + "/web/default", pageUrl(page));
    }
}
