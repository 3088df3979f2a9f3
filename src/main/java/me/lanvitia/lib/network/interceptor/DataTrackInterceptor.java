/*
 * Measures each HTTP exchange as an OkHttp interceptor and reports method, URL, protocol, elapsed
 * time, status, size and headers through Track.call. A failing proceed is reported too, with only
 * the exception message set, before the exception is rethrown. Each pass through the interceptor
 * therefore reports exactly once.
 */
package me.lanvitia.lib.network.interceptor;

import android.content.Context;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import me.lanvitia.lib.tracker.Track;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http.HttpHeaders;

public class DataTrackInterceptor implements Interceptor {

    private static final String TAG = "DataTrackInterceptor";


    private Context context;
    private String appName;


    public DataTrackInterceptor(Context context, String appName) {
        this.context = context;
        this.appName = appName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        String protocol = getProtocol(chain);
        // requestUrl
        String requestUrl = request.url().toString();

        // requestMethod
        String requestMethod = request.method();

        // callTookTime
        long tookMS = -1;
        String responeHeaders = null;
        String responseSize = null;
        int responseCode = -1;

        Response response;
        String callException = null;

        long start = System.nanoTime();
        try {
            response = chain.proceed(request);
        } catch (Exception exception) {
            callException = exception.getMessage();
            // On failure, tookMS and responseCode stay -1 and size and headers stay null, so Track
            // leaves those two strings out of the event.
            Track.call(context, appName, requestMethod, requestUrl, protocol, tookMS,
                    responseCode, responseSize, responeHeaders, callException);
            throw exception;
        }
        long end = System.nanoTime();
        // Example: a start of 1,000,000,000 ns and an end of 1,250,000,000 ns give 250 ms. The
        // time covers everything further down the chain.
        tookMS = TimeUnit.NANOSECONDS.toMillis(end - start);

        // responseHeaders
        responeHeaders = response.headers().toString();

        // statusCode
        responseCode = response.code();

        // responseSize
        responseSize = getResponseSize(response);

        // track
        Track.call(context, appName, requestMethod, requestUrl, protocol, tookMS,
                responseCode, responseSize, responeHeaders, callException);
        return response;
    }

    private String getProtocol(Chain chain) {
        Connection connection = chain.connection();
        // Without a connection, the protocol is reported as HTTP/1.1.
        Protocol protocol = connection != null ? connection.protocol() : Protocol.HTTP_1_1;
        return protocol.toString();
    }

    private String getResponseSize(Response response) throws IOException {
        String responseSize;
        if (!HttpHeaders.hasBody(response)){
            responseSize = "have not response body";
        }else if (bodyEncoded(response.headers())) {
            responseSize = "encoded body omitted";
        }else {
            // the whole body is buffered first (it stays readable), then its size is read
            response.body().source().request(Long.MAX_VALUE);
            responseSize = response.body().source().buffer().size() + "-byte";
        }
        return responseSize;
    }

    private  boolean bodyEncoded(Headers headers) {
        String contentEncoding = headers.get("Content-Encoding");
        // A missing header counts as unencoded, as does "identity" in any letter case; "gzip"
        // returns true.
        return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
    }
}
