/*
 * Tests the in-app web page opened from the home scene's route message. They cover following a
 * link, going back through history and closing; the error layer on a slow or failed load; the
 * bridge's replies, toast and share info; and the 404 and 403 answers. The helpers share state:
 * open must run first to set page, webView and client, and show records the current URL in shown.
 * send pushes shown back into history before handing a bridge URL to the client, and call also
 * decodes the javascript: reply that the app loads into the WebView.
 */
package com.cyvonex.song.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.home.activity.HomeActivity;
import com.cyvonex.song.share.ShareTest;
import com.cyvonex.song.splash.GuideActivity;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * The in-app web page. Robolectric's WebView loads nothing, so the test plays the web engine:
 * it hands the page's links and bridge calls to the WebViewClient the page installed and reports
 * page events to it and to its WebChromeClient.
 */
@RunWith(SongTestRunner.class)
public class WebPageTest {

    private WebViewActivity page;
    private WebView webView;
    private WebViewClient client;
    /**
     * The URL the engine last showed, as set by show; send makes it the current history entry for
     * each bridge call.
     */
    private String shown;

    /**
     * The scene links to an http page: it has no route, so the router's fallback opens it here.
     */
    private void open(String url) throws Exception {
        AppActivity home = (AppActivity) Device.launch();
        // The URL is placed unescaped in the JSON string, so it must hold no quote or backslash.
        home.routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":{\"route\":\"" + url + "\"}}");
        page = Device.top(WebViewActivity.class);
        webView = page.findViewById(R.id.base_webview_content);
        client = shadowOf(webView).getWebViewClient();
        // The page loads the URL with a query appended, so only the prefix up to '?' is compared.
        assertTrue(shadowOf(webView).getLastLoadedUrl().startsWith(url + "?"));
        show(url, "first");
    }

    /**
     * The engine shows a page: it enters the history, loads and tells its title.
     */
    private void show(String url, String title) {
        shown = url;
        shadowOf(webView).pushEntryToHistory(url);
        // Start comes before finish here, as it does in an engine. The slow-page test shows the
        // error layer can appear between these two calls.
        client.onPageStarted(webView, url, null);
        client.onPageFinished(webView, url);
        shadowOf(webView).getWebChromeClient().onReceivedTitle(webView, title);
    }

    private String title() {
        return ((TextView) page.findViewById(R.id.tv_title)).getText().toString();
    }

    /**
     * The shown page calls the bridge (a bridge reply, a javascript: URL, leaves the page shown).
     */
    private void send(String url) {
        // The bridge reply depends on the current page: the 403 test changes only this URL's host
        // and gets a refusal.
        shadowOf(webView).pushEntryToHistory(shown);
        // True means the app handles the bridge URL itself instead of letting the WebView load it.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
    }

    /**
     * The page calls the bridge; returns the reply the app sends back to the page.
     */
    private JSONObject call(String url) throws Exception {
        send(url);
        String js = shadowOf(webView).getLastLoadedUrl();
        assertTrue(js, js.startsWith("javascript:VKAppBridge.receiveFromNative('"));
        // For example, javascript:VKAppBridge.receiveFromNative('{\"responseId\":\"1\"}') gives
        // the text between the first and last quote. Each backslash followed by a character is
        // then replaced by that character, leaving {"responseId":"1"}.
        return new JSONObject(js.substring(js.indexOf('\'') + 1, js.lastIndexOf('\'')).replaceAll("\\\\(.)", "$1"));
    }

    @Test
    public void pageShowsItsLinkGoesBackThroughHistoryThenCloses() throws Exception {
        String first = StubHost.server().getBaseUrl() + "/web/first";
        open(first);
        assertEquals("first", title());

        String second = StubHost.server().getBaseUrl() + "/web/second";
        // False leaves an ordinary http link to the WebView, so the test then shows it as the
        // engine would.
        assertFalse(client.shouldOverrideUrlLoading(webView, second));
        show(second, "second");
        assertEquals("second", title());

        // a vksong:// link opens the app's page over this one
        assertTrue(client.shouldOverrideUrlLoading(webView, "vksong://app/guide"));
        Device.top(GuideActivity.class);
        // Covering the page with another activity pauses its WebView, and coming back resumes it.
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        Device.back();
        assertTrue(shadowOf(webView).wasOnResumeCalled());

        // With two history entries, back returns to the first page instead of leaving the
        // activity.
        Device.back();
        assertEquals(first, webView.getUrl());
        assertTrue(Device.top() instanceof WebViewActivity);
        // The close button leaves even though history remains; afterwards the WebView is expected
        // to have loaded about:blank.
        page.findViewById(R.id.iv_back).performClick();
        Device.settle();
        assertTrue(Device.top() instanceof HomeActivity);
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void aSlowPageShowsTheErrorUntilItLoadsAndAFailedOneKeepsIt() throws Exception {
        open(StubHost.server().getBaseUrl() + "/web/first");
        View error = page.findViewById(R.id.wv_error_net);
        String second = StubHost.server().getBaseUrl() + "/web/second";
        client.onPageStarted(webView, second, null);
        // Ten seconds pass without onPageFinished, and the error layer is expected by then. A
        // later finish with no error hides it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(error.isShown());
        client.onPageFinished(webView, second);
        assertFalse(error.isShown());

        client.onPageStarted(webView, second, null);
        // A host-lookup error between start and finish keeps the error layer up after the finish.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "no host", second);
        client.onPageFinished(webView, second);
        assertTrue(error.isShown());
    }

    @Test
    public void bridgeMethodsAnswerThePage() throws Exception {
        open(StubHost.server().getBaseUrl() + "/web/first");

        // The fragment after '#' is the call id, which comes back as responseId.
        JSONObject env = call("vkappbridge://app/env#1");
        assertEquals("1", env.getString("responseId"));
        assertEquals(200, env.getJSONObject("responseData").getInt("code"));
        JSONObject data = env.getJSONObject("responseData").getJSONObject("data");
        assertEquals("com.cyvonex.song", data.getString("aid"));
        assertEquals("1.0.0", data.getString("vn"));
        assertEquals("0", data.getString("net"));

        data = call("vkappbridge://app/available#2").getJSONObject("responseData").getJSONObject("data");
        // Each namespace lists its methods in a fixed order, which the string comparison checks.
        assertEquals("[\"env\",\"available\"]", data.getJSONArray("app").toString());
        assertEquals("[\"show\"]", data.getJSONArray("toast").toString());
        assertEquals("[\"info\"]", data.getJSONArray("share").toString());
        assertEquals("[\"back\"]", data.getJSONArray("history").toString());

        // The query parameters give the toast's text; this call's reply is not read.
        send("vkappbridge://toast/show?text=hello&duration=2000#3");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        View share = page.findViewById(R.id.btn_share);
        // The share button stays hidden until the page sends share info.
        assertEquals(View.GONE, share.getVisibility());
        String link = StubHost.server().getBaseUrl() + "/share";
        // Thumbnail and link are URL-encoded so that their own ':' and '/' stay inside their
        // parameter values.
        send("vkappbridge://share/info?title=T&description=D&thumbnail="
                + Uri.encode(StubHost.server().getBaseUrl() + "/media/cover/1.png") + "&link=" + Uri.encode(link) + "#4");
        assertEquals(View.VISIBLE, share.getVisibility());
        ShareTest.installWechat();
        share.performClick();
        Device.settle();
        // The link from the bridge call must reach WeChat's webpage object unchanged.
        SendMessageToWX.Req req = ShareTest.wechatReceives(ShadowDialog.getLatestDialog(), R.id.share_to_friends);
        assertEquals("T", req.message.title);
        assertEquals("D", req.message.description);
        assertEquals(link, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    }

    @Test
    public void unknownMethodIs404AndPageOfUnlistedHostIs403() throws Exception {
        open(StubHost.server().getBaseUrl() + "/web/first");
        // An unknown namespace and method get code 404 in the reply.
        assertEquals(404, call("vkappbridge://no/such#5").getJSONObject("responseData").getInt("code"));

        // This is the same server and port reached through the host name localhost instead of the
        // base URL's 127.0.0.1. The refusal shows that the check compares host names.
        String other = "http://localhost:" + StubHost.server().getPort() + "/web/other";
        assertFalse(client.shouldOverrideUrlLoading(webView, other));
        show(other, "other");
        JSONObject reply = call("vkappbridge://app/env#6");
        assertEquals(403, reply.getJSONObject("responseData").getInt("code"));
        assertFalse(reply.getJSONObject("responseData").has("data"));
    }
}
