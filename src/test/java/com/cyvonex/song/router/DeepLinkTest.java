package com.cyvonex.song.router;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.cyvonex.android.router.Router;
import com.cyvonex.song.home.activity.HomeActivity;
import com.cyvonex.song.play.PlayerActivity;
import com.cyvonex.song.splash.GuideActivity;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * vksong:// links from outside the app, through SchemeDispatchActivity and the router's
 * interceptors.
 */
@RunWith(SongTestRunner.class)
public class DeepLinkTest {

    /**
     * Another app (a browser) opens the link: the device resolves it to the app's activity.
     */
    private static void follow(String link) {
        // NEW_TASK is needed because the intent is started from the application context, not from
        // an activity.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Fixing the component to the resolved activity mirrors the device's choice, so the link
        // enters through the app's declared handler.
        intent.setComponent(intent.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
        RuntimeEnvironment.getApplication().startActivity(intent);
        Device.settle();
    }

    private static String song3() {
        // The audio url is itself a query value, so Uri.encode escapes its ":" and "/"; the
        // title's %20 spaces come back decoded, which is the text assertPlaying matches.
        return "vksong://play/remote?id=3&title=Mary%20Had%20a%20Little%20Lamb&audio_id=a3&audio_audioUrl="
                + Uri.encode(StubHost.server().getBaseUrl() + "/media/audio/3.mp3");
    }

    private static void assertPlaying(PlayerActivity player) {
        assertTrue(Device.texts(player.getWindow().getDecorView()).contains("Mary Had a Little Lamb"));
    }

    @Test
    public void songLinkOpensThePlayerOverHome() throws Exception {
        Device.registerMedia();
        Device.launch();
        follow(song3());
        assertPlaying(Device.top(PlayerActivity.class));
    }

    @Test
    public void songLinkWithoutHomeOpensHomeThenThePlayer() throws Exception {
        Device.registerMedia();
        Device.network(ConnectivityManager.TYPE_WIFI);
        follow(song3());
        AppActivity home = Device.top(HomeActivity.class);
        // the link waits for the splash, which the scene asks for when it starts
        Device.advance(1000);
        // A second later the player is still absent: home stays on top until the launching route
        // arrives.
        assertTrue(Device.top() instanceof HomeActivity);
        home.routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":{\"route\":\"vksong://app/launching\"}}");
        Device.advance(1000);
        assertPlaying(Device.top(PlayerActivity.class));
    }

    @Test
    public void externalLinkWithoutTheNewTaskRightIsRefused() throws Exception {
        Device.launch();
        // From outside, a link carrying this parameter leaves home on top, while the same page
        // without it opens.
        follow("vksong://app/guide?__router__external_access=true");
        assertTrue(Device.top() instanceof HomeActivity);
        follow("vksong://app/guide");
        Device.top(GuideActivity.class);
        Device.back();
        // with the new task flag it passes
        Router.getInstance().build("vksong://app/guide?__router__external_access=true")
                .withFlags(Intent.FLAG_ACTIVITY_NEW_TASK).navigation();
        Device.top(GuideActivity.class);
    }
}
