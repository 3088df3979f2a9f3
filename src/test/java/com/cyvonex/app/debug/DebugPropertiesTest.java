/*
 * Checks that DebugProperties.load reads cyvonex.config from the root of external storage. A
 * missing file gives null, and a present file gives its properties. With storage unmounted, load
 * returns null whichever value the boolean argument has.
 */
package com.cyvonex.app.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Environment;

import com.cyvonex.song.testing.SongTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(SongTestRunner.class)
public class DebugPropertiesTest {

    @Test
    public void readsTheConfigFileAtTheRootOfExternalStorage() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "cyvonex.config");
        // The file is deleted first so a file left by an earlier run cannot break the first null
        // check.
        file.delete();
        assertNull(DebugProperties.load(context, false));

        FileOutputStream out = new FileOutputStream(file);
        // In properties format the key ends at the first "=", so the colons later in the URL stay
        // part of the value.
        out.write("api=http://127.0.0.1:1\n".getBytes("UTF-8"));
        out.close();
        assertEquals("http://127.0.0.1:1", DebugProperties.load(context, false).getProperty("api"));

        // unmounted storage: no file in either mode, and no bundled one to fall back on
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertNull(DebugProperties.load(context, false));
        assertNull(DebugProperties.load(context, true));
    }
}
