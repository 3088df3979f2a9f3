/*
 * Checks ReflectUtil.invokeProvider with a hand-built provider postcard. The "action" query
 * parameter picks the method to call, and method parameters are filled from query values by their
 * @Parameter names. Without an action, the provider instance itself is returned.
 */
package com.alibaba.android.arouter.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.net.Uri;

import com.alibaba.android.arouter.facade.Postcard;
import com.alibaba.android.arouter.facade.annotation.Parameter;
import com.alibaba.android.arouter.facade.enums.RouteType;
import com.alibaba.android.arouter.facade.template.IProvider;
import com.cyvonex.song.testing.SongTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.internal.DoNotInstrument;

@RunWith(SongTestRunner.class)
public class ReflectUtilTest {

    /** Not instrumented: Robolectric would move the @Parameter annotations off greet. */
    @DoNotInstrument
    public static class Greeter implements IProvider {
        /**
         * The parameter names deliberately differ in order from the query string, so a match by
         * position would produce a different result.
         */
        public String greet(@Parameter(name = "name") String name, @Parameter(name = "age") String age) {
            return name + " " + age;
        }

        @Override
        public void init(Context context) {
        }
    }

    /** The postcard ARouter completes for a provider route (test code has no generated routes). */
    private static Postcard provider(String uri, IProvider provider) {
        // The group "test" matches the first segment of the path, as a routed postcard would have.
        Postcard postcard = new Postcard("/test/greeter", "test", Uri.parse(uri), null);
        postcard.setProvider(provider);
        postcard.setType(RouteType.PROVIDER);
        return postcard;
    }

    @Test
    public void actionPicksTheMethodAndParametersAreMatchedByName() {
        Greeter greeter = new Greeter();
        // The query lists age, action, name, while the method takes name, age. "Tom 5" comes back
        // only if values are matched by name.
        assertEquals("Tom 5", ReflectUtil.invokeProvider(provider("vksong://test/greeter?age=5&action=greet&name=Tom", greeter)));
        // With no action parameter, no method is invoked and the same provider object is returned.
        assertSame(greeter, ReflectUtil.invokeProvider(provider("vksong://test/greeter?name=Tom", greeter)));
    }
}
