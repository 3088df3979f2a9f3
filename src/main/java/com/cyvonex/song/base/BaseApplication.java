/*
 * Starts the app process: onCreate stores the static instance, main thread and start time, then
 * sets up the router, the hybrid bridge, logging, identity, cookies and networking before anything
 * uses them. fetchRouterConfig depends on ReHttpUtils being set up, and sensorLaunch reads
 * IdentityManager and sends events through the Sensors Data instance that initSensorSDK creates,
 * so the call order in onCreate matters. The router config request is asynchronous; every other
 * step runs to completion inside onCreate.
 */
package com.cyvonex.song.base;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.bugtags.library.Bugtags;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.sensors_data.SensorsDataUtils;
import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountCookieManager;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.db.UserSettingPreferences;
import com.cyvonex.song.renet.APIConfig;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.service.OtherService;
import com.cyvonex.song.router.RouterUtils;
import com.cyvonex.song.router.degrade.DegradeStrategyImpl;
import com.cyvonex.song.utils.IdentityManager;
import com.cyvonex.song.utils.SystemUtils;
import com.cyvonex.vkhybridge.VkHybridge;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import rx.functions.Action1;

public class BaseApplication extends Application {

    private static final String TAG = "BaseApplication";

    /**
     * Null until onCreate runs, so code reached from attachBaseContext cannot use getApplication.
     */
    private static BaseApplication mApplication;
    private static Thread sMainThread;

    /**
     * Stamped with the wall-clock time at the start of onCreate; sLaunchEndTime is never assigned
     * in this class and stays 0 unless other code sets it.
     */
    public static long sLaunchStartTime = 0;
    public static long sLaunchEndTime = 0;

    public static BaseApplication getApplication() {
        return mApplication;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate so that anything reached during the rest of startup
        // already gets a non-null getApplication.
        mApplication = BaseApplication.this;
        sMainThread = Thread.currentThread();
        sLaunchStartTime = System.currentTimeMillis();
        super.onCreate();

        Router.setDebug(false);
        Router.init(BaseApplication.this, "vksong");
        Router.getInstance().setDegradeService(new DegradeStrategyImpl());
        VkHybridge.init(BaseApplication.this);
        VkHybridge.setAppName(getString(R.string.app_name));
        // Only the host part of each configured URL is registered with the bridge, not the full
        // address.
        VkHybridge.addInterceptSourceUrlRegex(Uri.parse(APIConfig.sHost).getHost());
        VkHybridge.addInterceptSourceUrlRegex(Uri.parse(APIConfig.sWebShare).getHost());
        // 初始化Log工具
        DebugLog.init(false);
        // 初始化标示管理器
        IdentityManager.createInstance(BaseApplication.this);
        // 初始化网络请求
        AccountCookieManager.getInstance(BaseApplication.this).refreshCookie();
        // Must come before fetchRouterConfig, which builds its request from
        // ReHttpUtils.getRetrofit.
        ReHttpUtils.initRenet(BaseApplication.this);
        fetchRouterConfig();

        // 初始化神策配置服务信息
        initSensorSDK();
        //bugtags
        Bugtags.start("YOUR_BUGTAGS_APP_KEY", this, 0);

        sensorLaunch();
    }

    /**
     * Fetched once per start; until it arrives the router has no replace or degrade maps.
     */
    private void fetchRouterConfig() {
        // No scheduler is chosen here, so the callbacks run on whatever thread the service's
        // observable delivers on; a failure is only logged and is not retried during this process.
        ReHttpUtils.getRetrofit(false).create(OtherService.class)
                .getRouterConfig(APIConfig.sRouterConfigPath)
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody body) {
                        try {
                            // Reading the body can throw IOException; the error is logged and no
                            // parse takes place.
                            RouterUtils.parseRouterConfig(body.string());
                        } catch (IOException e) {
                            DebugLog.e(TAG, "router config", e);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DebugLog.e(TAG, "router config", throwable);
                    }
                });
    }

    private void sensorLaunch() {
        // Read before anything changes it, so this launch is treated as first only when the stored
        // flag was still set.
        boolean isFirstLaunch = SettingPreferences.isFirstLaunch(this);
        String tn = IdentityManager.getInstance().getTn();
        if (isFirstLaunch) {
            JSONObject properties = new JSONObject();
            // Cleared before the event is sent, so even if building or tracking the first event
            // fails, a later launch never sends it again.
            SettingPreferences.setFirstLaunch(this, false);
            try {
                properties.put("launch_id", "app_song_launch_first");
                // The channel id is added only when tn is non-empty; otherwise the key is left out
                // of the event.
                if (!TextUtils.isEmpty(tn)) {
                    properties.put("channel_id", tn);
                }
            } catch (JSONException e) {
            }
            //如果是第一次启动，则发送两条数据
            SensorsDataUtils.track(this, "app_launch", properties);
        }

        JSONObject properties = new JSONObject();
        try {
            // Sent on every launch, so a first launch produces two app_launch events that differ
            // by launch_id.
            properties.put("launch_id", "app_song_launch");
            if (SystemUtils.isLogin(this)) {
                properties.put("app_song_launch_login", true);
            } else {
                properties.put("app_song_launch_login", false);
            }
            if (!TextUtils.isEmpty(tn)) {
                properties.put("channel_id", tn);

            }
        } catch (JSONException e) {
        }
        SensorsDataUtils.track(this, "app_launch", properties);
    }

    private void initSensorSDK() {
        // The project parameter is appended straight to each prefix, so both prefixes must already
        // end with a query separator such as "?" or "&".
        String SENSORS_DATA_SERVER_URL = APIConfig.sSensorsDataServerUrlPre + "project=default";
        String SENSORS_DATA_CONFIG_SERVER_URL = APIConfig.sSensorsDataConfigUrlPre + "project=default";

        //初始化神策sdk并传输数据
        SensorsDataAPI.sharedInstance(this,            // 传入Context
                SENSORS_DATA_SERVER_URL,// 数据接收的 URL
                SENSORS_DATA_CONFIG_SERVER_URL, //配置项的 URL
                SensorsDataAPI.DebugMode.DEBUG_OFF);

        JSONObject superProperty = new JSONObject();
        try {
            int id = UserSettingPreferences.getId(this);
            // An id of 0 counts as no user; org.json drops a key when it is given a null value, so
            // kid_id is omitted rather than sent as "0".
            String userId = id == 0 ? null : String.valueOf(id);
            superProperty.put("kid_id", userId);
            superProperty.put("app", "com.cyvonex.song");
        } catch (JSONException e) {
        }
        // Registers these values through SensorsDataUtils once, right after the SDK instance is
        // created above.
        SensorsDataUtils.register(this, superProperty);
    }
}
