/*
 * Sets up two Retrofit clients for one API host and keeps the shared OAuth token headers in step
 * with the stored account tokens. initRenet must run first: it creates the
 * RefreshTokenAuthenticator handed to NetClient and builds Http, a client with common headers and
 * tracking but no authenticator, which the token refresh itself uses. Login and logout go through
 * syncTokenWhenLogin and syncTokenWhenLogout, which reset the authenticator and rewrite both the
 * stored tokens and NetClient's common headers. parseErrorMessage and handleError turn a failed
 * response into a toast message.
 */
package com.cyvonex.song.renet;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.base.BaseApplication;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.renet.auth.RefreshTokenAuthenticator;
import com.cyvonex.song.utils.IdentityManager;
import com.cyvonex.song.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import me.lanvitia.lib.network.NetClient;
import me.lanvitia.lib.network.interceptor.CommonHeadersInterceptor;
import me.lanvitia.lib.network.interceptor.DataTrackInterceptor;
import me.lanvitia.lib.network.interceptor.HostSelectionInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.HttpException;
import retrofit2.Response;
import retrofit2.Retrofit;

public class ReHttpUtils {

    public static final String CONTENT_TYPE_JSON = "application/json";
    public static final String CONTENT_TYPE_TEXT = "text/plain";

    public static final String KEY_TOKEN = "Authorization";
    /**
     * Ends with a space so the header reads "Bearer <token>"; the authenticator compares the
     * trimmed prefix with a request's header to spot a request sent with an empty token.
     */
    public static final String TOKEN_PREFIX = "Bearer ";
    public static final String GRANT_TYPE_PASSWORD = "password";//OAuth2统一登录模式-结合id,password
    public static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";
    public static final String FILE_HOST_TYPE_AVATAR = "student_avatar";

    /**
     * Null until initRenet runs; getRetrofit(false) returns it, so a call made before init gets
     * null.
     */
    public static Retrofit Http;//未认证Http
    /**
     * Created in initRenetWithToken; the sync methods below dereference it, so they need initRenet
     * to have run first.
     */
    public static RefreshTokenAuthenticator authenticator;

    private ReHttpUtils() {
        //no instance
    }

    /**
     * true gives NetClient's shared client, which was initialized with the authenticator; false
     * gives Http, built with none, so a 401 on it goes straight back to the caller without a
     * refresh attempt.
     */
    public static Retrofit getRetrofit(boolean requireToken) {
        return requireToken ? NetClient.Http : Http;
    }

    /**
     * 初始化Http服务
     */
    public static void initRenet(Context context) {
        // sHost is read once here, so changing APIConfig.sHost later does not move clients already
        // built.
        String host = APIConfig.sHost;
        String appName = context.getString(R.string.app_name);
        // The token client goes first because it creates the authenticator that the login and
        // logout helpers depend on.
        initRenetWithToken(context, host, appName);
        initRenetWithoutToken(context, host, appName);
    }

    private static void initRenetWithToken(Context context, String host, String appName) {
        authenticator = new RefreshTokenAuthenticator(context);
        NetClient.init(context, host, appName, authenticator);
        String token = AccountManager.getInstance(context).getToken();
        // With no stored token, no Authorization header is set and refresh stays disabled, as the
        // authenticator's constructor left it, until syncTokenWhenLogin.
        if (TextUtils.isEmpty(token)) {
            NetClient.setCommonHeaders(buildCommonHeaders());
        } else {
            NetClient.setCommonHeaders(buildCommonHeadersWithToken(token));
            // Refresh is enabled only once the Bearer header is in place, so a 401 from then on
            // can be answered with a refresh.
            authenticator.setAllowRefresh(true);
        }
    }

    private static void initRenetWithoutToken(Context context, String host, String appName) {
        Http = NetClient.buildRetrofit(host, buildHttpClient(context, appName));
    }

    //noAuth http
    private static OkHttpClient buildHttpClient(Context context, String appName) {
        HostSelectionInterceptor hostSelectionInterceptor = new HostSelectionInterceptor();
        CommonHeadersInterceptor commonHeadersInterceptor = new CommonHeadersInterceptor();
        // The X-Request-ID in this map is generated once, when the client is built.
        commonHeadersInterceptor.setHeaders(buildCommonHeaders());
        DataTrackInterceptor dataTrackInterceptor = new DataTrackInterceptor(context, appName);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Application interceptors run in the order added, before the network interceptor, which
        // sees each request as it goes on the wire.
        builder.addInterceptor(hostSelectionInterceptor);
        builder.addInterceptor(commonHeadersInterceptor);
        builder.addNetworkInterceptor(dataTrackInterceptor);
        return builder.build();
    }

