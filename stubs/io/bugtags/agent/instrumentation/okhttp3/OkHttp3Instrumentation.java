/*
 * Stand-in for the Bugtags agent's OkHttp instrumentation: it builds the request unchanged.
 */
package io.bugtags.agent.instrumentation.okhttp3;

import okhttp3.Request;

public class OkHttp3Instrumentation {

    public static Request build(Request.Builder builder) {
        return builder.build();
    }
}
