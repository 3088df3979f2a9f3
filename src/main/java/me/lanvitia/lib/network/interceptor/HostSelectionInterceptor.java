package me.lanvitia.lib.network.interceptor;

import io.bugtags.agent.instrumentation.okhttp3.OkHttp3Instrumentation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Host Rewrite, just like HOSTS file in System
 * <p>
 * add new Rule via addRule(originHost,host);
 *
 * @see HostSelectionInterceptor#addRule(String, String)
 */


public class HostSelectionInterceptor implements Interceptor {

    private volatile Map<String, String> switchRules = new HashMap<>();

    /**
     * add new rules
     *
     * @param originHost origin host
     * @param host       new host
     */
    public void addRule(String originHost, String host) {
        // Replacing an existing originHost overwrites its target. Each origin maps to exactly one
        // target. The rules are copied and swapped, so requests on other threads read a map
        // that is never changed under them.
        Map<String, String> rules = new HashMap<>(switchRules);
        rules.put(originHost, host);
        switchRules = rules;

    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        if (!switchRules.isEmpty()) {
            String originHost = request.url().host();
            // Hosts are matched by exact string. Scheme, port, path and query are kept; only the
            // host changes.
            if (switchRules.containsKey(originHost)) {
                String targetHost = switchRules.get(originHost);
                HttpUrl newHttpUrl = request.url().newBuilder().host(targetHost).build();
                Request.Builder rawBuilder = request.newBuilder().url(newHttpUrl);
                // The rewritten request is built through OkHttp3Instrumentation.build rather than
                // rawBuilder.build().
                request = OkHttp3Instrumentation.build(rawBuilder);
            }
        }

        // Requests whose host has no rule pass through unchanged.
        return chain.proceed(request);
    }
}
