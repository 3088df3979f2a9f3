package me.lanvitia.lib.network.interceptor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the common query parameters to each request. It runs as a network interceptor, so it
 * changes only the query: host and port stay.
 */
public class CommonParamsInterceptor implements Interceptor {

    private volatile Map<String, String> params = new HashMap<>();

    public void setParams(Map<String, String> params) {
        this.params = params == null ? new HashMap<String, String>() : params;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        HttpUrl.Builder url = chain.request().url().newBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            url.setQueryParameter(param.getKey(), param.getValue());
        }
        return chain.proceed(chain.request().newBuilder().url(url.build()).build());
    }
}
