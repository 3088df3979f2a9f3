package com.cyvonex.song.testing;

import android.os.Environment;
import android.provider.Settings;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The device's settings that are there before the app starts: a device has an ANDROID_ID and
 * mounted external storage.
 */
public class DevicePlugin implements TestEnvironmentLifecyclePlugin {

    @Override
    public void onSetupApplicationState() {
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5c0e1f2a3b4d6e7f");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }
}
