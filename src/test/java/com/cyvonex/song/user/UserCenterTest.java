/*
 * Checks the user centre screen that login leaves on top, against the per-test StubServer from
 * StubHost. The first test makes the profile request fail once, then stops the server, and expects
 * the server-error and network-error layouts in turn, each with a retry button that leads on to
 * the loaded profile. The second test saves a new name and age and reads them back from the
 * server's user record. It then follows the about row through a router config whose degrade map
 * sends it to the guide page. Device.until waits for each named condition before the test goes on.
 */
package com.cyvonex.song.user;

import static com.cyvonex.song.account.LoginTest.click;
import static com.cyvonex.song.account.LoginTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.cyvonex.song.R;
import com.cyvonex.song.account.LoginTest;
import com.cyvonex.song.home.HomeTest;
import com.cyvonex.song.splash.GuideActivity;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.cyvonex.song.user.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.StubServer;

@RunWith(SongTestRunner.class)
public class UserCenterTest {

    @Test
    public void userCentreLoadsTheProfileRetryingAfterServerAndNetworkErrors() throws Exception {
        StubServer server = StubHost.server();
        server.addUser("13900139000", "Bo", 4);
        // The first profile request fails once, so the centre is expected to open on the
        // server-error layout rather than the profile.
        server.failNext("/api/app/account/v1/me", 1);
        Activity home = Device.launch();
        LoginTest.login(home, "13900139000");

        UserInfoActivity centre = Device.top(UserInfoActivity.class);
        Device.until("the server error", () -> centre.findViewById(R.id.layout_serverError).isShown());
        assertEquals("Server error", text(centre, R.id.tv_error_message));
        // no profile yet: nothing to save
        assertFalse(centre.findViewById(R.id.btn_save).isClickable());

        // The port is kept so the restarted server listens where the app's host already points.
        // Between stop and start, the retry can only end in the network-error layout.
        int port = server.getPort();
        server.stop();
        centre.findViewById(R.id.layout_serverError).findViewById(R.id.btn_retry).performClick();
        Device.until("the network error", () -> centre.findViewById(R.id.layout_netError).isShown());
        server.start(port);
        centre.findViewById(R.id.layout_netError).findViewById(R.id.btn_retry).performClick();
        Device.until("the profile", () -> centre.findViewById(R.id.ll_content).isShown());
        assertEquals("Bo", text(centre, R.id.edt_user_name));
        // The age of 4 given to addUser is shown with the 岁 suffix.
        assertEquals("4岁", text(centre, R.id.tv_age));
        // a name is cut at a weight of 30
        LoginTest.type(centre, R.id.edt_user_name, "abcdefghijklmnopqrstuvwxyzabcdefghijklmn");
        assertEquals("abcdefghijklmnopqrstuvwxyzabcd", text(centre, R.id.edt_user_name));
    }

    @Test
    public void userCentreSavesNameAndAgeAndTheAboutRowGoesThroughTheRouterConfigsDegrade() throws Exception {
        StubServer server = StubHost.server();
        server.addUser("13900139000", "Bo", 4);
        server.setRouterConfig("{\"version\":\"2\",\"replace_map\":{},\"degrade\":{\"degrade_default\":\"\","
                + "\"degrade_map\":{\"null://null/user/about_us\":\"vksong://app/guide\"}}}");
        Activity home = Device.launch();
        LoginTest.login(home, "13900139000");
        UserInfoActivity centre = Device.top(UserInfoActivity.class);
        Device.until("the profile", () -> text(centre, R.id.edt_user_name).equals("Bo"));

        LoginTest.type(centre, R.id.edt_user_name, "Bobby");
        click(centre, R.id.layout_age);
        // Picking item 2 of the age selector is expected to turn the shown age from 4岁 into 6岁,
        // and saving must send 6.
        LoginTest.pickAge(centre, R.id.mAgeSelected, 2);
        assertEquals("6岁", text(centre, R.id.tv_age));
        click(centre, R.id.btn_save);
        // The success toast is the only sign the save finished, so the server's record is read
        // only after it appears.
        Device.until("saved", () -> "保存成功".equals(HomeTest.toast()));
        assertEquals("Bobby", server.getUser("13900139000").name);
        assertEquals(Integer.valueOf(6), server.getUser("13900139000").age);

        click(centre, R.id.tv_setting);
        click(centre, R.id.layout_about);
        Device.top(GuideActivity.class);
    }
}
