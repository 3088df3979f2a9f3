/*
 * Robolectric tests of how the app recovers when a request comes back with an expired token. The
 * stub server expires tokens: with false the refresh succeeds, and with true it fails. Between
 * them the tests cover one refresh for two saves made back to back, a refresh lost on the network,
 * a refresh asked for by a web page, and a failed refresh that ends in one prompt and a logout.
 * The tests check the outcome through toasts, the stored token, the user's name on the stub
 * server, and the expired prompts still on screen.
 */
package com.cyvonex.song.renet;

import static com.cyvonex.song.account.LoginTest.click;
import static com.cyvonex.song.account.LoginTest.text;
import static com.cyvonex.song.account.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.account.LoginTest;
import com.cyvonex.song.home.HomeTest;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.cyvonex.song.user.activity.UserInfoActivity;
import com.cyvonex.song.webview.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(SongTestRunner.class)
public class TokenRefreshTest {

    /**
     * The refresh path, used to drop requests to it and to check whether one arrived.
     */
    private static final String REFRESH = "/api/app/account/v1/refresh_token";

    /** Bo logs in from home, which opens the user centre. */
    static UserInfoActivity logInToUserCentre(Activity home) {
        // The user is added to the stub server before login, so the phone number is known there.
        StubHost.server().addUser("13900139000", "Bo", 4);
        LoginTest.login(home, "13900139000");
        return openUserCentre();
    }

    static UserInfoActivity openUserCentre() {
        UserInfoActivity centre = Device.top(UserInfoActivity.class);
        // Waits for the name field to show "Bo", which means the profile has loaded.
        Device.until("the profile", () -> text(centre, R.id.edt_user_name).equals("Bo"));
        return centre;
    }

    static List<Dialog> prompts() {
        List<Dialog> prompts = new ArrayList<>();
        // Collects every shown dialog that is still showing and carries the expired-login message.
        // A second prompt would be counted, so the tests can assert there is exactly one or none.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && "登录已过期，请重新登录".equals(
                    ((TextView) dialog.findViewById(R.id.tv_dialog_msg)).getText().toString())) {
                prompts.add(dialog);
            }
        }
        return prompts;
    }

    @Test
    public void a401RefreshesTheTokenOnceForConcurrentCallsAndRetriesThem() throws Exception {
        Activity home = Device.launch();
        UserInfoActivity centre = logInToUserCentre(home);
        // The token before the expiry, compared later to prove that a refresh replaced it.
        String token = AccountManager.getInstance(home).getToken();

        StubHost.server().expireTokens(false);
        type(centre, R.id.edt_user_name, "Bobby");
        // Two saves go out back to back under the expired token. Both must end in one refresh and
        // a successful save.
        centre.findViewById(R.id.btn_save).performClick();
        centre.findViewById(R.id.btn_save).performClick();
        Device.until("saved", () -> "保存成功".equals(HomeTest.toast()));
        Device.settle();
        assertEquals("Bobby", StubHost.server().getUser("13900139000").name);
        assertNotEquals(token, AccountManager.getInstance(home).getToken());
        // a second refresh would have spent the used refresh token and failed
        assertEquals(0, prompts().size());
    }

    @Test
    public void aRefreshLostOnTheNetworkFailsThatCallAndTheNextCallRefreshesAgain() throws Exception {
        Activity home = Device.launch();
        UserInfoActivity centre = logInToUserCentre(home);

        StubHost.server().expireTokens(false);
        // Only the first refresh is dropped. That save fails with the network toast, and the next
        // save refreshes again and succeeds.
        StubHost.server().dropNext(REFRESH, 1);
        click(centre, R.id.btn_save);
        Device.until("the network message", () -> "网络不给力，请检查网络后再试".equals(HomeTest.toast()));
        click(centre, R.id.btn_save);
        Device.until("saved", () -> "保存成功".equals(HomeTest.toast()));
        assertEquals(0, prompts().size());
    }

    @Test
    public void aPageAskingForARefreshLostOnTheNetworkKeepsTheSession() throws Exception {
        StubServer server = StubHost.server();
        Activity home = Device.launch();
        UserInfoActivity centre = logInToUserCentre(home);

        server.dropNext(REFRESH, 1);
        // the about page, a web page by the router config
        click(centre, R.id.tv_setting);
        click(centre, R.id.layout_about);
        WebView web = Device.top(WebViewActivity.class).findViewById(R.id.base_webview_content);
        // the page's word for a bad token
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "vkschool://login");
        Device.until("the refresh asked", () -> server.getRequestHeader(REFRESH, "X-App-Common") != null);
        Device.back();
        assertEquals(centre, Device.top());
        click(centre, R.id.tv_info);
        // Back in the user centre, a later save under an expired token still refreshes and saves,
        // with no prompt, so the session was kept.
        server.expireTokens(false);
        click(centre, R.id.btn_save);
        Device.until("saved", () -> "保存成功".equals(HomeTest.toast()));
        assertEquals(0, prompts().size());
    }

    @Test
    public void aFailedRefreshPromptsOnceThenLogsOutToLoginAndANewLoginRefreshesAgain() throws Exception {
        Activity home = Device.launch();
        UserInfoActivity centre = logInToUserCentre(home);

        StubHost.server().expireTokens(true);
        centre.findViewById(R.id.btn_save).performClick();
        // Two saves against a failing refresh end in only one prompt.
        centre.findViewById(R.id.btn_save).performClick();
        Device.until("the expired prompt", () -> prompts().size() > 0);
        Device.settle();
        assertEquals(1, prompts().size());
        prompts().get(0).findViewById(R.id.tv_dialog_neutral).performClick();
        Device.settle();
        assertEquals(home, Device.top());
        // The prompt's neutral button clears the token to empty and returns home, where the phone
        // login form shows.
        assertEquals("", AccountManager.getInstance(home).getToken());
        assertTrue(HomeTest.texts(home).contains("手机号登录"));

        type(home, R.id.et_phone, "13900139000");
        click(home, R.id.tv_get_sms_code);
        Device.until("the code filled in", () -> text(home, R.id.et_sms_code).length() == 6);
        click(home, R.id.tv_login);
        centre = openUserCentre();
        // After a fresh login by SMS code, an expiry refreshes again and the save succeeds with no
        // prompt.
        StubHost.server().expireTokens(false);
        click(centre, R.id.btn_save);
        Device.until("saved", () -> "保存成功".equals(HomeTest.toast()));
        assertEquals(0, prompts().size());
    }

    @Test
    public void aForcedLogoutFromTheFirstLoginFormOpensLogin() throws Exception {
        Activity home = Device.launch();
        LoginTest.login(home, "13800138000");
        Device.until("the profile form", () -> HomeTest.texts(home).contains("填写宝宝信息"));
        type(home, R.id.et_name, "Anna");
        click(home, R.id.rl_select_age);
        LoginTest.pickAge(home, R.id.view_select_age, 4);

        // The expiry is set while the first-login profile form is filled, so entering that form
        // hits the failing refresh. The prompt then leads to the phone login form.
        StubHost.server().expireTokens(true);
        click(home, R.id.tv_enter);
        Device.until("the expired prompt", () -> prompts().size() > 0);
        prompts().get(0).findViewById(R.id.tv_dialog_neutral).performClick();
        Device.settle();
        assertEquals(home, Device.top());
        assertTrue(HomeTest.texts(home).contains("手机号登录"));
    }
}
