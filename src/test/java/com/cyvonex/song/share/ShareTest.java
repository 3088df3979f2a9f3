package com.cyvonex.song.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.play.PlayerActivity;
import com.cyvonex.song.renet.APIConfig;
import com.cyvonex.song.testing.Device;
import com.cyvonex.song.testing.SongTestRunner;
import com.cyvonex.song.testing.StubHost;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Sharing a song to WeChat with the players' share button. The test plays WeChat's part: its
 * package (signed as the SDK checks), the request it is started with, and its answer to the
 * app's WXEntryActivity.
 */
@RunWith(SongTestRunner.class)
public class ShareTest {

    private static final String WECHAT = "com.tencent.mm";

    /**
     * Opens song 1 in the audio ("2") or video ("1") player, sets the network (-1: none), taps
     * share and returns the latest dialog.
     */
    private static Dialog share(String media, int network) throws Exception {
        Device.registerMedia();
        AppActivity home = (AppActivity) Device.launch();
        home.routeMsg("{\"calling_method_name\":\"route\",\"calling_method_params\":{\"route\":"
                + "\"vksong://play/song\",\"id\":\"1\",\"media\":\"" + media + "\","
                + "\"audio_id\":\"a1\",\"video_id\":\"v1\"}}");
        PlayerActivity player = Device.top(PlayerActivity.class);
        Device.settle();
        Device.network(network);
        player.findViewById(R.id.iv_share).performClick();
        Device.settle();
        return ShadowDialog.getLatestDialog();
    }

    private static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /** Installs WeChat's package with the signature the SDK checks. */
    public static void installWechat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm")
                .getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = WECHAT;
        info.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Taps a target of the dialog; returns the request WeChat's entry activity is started with. */
    public static SendMessageToWX.Req wechatReceives(Dialog dialog, int target) throws Exception {
        dialog.findViewById(target).performClick();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        long end = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = app.peekNextStartedActivity()) == null
                || !WECHAT.equals(intent.getComponent().getPackageName())) {
            assertTrue("WeChat got no request", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(15);
        }
        app.getNextStartedActivity();
        return new SendMessageToWX.Req(intent.getExtras());
    }

    /** WeChat answers through the SDK's channel, which starts the app's WXEntryActivity. */
    private static void wechatAnswers(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp?appid=" + ShareUtils.APP_ID_WX;
        args.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        assertTrue(MMessageActV2.send(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args));
        Device.settle();
    }

    /** Logs in with a token the stub server issued. */
    private static void logIn() throws Exception {
        String verify = StubHost.server().getBaseUrl() + "/api/app/account/v1/verify/";
        String mobile = "\"mobile\":\"13800000000\"";
        String code = post(verify + "register", "{" + mobile + "}").getString("code");
        String token = post(verify + "login", "{" + mobile + ",\"code\":\"" + code + "\"}")
                .getString("access_token");
        AccountManager.getInstance(RuntimeEnvironment.getApplication()).setToken(token);
    }

    private static JSONObject post(String url, String json) throws Exception {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return new JSONObject(new OkHttpClient().newCall(new Request.Builder().url(url).post(body)
                .build()).execute().body().string());
    }

    /** Whether the thumbnail is the bundled icon rather than the song's cover. */
    private static boolean isIcon(byte[] thumb) throws Exception {
        Bitmap icon = BitmapFactory.decodeStream(
                RuntimeEnvironment.getApplication().getAssets().open("share/default_icon.png"));
        return BitmapFactory.decodeByteArray(thumb, 0, thumb.length).sameAs(icon);
    }

    private static void assertReported(String media, String sns, String sourceId) {
        Device.until("the share report", () -> StubHost.server().getShares().size() == 1);
        Map<String, String> share = StubHost.server().getShares().get(0);
        assertEquals(media, share.get("media"));
        assertEquals(sns, share.get("sns"));
        assertEquals(sourceId, share.get("sourceId"));
    }

    @Test
    public void withoutNetworkOnlyTheToast() throws Exception {
        assertNull(share("2", -1));
        assertEquals(string(R.string.exception_msg_default), toast());
    }

    @Test
    public void withoutWechatAsksToInstallIt() throws Exception {
        Dialog dialog = share("2", ConnectivityManager.TYPE_WIFI);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.share_to_friends).performClick();
        Device.settle();
        assertEquals(string(R.string.errcode_no_weixin_app), toast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void audioToFriendsIsSentAndReported() throws Exception {
        installWechat();
        logIn();
        Dialog dialog = share("2", ConnectivityManager.TYPE_WIFI);
        SendMessageToWX.Req req = wechatReceives(dialog, R.id.share_to_friends);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("Twinkle Twinkle Little Star", req.message.title);
        assertEquals("唱儿歌 学英语", req.message.description);
        assertFalse(isIcon(req.message.thumbData));
        assertEquals(APIConfig.sWebShare + "/share?id=1&isVideo=0",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals(string(R.string.errcode_success), toast());
        assertFalse(dialog.isShowing());
        assertReported("audio", "1", "a1");
    }

    @Test
    public void videoToMomentsIsSentAndReported() throws Exception {
        installWechat();
        logIn();
        // Without the cover the bundled icon goes instead.
        StubHost.server().failNext("/media/cover/1.png", 100);
        Dialog dialog = share("1", ConnectivityManager.TYPE_WIFI);
        SendMessageToWX.Req req = wechatReceives(dialog, R.id.share_to_moments);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertTrue(isIcon(req.message.thumbData));
        assertEquals(APIConfig.sWebShare + "/share?id=1&isVideo=1",
                ((WXWebpageObject) req.message.mediaObject).webpageUrl);

        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertFalse(dialog.isShowing());
        assertReported("video", "0", "v1");
    }

    @Test
    public void cancelAndDenialAreToldAndLoggedOutNothingIsReported() throws Exception {
        installWechat();
        Dialog dialog = share("2", ConnectivityManager.TYPE_WIFI);
        wechatReceives(dialog, R.id.share_to_friends);
        wechatAnswers(BaseResp.ErrCode.ERR_USER_CANCEL);
        assertEquals(string(R.string.errcode_cancel), toast());
        assertTrue(dialog.isShowing());

        wechatReceives(dialog, R.id.share_to_friends);
        wechatAnswers(BaseResp.ErrCode.ERR_AUTH_DENIED);
        assertEquals(string(R.string.errcode_deny), toast());
        assertTrue(dialog.isShowing());

        wechatReceives(dialog, R.id.share_to_friends);
        wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals(string(R.string.errcode_success), toast());
        assertFalse(dialog.isShowing());
        assertTrue(StubHost.server().getShares().isEmpty());
    }
}
