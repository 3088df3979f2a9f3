package com.cyvonex.song;

import android.app.Activity;

import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * The start command (see README): boots the app under Robolectric against the stub server as
 * Android would, delivers the scene's launching route, runs the main looper, then prints what is
 * on screen and writes target/start-screenshot.png.
 */
@RunWith(SongTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Device.registerMedia();
        AppActivity home = (AppActivity) Device.launch();
        home.routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":{\"route\":\"vksong://app/launching\"}}");
        Device.settle();
        Device.advance(1000);

        Activity top = Device.top();
        File screenshot = new File("target/start-screenshot.png");
        Device.screenshot(top, screenshot);
        System.out.println("On screen: " + top.getClass().getName());
        for (String text : Device.texts(top.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }
}
