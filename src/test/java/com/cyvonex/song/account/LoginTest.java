/*
 * Robolectric tests of login and the first-profile form, run on the launched scene against the
 * stub server. The static helpers read, set and click views by id, and click settles the device
 * afterwards. login routes to the user centre and completes the SMS-code login, and pickAge drags
 * the age wheel. The tests seed stub users, then check toast text, button states, the activity on
 * top and what the server stored.
 */
package com.cyvonex.song.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.home.HomeTest;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.cyvonex.song.user.activity.UserInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

@RunWith(SongTestRunner.class)
public class LoginTest {

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Sets the text directly rather than through key events. Text watchers and input filters such
     * as length limits still run.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        // Settling after the click lets work posted by the click finish before the caller's next
        // step.
        activity.findViewById(id).performClick();
        Device.settle();
    }

    /**
     * Opens the user centre from the scene, logging in on the login screen with the SMS code.
     */
    public static void login(Activity home, String phone) {
        HomeTest.route(home, "\"route\":\"vksong://user/center\"");
        type(home, R.id.et_phone, phone);
        click(home, R.id.tv_get_sms_code);
        // The app fills in the code only after the stub server replies, so the test waits rather
        // than checking at once.
        Device.until("the code filled in", () -> text(home, R.id.et_sms_code).length() == 6);
        click(home, R.id.tv_login);
    }

    /**
     * Drags the age wheel of the picker by rows and confirms.
     */
    public static void pickAge(Activity activity, int pickerId, int rows) {
        View picker = activity.findViewById(pickerId);
        View wheel = picker.findViewById(R.id.layout_age);
        // A negative y is an upward drag. Each row is a fifth of the wheel's height, so the drag
        // covers rows items. Math.max keeps a zero-height wheel from giving a zero drag.
        float y = -rows * Math.max(1, wheel.getHeight()) / 5f;
        long now = SystemClock.uptimeMillis();
        // Down at y 0, then move and up at y: a single move carries the whole drag, and the
        // release commits it.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 0, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, y, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
        picker.findViewById(R.id.btn_complete).performClick();
        Device.settle();
    }

    /**
     * A form's keyboard listener leaves with its view: a layout pass of the window no longer
     * reaches it (it would put the form's lift back to 0).
     */
    private static void assertKeyboardListenerGone(Activity home, View form) {
        // If the listener were still registered, the global layout dispatch would reset this
        // translation to 0.
        form.setTranslationY(5);
        home.getWindow().getDecorView().getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(5, form.getTranslationY(), 0);
    }

    @Test
    public void loginChecksThePhoneCountsDownFillsTheCodeAndAsksForConsent() throws Exception {
        StubHost.server().addUser("13800138000", "Bo", 4);
        Activity home = Device.launch();
        HomeTest.route(home, "\"route\":\"vksong://user/center\"");
        TextView getCode = home.findViewById(R.id.tv_get_sms_code);

        // "138-0013" is rejected locally as a bad phone number before any code is requested.
        type(home, R.id.et_phone, "138-0013");
        click(home, R.id.tv_get_sms_code);
        assertEquals("请输入正确的手机号", text(home, R.id.tv_toast_msg));

        type(home, R.id.et_phone, "13800138000");
        click(home, R.id.tv_get_sms_code);
        Device.until("the code filled in", () -> text(home, R.id.et_sms_code).matches("\\d{6}"));
        // One second after the code arrives the countdown shows 60 s. Another 59.25 s later the
        // button is back to its normal text and enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("60秒后重新获取", getCode.getText().toString());
        assertFalse(getCode.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(59250));
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isEnabled());

        // This tap leaves consent off, so login is refused. Tapping the text on the next line
        // turns consent back on.
        click(home, R.id.iv_confirm_contract);
        click(home, R.id.tv_login);
        assertEquals("请先阅读并同意用户协议", text(home, R.id.tv_toast_msg));
        click(home, R.id.tv_confirm_contract);

        click(home, R.id.tv_user_contract);
        assertTrue(text(home, R.id.tv_user_contract_content).startsWith("欢迎使用本应用"));
        click(home, R.id.iv_back);
        // the form made again after the contract: both its listeners would reach it
        View form = home.findViewById(R.id.sv_login);
        click(home, R.id.tv_login);
        Device.top(UserInfoActivity.class);
        // one login opens one user centre
        Device.back();
        assertEquals(home, Device.top());
        assertKeyboardListenerGone(home, form);
    }

    @Test
    public void loginShowsTheWrongCodeAndNoNetworkMessages() throws Exception {
        Activity home = Device.launch();
        HomeTest.route(home, "\"route\":\"vksong://user/center\"");
        type(home, R.id.et_phone, "13800138000");
        type(home, R.id.et_sms_code, "000000");

        click(home, R.id.tv_login);
        Device.until("the wrong code message", () -> text(home, R.id.tv_toast_msg).equals("手机号或验证码错误"));

        StubServer server = StubHost.server();
        int port = server.getPort();
        // With the server stopped the request fails, which the app reports as the no-network
        // message. The saved port lets the server restart at the same address afterwards.
        server.stop();
        click(home, R.id.tv_login);
        Device.until("the no network message", () -> text(home, R.id.tv_toast_msg).equals("网络不给力，请检查网络后再试"));
        server.start(port);
    }

    @Test
    public void firstLoginFillsInNameAndAgeThenOpensTheUserCentre() throws Exception {
        Activity home = Device.launch();
        login(home, "13800138000");
        Device.until("the profile form", () -> HomeTest.texts(home).contains("填写宝宝信息"));

        // The limit depends on the characters: 16 Chinese characters keep 15, while 31 Latin
        // letters keep 30.
        type(home, R.id.et_name, "一二三四五六七八九十一二三四五六");
        assertEquals(15, text(home, R.id.et_name).length());
        type(home, R.id.et_name, "abcdefghijklmnopqrstuvwxyzabcde");
        assertEquals(30, text(home, R.id.et_name).length());
        type(home, R.id.et_name, "Anna");
        // A name alone is not enough; enter becomes enabled only once an age is picked too.
        assertFalse(home.findViewById(R.id.tv_enter).isEnabled());
        click(home, R.id.rl_select_age);
        pickAge(home, R.id.view_select_age, 4);
        assertEquals("5岁", text(home, R.id.tv_age_hint));
        assertTrue(home.findViewById(R.id.tv_enter).isEnabled());

        click(home, R.id.tv_enter);
        Device.top(UserInfoActivity.class);
        StubServer.User user = StubHost.server().getUser("13800138000");
        assertEquals("Anna", user.name);
        assertEquals(Integer.valueOf(5), user.age);
    }

    @Test
    public void skipOpensTheUserCentreLogoutClosesItAndAnAgedUserGoesStraightThere() throws Exception {
        // This user already has a name and age, so logging in as them later skips the profile
        // form.
        StubHost.server().addUser("13900139000", "Bo", 4);
        Activity home = Device.launch();
        login(home, "13800138000");
        Device.until("the profile form", () -> HomeTest.texts(home).contains("填写宝宝信息"));
        // The form is captured before skipping so its keyboard listener can be checked after it is
        // gone.
        View form = home.findViewById(R.id.sv_edit_user_info);
        click(home, R.id.iv_skip);
        assertKeyboardListenerGone(home, form);

        UserInfoActivity centre = Device.top(UserInfoActivity.class);
        click(centre, R.id.tv_setting);
        click(centre, R.id.btn_lougot);
        assertEquals("确定要退出登录吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_msg)).getText().toString());
        HomeTest.clickDialog(R.id.tv_dialog_confirm);
        assertEquals(home, Device.top());
        // Logging out leaves an empty token rather than no token.
        assertEquals("", AccountManager.getInstance(home).getToken());

        login(home, "13900139000");
        UserInfoActivity aged = Device.top(UserInfoActivity.class);
        // The profile fields fill in from the server asynchronously, so the test waits for the
        // name before checking the age.
        Device.until("the profile", () -> text(aged, R.id.edt_user_name).equals("Bo"));
        assertEquals("4岁", text(aged, R.id.tv_age));
    }
}
