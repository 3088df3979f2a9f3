/*
 * Holds one process-wide Retrofit instance and the shared interceptors behind it. init checks its
 * arguments, creates fresh host-selection, header, parameter and tracking interceptors, and marks
 * the client initialized. It then builds an OkHttp client and Retrofit on top of them.
 * buildOkClient, setCommonParams and setCommonHeaders throw until init has run. Later changes to
 * headers, params or host rules reach clients that are already built, because they change the same
 * interceptor objects.
 */
package me.lanvitia.lib.network;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import java.util.Map;

import me.lanvitia.lib.network.adapter.NonRestfulAdapterFactory;
import me.lanvitia.lib.network.adapter.ObserveOnMainCallAdapterFactory;
import me.lanvitia.lib.network.interceptor.CommonHeadersInterceptor;
import me.lanvitia.lib.network.interceptor.CommonParamsInterceptor;
import me.lanvitia.lib.network.interceptor.DataTrackInterceptor;
import me.lanvitia.lib.network.interceptor.HostSelectionInterceptor;

import okhttp3.Authenticator;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import rx.schedulers.Schedulers;

public class NetClient {

    /**
     * Replaced on every init, so callers holding an older reference keep the previous client.
     */
    public static Retrofit Http;

    private static HostSelectionInterceptor hostSelectionInterceptor;
    private static CommonParamsInterceptor commonParamsInterceptor;
    private static CommonHeadersInterceptor commonHeadersInterceptor;
    @SuppressLint("StaticFieldLeak")
    private static DataTrackInterceptor dataTrackInterceptor;
    private static boolean initialized = false;


    /**
     * build Retrofit
     */
    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient okClient) {
        Retrofit.Builder builder = new Retrofit.Builder();
        builder.baseUrl(baseUrl);
        // Retrofit consults call adapter factories in the order they were added. The main-thread
        // and non-RESTful adapters therefore get the first chance to claim a return type, before
        // the RxJava adapter, which subscribes on the io scheduler.
        return builder.client(okClient)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(new ObserveOnMainCallAdapterFactory())
                .addCallAdapterFactory(new NonRestfulAdapterFactory())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.createWithScheduler(Schedulers.io()))
                .build();
    }


    /**
     * build okhttp client
     */
    public static OkHttpClient buildOkClient(@Nullable Authenticator authenticator) {
        if (initialized) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Host rewriting and common headers run as application interceptors, once per call.
            // Params and tracking run as network interceptors, so they see the request actually
            // sent on the connection, including each redirect.
            builder.addInterceptor(hostSelectionInterceptor);
            builder.addInterceptor(commonHeadersInterceptor);
            builder.addNetworkInterceptor(commonParamsInterceptor);
            builder.addNetworkInterceptor(dataTrackInterceptor);
            if (authenticator != null) {
                builder.authenticator(authenticator);
            }
            return builder.build();
        } else {
            throw new RuntimeException("Must invoke init() first");
        }
    }


    /**
     * get base url, or null before init
     */
    public static HttpUrl getBaseUrl() {
        return Http == null ? null : Http.baseUrl();
    }

    /**
     * add host rule
     *
     * @param originHost: 原有的主机Host
     * @param host:       目标主机Host
     */
    public static void addSwitchHostRule(String originHost, String host) {
        // The rule affects every client built by buildOkClient since the last init, because they
        // all share this interceptor.
        hostSelectionInterceptor.addRule(originHost, host);
    }


    /**
     * common params: these params will be added to each request
     */
    public static void setCommonParams(Map<String, String> params) {
        if (initialized) {
            commonParamsInterceptor.setParams(params);
        } else {
            throw new RuntimeException("Must invoke init() first");
        }
    }

    /**
     * common headers: these headers will be added to each request
     */
    public static void setCommonHeaders(Map<String, String> headers) {
        if (initialized) {
            commonHeadersInterceptor.setHeaders(headers);
        } else {
            throw new RuntimeException("Must invoke init() first");
        }
    }

    /**
     * init; each call recreates the interceptors and the Retrofit instance
     */
    public static void init(Context context, String baseUrl, String appName, @Nullable Authenticator authenticator) {
        // These checks run before any state changes, so a rejected call leaves the earlier
        // interceptors and Http untouched.
        if(context==null) throw new IllegalArgumentException("context can`t be null, it will be used by Tracker");
        if(TextUtils.isEmpty(appName)) throw new IllegalArgumentException("appName can`t be null, it will be used by Tracker");
        if(TextUtils.isEmpty(baseUrl)) throw new IllegalArgumentException("baseUrl can`t be null, it will be used by Retrofit");

        hostSelectionInterceptor = new HostSelectionInterceptor();
        commonHeadersInterceptor = new CommonHeadersInterceptor();

        commonParamsInterceptor = new CommonParamsInterceptor();
        dataTrackInterceptor = new DataTrackInterceptor(context, appName);

        // The flag must be set before buildOkClient is called, since buildOkClient otherwise
        // throws "Must invoke init() first".
        initialized = true;
        Http = buildRetrofit(baseUrl, buildOkClient(authenticator));
    }
}
