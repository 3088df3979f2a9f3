/*
 * Stands in for the app's backend server, the hosts APIConfig names (sHost, sWebShare,
 * sRouterConfigPath): the account, profile, version, launch ad, song and share endpoints of
 * com.cyvonex.song.renet.service, the router config, a few web pages, and the cover, ad and media
 * files its song catalogue (songs.json next to this class, read from the class path) points at.
 * It listens on 127.0.0.1 and keeps its state in memory; media files are a few placeholder bytes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Each request runs through one synchronized route method, which first records the request's
 * headers, then spends a dropNext or failNext count for the path, and only then matches method and
 * path. The in-memory maps for codes, users, access tokens and refresh tokens, together with the
 * settings, are all read and written under the same lock. A thrown RuntimeException becomes a 500
 * reply whose body is {"error":{"message":...}}. A null reply announces a 100-byte body and closes
 * without sending it. Call start before getPort, getBaseUrl or url(), because server is only set
 * there.
 */
public class StubServer {

    private static final String ACCOUNT = "/api/app/account/v1/";
    private static final String SONG = "/api/app/song/v1/song";
    private static final String ROUTER_CONFIG = "/config/router_config.json";

    /**
     * A profile on the server. A new phone has no name and no age.
     */
    public static class User {
        public final int id;
        public final String mobile;
        public String name;
        public Integer age;

        User(int id, String mobile) {
            this.id = id;
            this.mobile = mobile;
        }
    }

    private static class Song {
        String id;
        String title;
        String categoryId;
        String audioId;
        String videoId;
        String lyric;
    }

    private static class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private final Gson gson = new Gson();
    private final Random random = new Random();
    private final List<Song> songs;
    private final byte[] coverPng;
    private final byte[] adPng;
    private HttpServer server;

    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    private final List<Map<String, String>> shares = new ArrayList<>();
    private final Map<String, Integer> failures = new HashMap<>();
    private final Map<String, Integer> drops = new HashMap<>();
    private final Map<String, Headers> requestHeaders = new HashMap<>();

    private String latestVersion = "1.0.0";
    private boolean forceUpdate;
    private int remindNum = 3;
    private String adImageUrl = "/media/ad.png";
    private long adExpireTime = System.currentTimeMillis() + 7 * 24 * 3600 * 1000L;
    private String adLinkUrl = "/web/ad";
    private String routerConfig;

    public StubServer() {
        try {
            songs = gson.fromJson(new String(read("songs.json"), StandardCharsets.UTF_8),
                    new TypeToken<List<Song>>() { }.getType());
            coverPng = read("cover.png");
            adPng = read("ad.png");
        } catch (IOException e) {
            throw new IllegalStateException("stub server data not on the class path", e);
        }
    }

    /**
     * Listens on 127.0.0.1; port 0 picks a free port (see getPort).
     */
    public StubServer start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /**
     * "http://127.0.0.1:port", without a trailing slash.
     */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getRouterConfigUrl() {
        return getBaseUrl() + ROUTER_CONFIG;
    }

    /*================================= Settings ==============================*/

    public synchronized void setLatestVersion(String latestVersion) {
        this.latestVersion = latestVersion;
    }

    public synchronized void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public synchronized void setRemindNum(int remindNum) {
        this.remindNum = remindNum;
    }

    /**
     * The launch ad; a url starting with "/" is on this server. A null image url sends no ad.
     * The default is /media/ad.png, expiring a week after construction, linking to /web/ad.
     */
    public synchronized void setAd(String imageUrl, long expireTime, String linkUrl) {
        adImageUrl = imageUrl;
        adExpireTime = expireTime;
        adLinkUrl = linkUrl;
    }

    /**
     * The router config JSON; null restores the default, which degrades the about route
     * (/user/about_us) to the page /web/about of this server.
     */
    public synchronized void setRouterConfig(String json) {
        routerConfig = json;
    }

    /**
     * The next times requests to this path (e.g. "/api/app/song/v1/song/related") answer 500.
     */
    public synchronized void failNext(String path, int times) {
        failures.put(path, times);
    }

