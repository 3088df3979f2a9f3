/*
 * Robolectric tests that launch the home scene and drive it with the same JSON route messages it
 * receives. They check what follows: launch analytics, the splash, guide and ad screens, update
 * prompts, the exit dialog and stat tracking. Each test configures the StubHost server (ad, latest
 * version, remind count) before Device.launch, so the start-up requests see those settings.
 * Results are read from the analytics log tag, the window's texts, the latest toast or dialog and
 * the top activity. Every helper that acts ends with Device.settle, so posted work has run before
 * the next assertion.
 */
package com.cyvonex.song.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.constant.OtherConstant;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.splash.AdActivity;
import com.cyvonex.song.splash.GuideActivity;
import com.cyvonex.song.splash.SplashActivity;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.cyvonex.song.utils.SplashAdManager;
import com.cyvonex.song.utils.StringUtils;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

@RunWith(SongTestRunner.class)
public class HomeTest {

    public static void route(Activity home, String params) {
        ((AppActivity) home).routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":{" + params + "}}");
        Device.settle();
    }

    /**
     * Returns every message logged under the SensorsDataAPI tag, in log order. Tests either join
     * them into one string to search, or take the last entries as the most recent events.
     */
    public static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SensorsDataAPI")) {
            events.add(item.msg);
        }
        return events;
    }

    /**
     * Collects the texts of the whole window tree, so a prompt added to the page, such as "Version
     * 1.1.0", is seen wherever it sits.
     */
    public static List<String> texts(Activity activity) {
        return Device.texts(activity.getWindow().getDecorView());
    }

    /**
     * The text of the app's latest toast (ToastUtil's own view), or "".
     */
    public static String toast() {
        // With no toast yet this returns "" instead of throwing, so a wrong expectation fails as a
        // plain mismatch.
        return ShadowToast.getLatestToast() == null ? ""
                : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    /**
     * Acts on the most recently created dialog, so it must follow the step that opened that
     * dialog.
     */
    public static void clickDialog(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        Device.settle();
    }

    /**
     * Goes through SplashActivity's 800 ms wait after the scene's launching route.
     */
    static void launching(Activity home) {
        // Used after the splash has been opened once. After the 800 ms the splash has moved on to
        // the guide, the ad or back to home, depending on stored state.
        route(home, "\"route\":\"vksong://app/launching\"");
        Device.advance(800);
    }

    @Test
    public void appStartTracksLaunchesSendsHeadersFetchesConfigsAndStoresTheSplashAd() throws Exception {
        Activity home = Device.launch();
        // Polls because the ad fetch finishes some time after launch. Until it does, the splash
        // has no ad to show.
        Device.until("the splash ad stored", () -> new SplashAdManager(home).canShowSplashAd());

        String launches = String.join("\n", events());
        // Both the first-launch event and the regular launch event, with login false, must appear
        // on a fresh start.
        assertTrue(launches, launches.contains("\"launch_id\":\"app_song_launch_first\""));
        assertTrue(launches, launches.contains("\"launch_id\":\"app_song_launch\",\"app_song_launch_login\":false"));
        String env = StubHost.server().getRequestHeader("/api/app/ad/v1/launch", "X-App-Common");
        // The common header is a query-string style value beginning with uid and carrying
        // vn=1.0.0. The update tests compare their server versions against that 1.0.0.
        assertTrue(env, env.startsWith("uid=") && env.contains("&vn=1.0.0&"));
        // Splitting with limit -1 keeps empty trailing pieces, so the count of pieces minus one is
        // the number of occurrences. For example, "a router_config.json b" splits into 2 pieces,
        // which gives 1.
        assertEquals(1, launches.split("router_config.json", -1).length - 1);
        assertEquals(StubHost.server().getBaseUrl() + "/web/ad", new SplashAdManager(home).getSplashAdLinkUrl());
    }

    @Test
    public void splashShowsTheGuideOnFirstLaunchThenTheStoredAdWithCountdownSkipAndLink() throws Exception {
        // The ad expires a minute from now and links to the guide route. The last step relies on
        // that link to open GuideActivity.
        StubHost.server().setAd("/media/ad.png", System.currentTimeMillis() + 60000, "vksong://app/guide");
        Activity home = Device.launch();
        Device.until("the splash ad stored", () -> new SplashAdManager(home).canShowSplashAd());

        // No guide version is stored yet, so the first launching route shows the guide. Pressing
        // start stores GUIDE_VERSION and returns to home.
        launching(home);
        Device.top(GuideActivity.class).findViewById(R.id.btn_guide_start).performClick();
        Device.settle();
        assertEquals(OtherConstant.GUIDE_VERSION, SettingPreferences.getVersion(home));
        assertEquals(home, Device.top());

        launching(home);
        // The LinkedHashSet records each distinct skip label once, in first-seen order, however
        // many times the poll runs. The read after the loop catches the final 0s label.
        Set<String> countdown = new LinkedHashSet<>();
        TextView skip = Device.top(AdActivity.class).findViewById(R.id.tv_skip);
        ImageView ad = Device.top(AdActivity.class).findViewById(R.id.iv_ad);
        Device.until("the ad image", () -> ad.getDrawable() != null);
        Device.until("the ad closing", () -> {
            countdown.add(skip.getText().toString());
            return Device.top() == home;
        });
        countdown.add(skip.getText().toString());
        assertEquals("[跳过(3s), 跳过(2s), 跳过(1s), 跳过(0s)]", countdown.toString());

        launching(home);
        Device.top(AdActivity.class).findViewById(R.id.tv_skip).performClick();
        Device.settle();
        assertEquals(home, Device.top());

        // Tapping the ad follows its link to the guide. Starting the guide then leads back to
        // home.
        launching(home);
        Device.top(AdActivity.class).findViewById(R.id.iv_ad).performClick();
        Device.top(GuideActivity.class).findViewById(R.id.btn_guide_start).performClick();
        Device.settle();
        assertEquals(home, Device.top());
    }

    @Test
    public void splashClosesWhenNothingIsParkedAndNoAdIsStored() throws Exception {
        // With no ad and the guide version already stored, neither the guide nor an ad applies to
        // this launch.
        StubHost.server().setAd(null, 0, null);
        SettingPreferences.setVersion(RuntimeEnvironment.getApplication(), OtherConstant.GUIDE_VERSION);
        Activity home = Device.launch();
        route(home, "\"route\":\"vksong://app/launching\"");
        Device.top(SplashActivity.class);
        Device.advance(800);
        assertEquals(home, Device.top());
    }

    @Test
    public void optionalUpdateIsOfferedRemindNumTimesWithCancelAndUpdate() throws Exception {
        StubHost.server().setLatestVersion("1.1.0");
        StubHost.server().setRemindNum(2);
        Activity home = Device.launch();
        // Makes starting an activity that no installed app resolves throw, so the update button's
        // app store intent fails and the app shows its toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        route(home, "\"route\":\"vksong://app/update\"");
        assertTrue(texts(home).contains("Version 1.1.0"));
        home.findViewById(R.id.btn_cancel).performClick();
        Device.settle();
        assertFalse(texts(home).contains("Version 1.1.0"));

        // This is the second offer of the remind count of 2. Update with no app store toasts and
        // also removes the prompt.
        route(home, "\"route\":\"vksong://app/update\"");
        home.findViewById(R.id.btn_uptate).performClick();
        Device.settle();
        // no app store on this device
        assertEquals("您没有安装应用市场", toast());
        assertFalse(texts(home).contains("Version 1.1.0"));

        // The remind count of 2 is used up, so a third check offers nothing.
        route(home, "\"route\":\"vksong://app/update\"");
        assertFalse(texts(home).contains("Version 1.1.0"));

        // up to date resets the count
        StubHost.server().setLatestVersion("1.0.0");
        route(home, "\"route\":\"vksong://app/update\"");
        StubHost.server().setLatestVersion("1.1.0");
        route(home, "\"route\":\"vksong://app/update\"");
        assertTrue(texts(home).contains("Version 1.1.0"));
    }

    @Test
    public void forcedUpdateBlocksBackAndCancelQuits() throws Exception {
        StubHost.server().setLatestVersion("2.0.0");
        StubHost.server().setForceUpdate(true);
        Activity home = Device.launch();

        route(home, "\"route\":\"vksong://app/update\"");
        // Back does not dismiss the forced prompt, and no exit dialog appears: the latest dialog
        // is either absent or hidden.
        Device.back();
        assertTrue(texts(home).contains("Version 2.0.0"));
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());

        // Under a forced update, cancel finishes the home activity rather than closing the prompt.
        home.findViewById(R.id.btn_cancel).performClick();
        Device.settle();
        assertTrue(home.isFinishing());
    }

    @Test
    public void backWithNoFragmentAsksBeforeExiting() throws Exception {
        Activity home = Device.launch();

        Device.back();
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出吗？", ((TextView) prompt.findViewById(R.id.tv_dialog_msg)).getText().toString());
        clickDialog(R.id.tv_dialog_cancel);
        assertFalse(prompt.isShowing());
        assertFalse(home.isFinishing());

        // The same back press, confirmed this time, finishes home.
        Device.back();
        clickDialog(R.id.tv_dialog_confirm);
        assertTrue(home.isFinishing());
    }

    @Test
    public void sceneStatRoutesAreTracked() throws Exception {
        Activity home = Device.launch();

        route(home, "\"route\":\"vksong://stat/click\",\"eventID\":\"home_click_song\"");
        route(home, "\"route\":\"vksong://stat/trigger\",\"eventID\":\"home_show_song\"");
        // Each stat route adds one event. The click route logs "track app_click" and the trigger
        // route logs "track app_trigger", each with its eventID, so they are the last two entries.
        List<String> events = events();
        assertTrue(events.get(events.size() - 2), events.get(events.size() - 2).startsWith("track app_click")
                && events.get(events.size() - 2).contains("home_click_song"));
        assertTrue(events.get(events.size() - 1), events.get(events.size() - 1).startsWith("track app_trigger")
                && events.get(events.size() - 1).contains("home_show_song"));
    }

    @Test
    public void versionsCompareByNumericParts() {
        // Parts compare as numbers, not text, so 10 beats 9. A missing part counts as equal to 0,
        // so "1.1" equals "1.1.0". The first differing part decides, as in 1.9 against 2.0.0.
        assertEquals(-1, StringUtils.compareVersion("1.0.0", "1.0.1"));
        assertEquals(1, StringUtils.compareVersion("1.10.0", "1.9.9"));
        assertEquals(0, StringUtils.compareVersion("1.1", "1.1.0"));
        assertEquals(-1, StringUtils.compareVersion("1.9", "2.0.0"));
    }
}
