/*
 * Checks two Router services. A replace-map entry rewrites a URI before the postcard is built.
 * Navigation to an unregistered URI reaches the degrade strategy with the original URI, including
 * its query.
 */
package com.cyvonex.android.router;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import com.alibaba.android.arouter.facade.Postcard;
import com.cyvonex.song.testing.SongTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(SongTestRunner.class)
public class RouterServicesTest {

    @Test
    public void replaceAndDegradeServicesAreReachedThroughARouter() throws Exception {
        HashMap<String, String> replace = new HashMap<>();
        replace.put("vksong://app/old", "vksong://app/new");
        Router.getInstance().setReplaceServiceMap(replace);

        Postcard replaced = Router.getInstance().build("vksong://app/old");
        // The path comes from the replacement URI, which shows the rewrite happened before
        // routing.
        assertEquals("/app/new", replaced.getPath());

        final AtomicReference<Uri> lost = new AtomicReference<>();
        Router.getInstance().setDegradeService(new IDegradeStrategy() {
            @Override
            public void resolveDegrade(Uri uri) {
                lost.set(uri);
            }
        });
        Router.getInstance().build("vksong://nowhere/page?k=v").navigation();
        // The degrade callback arrives later, so the test polls up to 50 times at 20 ms, about one
        // second, idling the main looper each pass to run posted work.
        for (int i = 0; i < 50 && lost.get() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("vksong://nowhere/page?k=v", lost.get().toString());
    }
}