    /**
     * The next times requests to this path break off after the answer's headers, as on a lost
     * connection.
     */
    public synchronized void dropNext(String path, int times) {
        drops.put(path, times);
    }

    /**
     * Expires every access token; with refreshTokensToo the refresh tokens as well, so a refresh
     * fails.
     */
    public synchronized void expireTokens(boolean refreshTokensToo) {
        accessTokens.clear();
        if (refreshTokensToo) {
            refreshTokens.clear();
        }
    }

    /**
     * Registers a phone with a profile, as if it had logged in and saved it before.
     */
    public synchronized User addUser(String mobile, String name, Integer age) {
        User user = user(mobile);
        user.name = name;
        user.age = age;
        return user;
    }

    /*================================= Getters ==============================*/

    public synchronized User getUser(String mobile) {
        return users.get(mobile);
    }

    /**
     * The recorded shares in order: each the posted body (sns, sourceId) plus "media" (audio or
     * video).
     */
    public synchronized List<Map<String, String>> getShares() {
        return new ArrayList<>(shares);
    }

    /**
     * A header of the last request to this path (e.g. "/api/app/ad/v1/launch"), or null.
     */
    public synchronized String getRequestHeader(String path, String name) {
        Headers headers = requestHeaders.get(path);
        return headers == null ? null : headers.getFirst(name);
    }

