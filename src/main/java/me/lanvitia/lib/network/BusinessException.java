package me.lanvitia.lib.network;

import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.HttpException;

/**
 * An error reported by the server: the business code and message read from the error body of an
 * HTTP error, {"code": ..., "message": ...}, or from {"error": {"code": ..., "message": ...}}.
 */
public class BusinessException extends Throwable {

    private final String code;

    /**
     * Reading the error body can fail with an IOException. A body that is not such JSON leaves
     * the code and message null.
     */
    public BusinessException(HttpException httpException) throws IOException {
        this(readError(httpException));
    }

    private BusinessException(String[] codeAndMessage) {
        super(codeAndMessage[1]);
        this.code = codeAndMessage[0];
    }

    public String getCode() {
        return code;
    }

    private static String[] readError(HttpException httpException) throws IOException {
        String[] codeAndMessage = new String[2];
        ResponseBody body = httpException.response() == null ? null : httpException.response().errorBody();
        if (body == null) {
            return codeAndMessage;
        }
        try {
            JsonObject json = new JsonParser().parse(body.string()).getAsJsonObject();
            if (json.has("error") && json.get("error").isJsonObject()) {
                json = json.getAsJsonObject("error");
            }
            codeAndMessage[0] = json.has("code") ? json.get("code").getAsString() : null;
            codeAndMessage[1] = json.has("message") ? json.get("message").getAsString() : null;
        } catch (JsonParseException | IllegalStateException e) {
            // not JSON: no code, no message
        }
        return codeAndMessage;
    }
}
