/*
 * Declares the "app_network" tracking event and its property keys. The names match the JSON keys
 * that Track.call writes, so the two must change together.
 */
package me.lanvitia.lib.network;

import me.lanvitia.lib.tracker.annotations.Event;
import me.lanvitia.lib.tracker.annotations.Events;
import me.lanvitia.lib.tracker.annotations.Key;

@Events
public interface TrackedEvents {

    /**
     * response_size carries text such as "512-byte" rather than a number.
     */
    @Event("app_network")
    void call(
            @Key("network_app")       String networkApp,
            @Key("request_method")    String requestMethod,
            @Key("request_url")       String requestUrl,
            @Key("request_protocol")  String requestProtocol,
            @Key("call_took_time")    long callTookTime,
            @Key("response_code")     int responseCode,
            @Key("response_size")     String responseSize,
            @Key("response_headers")  String responeHeaders,
            @Key("call_exception")    String callException
    );
}