    /*================================= Requests ==============================*/

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            reply = route(exchange.getRequestMethod(), exchange.getRequestURI(), body,
                    exchange.getRequestHeaders());
        } catch (RuntimeException e) {
            reply = error(500, "Server error: " + e);
        }
        if (reply == null) {
            // a body of 100 bytes is announced and none is sent
            exchange.sendResponseHeaders(200, 100);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        if (reply.body.length > 0) {
            exchange.getResponseBody().write(reply.body);
        }
        exchange.close();
    }

    /**
     * The answer, or null when it breaks off (dropNext).
     */
    private synchronized Reply route(String method, URI uri, String body, Headers headers) {
        String authorization = headers.getFirst("Authorization");
        String path = uri.getPath();
        requestHeaders.put(path, headers);
        Map<String, String> query = query(uri.getRawQuery());
        if (countDown(drops, path)) {
            return null;
        }
        if (countDown(failures, path)) {
            return error(500, "Server error");
        }
        boolean get = method.equals("GET");
        boolean post = method.equals("POST");

        if (post && path.equals(ACCOUNT + "verify/register")) {
            String mobile = field(body, "mobile");
            if (mobile == null || mobile.isEmpty()) {
                return error(400, "Phone number missing");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(mobile, code);
            JsonObject result = new JsonObject();
            result.addProperty("code", code);
            return json(200, result);
        }
        if (post && path.equals(ACCOUNT + "verify/login")) {
            String mobile = field(body, "mobile");
            String code = field(body, "code");
            if (mobile == null || code == null || !code.equals(smsCodes.get(mobile))) {
                return error(401, "Wrong verification code");
            }
            smsCodes.remove(mobile);
            JsonObject result = gson.toJsonTree(user(mobile)).getAsJsonObject();
            addTokens(result, mobile);
            return json(200, result);
        }
        if (post && path.equals(ACCOUNT + "refresh_token")) {
            String mobile = refreshTokens.remove(String.valueOf(query.get("refresh_token")));
            if (mobile == null) {
                return error(401, "Invalid refresh token");
            }
            JsonObject result = new JsonObject();
            addTokens(result, mobile);
            return json(200, result);
        }
        if (post && path.equals(ACCOUNT + "revoke_token")) {
            accessTokens.remove(String.valueOf(query.get("access_token")));
            return new Reply(204, "application/json", new byte[0]);
        }
        if (path.equals(ACCOUNT + "me") && (get || method.equals("PUT"))) {
            String mobile = authorization != null && authorization.startsWith("Bearer ")
                    ? accessTokens.get(authorization.substring("Bearer ".length())) : null;
            if (mobile == null) {
                return error(401, authorization == null ? "Not logged in" : "Invalid token");
            }
            User user = users.get(mobile);
            if (get) {
                return json(200, user);
            }
            JsonObject change = gson.fromJson(body, JsonObject.class);
            if (change != null && change.has("name")) {
                user.name = field(body, "name");
            }
            if (change != null && change.has("age")) {
                user.age = change.get("age").getAsInt();
            }
            return new Reply(204, "application/json", new byte[0]);
        }
        if (get && path.equals("/api/app/common/v1/version")) {
            JsonObject result = new JsonObject();
            result.addProperty("lastestVersion", latestVersion);
            result.addProperty("updateTitle", "Version " + latestVersion);
            result.addProperty("updateDetail", "New songs and fixes.");
            result.addProperty("downloadUrl", getBaseUrl() + "/web/download");
            result.addProperty("forceUpdate", forceUpdate);
            result.addProperty("remindNum", remindNum);
            return json(200, result);
        }
        if (get && path.equals("/api/app/ad/v1/launch")) {
            JsonObject result = new JsonObject();
            if (adImageUrl != null) {
                result.addProperty("imageUrl", url(adImageUrl));
                result.addProperty("expireTime", adExpireTime);
                result.addProperty("linkUrl", url(adLinkUrl));
            }
            return json(200, result);
        }
        if (get && path.equals(SONG)) {
            List<Song> list = new ArrayList<>();
            String category = query.get("firstTierCategory");
            for (Song song : songs) {
                if (category == null || category.isEmpty() || category.equals(song.categoryId)) {
                    list.add(song);
                }
            }
            int start = Math.min(number(query.get("start"), 0), list.size());
            int end = Math.min(start + number(query.get("limit"), list.size()), list.size());
            return json(200, page(list.subList(start, end), String.valueOf(list.size())));
        }
        if (get && path.equals(SONG + "/related")) {
            return related(query);
        }
        if (get && path.startsWith(SONG + "/")) {
            Song song = song(path.substring(SONG.length() + 1));
            return song == null ? error(404, "Song not found") : json(200, songJson(song, true));
        }
        if (post && path.startsWith("/api/app/share/v1/")) {
            Map<String, String> share = gson.fromJson(body, new TypeToken<Map<String, String>>() { }.getType());
            share = share == null ? new HashMap<String, String>() : share;
            share.put("media", path.substring("/api/app/share/v1/".length()));
            shares.add(share);
            return new Reply(204, "application/json", new byte[0]);
        }
        if (get && path.equals(ROUTER_CONFIG)) {
            return new Reply(200, "application/json", utf8(routerConfig != null ? routerConfig
                    : "{\"version\":\"1\",\"replace_map\":{},\"degrade\":{\"degrade_default\":\"\","
                    + "\"degrade_map\":{\"null://null/user/about_us\":\"" + url("/web/about") + "\"}}}"));
        }
        if (get && path.startsWith("/media/cover/")) {
            return new Reply(200, "image/png", coverPng);
        }
        if (get && path.equals("/media/ad.png")) {
            return new Reply(200, "image/png", adPng);
        }
        if (get && path.startsWith("/media/audio/")) {
            return new Reply(200, "audio/mpeg", utf8("ID3 placeholder audio"));
        }
        if (get && path.startsWith("/media/video/")) {
            return new Reply(200, "video/mp4", utf8("placeholder video"));
        }
        if (get && (path.startsWith("/web/") || path.equals("/share"))) {
            String title = path.substring(path.lastIndexOf('/') + 1);
            return new Reply(200, "text/html; charset=utf-8", utf8("<html><head><title>" + title
                    + "</title></head><body><h1>" + title + "</h1></body></html>"));
        }
        return error(404, "Not found: " + method + " " + path);
    }

    /**
     * A page of the songs having the media, around songId: "default" starts at the song,
     * "downward" gives the songs after it, "upward" the songs before it; each page in catalogue
     * order, total = its size.
     */
    private Reply related(Map<String, String> query) {
        Song anchor = song(String.valueOf(query.get("songId")));
        if (anchor == null) {
            return error(404, "Song not found");
        }
        String media = query.get("media");
        String direction = query.get("direction");
        int limit = number(query.get("limit"), 5);
        int position = songs.indexOf(anchor);
        List<Song> list = new ArrayList<>();
        if ("upward".equals(direction)) {
            for (int i = position - 1; i >= 0 && list.size() < limit; i--) {
                if (hasMedia(songs.get(i), media)) {
                    list.add(0, songs.get(i));
                }
            }
        } else {
            for (int i = "downward".equals(direction) ? position + 1 : position; i < songs.size() && list.size() < limit; i++) {
                if (hasMedia(songs.get(i), media)) {
                    list.add(songs.get(i));
                }
            }
        }
        return json(200, page(list, String.valueOf(list.size())));
    }

    /**
     * Takes one of the times left for the path (failNext, dropNext); false when none are left.
     */
    private static boolean countDown(Map<String, Integer> times, String path) {
        Integer left = times.get(path);
        if (left == null || left <= 0) {
            return false;
        }
        times.put(path, left - 1);
        return true;
    }

    private static boolean hasMedia(Song song, String media) {
        return "audio".equals(media) ? song.audioId != null : !"video".equals(media) || song.videoId != null;
    }

    private JsonObject page(List<Song> list, String total) {
        JsonObject result = new JsonObject();
        JsonArray array = new JsonArray();
        for (Song song : list) {
            array.add(songJson(song, false));
        }
        result.add("songs", array);
        result.addProperty("total", total);
        return result;
    }

    /**
     * A song with its media parts; only the detail carries the lyric ("" when it has none).
     */
    private JsonObject songJson(Song song, boolean detail) {
        JsonObject result = new JsonObject();
        result.addProperty("id", song.id);
        result.addProperty("title", song.title);
        result.addProperty("coverUrl", url("/media/cover/" + song.id + ".png"));
        if (song.audioId != null) {
            JsonObject audio = new JsonObject();
            audio.addProperty("id", song.audioId);
            audio.addProperty("audioUrl", url("/media/audio/" + song.id + ".mp3"));
            if (detail) {
                audio.addProperty("lyric", song.lyric == null ? "" : song.lyric);
            }
            result.add("songAudio", audio);
        }
        if (song.videoId != null) {
            JsonObject video = new JsonObject();
            video.addProperty("id", song.videoId);
            video.addProperty("videoUrl", url("/media/video/" + song.id + ".mp4"));
            result.add("songVideo", video);
        }
        return result;
    }

    private Song song(String id) {
        for (Song song : songs) {
            if (song.id.equals(id)) {
                return song;
            }
        }
        return null;
    }

    private User user(String mobile) {
        User user = users.get(mobile);
        if (user == null) {
            user = new User(users.size() + 1, mobile);
            users.put(mobile, user);
        }
        return user;
    }

    private void addTokens(JsonObject result, String mobile) {
        String accessToken = UUID.randomUUID().toString().replace("-", "");
        String refreshToken = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(accessToken, mobile);
        refreshTokens.put(refreshToken, mobile);
        result.addProperty("access_token", accessToken);
        result.addProperty("refresh_token", refreshToken);
    }

    private String url(String url) {
        return url != null && url.startsWith("/") ? getBaseUrl() + url : url;
    }

    private String field(String body, String name) {
        JsonObject object = gson.fromJson(body, JsonObject.class);
        return object == null || !object.has(name) || object.get(name).isJsonNull() ? null : object.get(name).getAsString();
    }

    private Reply json(int status, Object body) {
        return new Reply(status, "application/json; charset=utf-8", utf8(gson.toJson(body)));
    }

    private Reply error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("message", message);
        JsonObject result = new JsonObject();
        result.add("error", error);
        return json(status, result);
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> result = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int equals = pair.indexOf('=');
                try {
                    result.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                            equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return result;
    }

    private static byte[] utf8(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] read(String name) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream(name);
        if (in == null) {
            throw new IOException(name + " not found");
        }
        return readAll(in);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