    /**
     * Starts from a fresh common map, so each call also gets a new X-Request-ID; e.g. token "abc"
     * adds Authorization "Bearer abc".
     */
    private static Map<String, String> buildCommonHeadersWithToken(String token) {
        Map<String, String> headers = buildCommonHeaders();
        headers.put(KEY_TOKEN, TOKEN_PREFIX + token);
        return headers;
    }

    private static Map<String, String> buildCommonHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Common", IdentityManager.getInstance().getHeadAppEnv()); // 设置通用环境变量
        // A new 32-character random ID on every call to this method; X-Request-Seq is always the
        // fixed string "0".
        headers.put("X-Request-ID", RandomString(32));
        headers.put("X-Request-Seq", "0");
        return headers;
    }

    /**
     * Picks each character uniformly from the 62 letters and digits: nextInt(62) returns 0 to 61,
     * exactly the indexes of str, so length 32 yields 32 such characters.
     */
    private static String RandomString(int length) {
        String str = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        Random random = new Random();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int num = random.nextInt(62);
            buf.append(str.charAt(num));
        }
        return buf.toString();
    }

    /**
     * 同步刷新 Token
     */
    public static void refreshTokenAndHeader(String accessToken, String refreshToken) {
        //Token
        AccountManager.getInstance(BaseApplication.getApplication()).setToken(accessToken);
        // Called by the authenticator's saveAuthInfo on the main thread after a refresh, and by
        // syncTokenWhenLogin; the new access token then goes into a header map rebuilt from
        // scratch.
        AccountManager.getInstance(BaseApplication.getApplication()).setRefreshToken(refreshToken);
        //Header
        NetClient.setCommonHeaders(buildCommonHeadersWithToken(accessToken));
    }

    /**
     * 清除 Token
     */
    public static void clearTokenAndHeader() {
        //Token
        AccountManager.getInstance(BaseApplication.getApplication()).setToken("");
        // Empty strings mark no session: the authenticator treats an empty access or refresh token
        // as a failed refresh, and the rebuilt headers carry no Authorization entry.
        AccountManager.getInstance(BaseApplication.getApplication()).setRefreshToken("");
        //Header
        NetClient.setCommonHeaders(buildCommonHeaders());
    }

    public static void syncTokenWhenLogin(String accessToken, String refreshToken) {
        // clear() drops the previous session's FAILED or SUCCESS state and replaced token and
        // disables refresh, so an earlier refresh finishing meanwhile cannot store its tokens over
        // these; refresh is re-enabled only once the new tokens and header are in place.
        authenticator.clear();
        refreshTokenAndHeader(accessToken, refreshToken);
        authenticator.setAllowRefresh(true);
    }

    public static void syncTokenWhenLogout() {
        // Disabling refresh before clearing means any 401 after this returns at once without a
        // refresh, and a refresh still in flight stores nothing.
        authenticator.clear();
        clearTokenAndHeader();
    }

    /**
     * Never returns null: if there is no response, the body can't be read, the JSON is rejected or
     * Gson yields null, the result is a new ErrorMessage holding a new, empty Error.
     */
    public static ErrorMessage parseErrorMessage(HttpException e) {
        ErrorMessage errorMessage = null;
        try {
            Response response = e.response();
            if (response != null) {
                Gson gson = new Gson();
                String errorStr = response.errorBody().string();
                errorMessage = gson.fromJson(errorStr, ErrorMessage.class);
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
        }

        if (errorMessage == null) {
            errorMessage = new ErrorMessage();
            errorMessage.setError(new ErrorMessage.Error());
        }

        return errorMessage;
    }

    /**
     * Codes of 500 and up always show the default message, e.g. 503; below that the server's own
     * message is shown centered when present, e.g. a 400 carrying one, otherwise the default.
     */
    public static void handleError(int code, ErrorMessage error) {

        Context mContext = BaseApplication.getApplication();
        if (code >= 500) {
            ToastUtil.showOriginalToast(mContext, mContext.getString(R.string.error_msg_default));
        } else {
            String msg = error.getError().getMessage();
            if (!TextUtils.isEmpty(msg)) {
                ToastUtil.showCenterToast(mContext, msg);
            } else {
                ToastUtil.showOriginalToast(mContext, mContext.getString(R.string.error_msg_default));
            }
        }

    }

    /**
     * Ignores the throwable and always shows the generic exception message.
     */
    public static void handleException(Throwable e) {
        Context mContext = BaseApplication.getApplication();
        ToastUtil.showOriginalToast(mContext, mContext.getString(R.string.exception_msg_default));
    }
}
