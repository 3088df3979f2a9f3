/*
 * Static helpers read package metadata, build details, display metrics, network type and carrier
 * name from Android services. getAppEnv gathers these into one flat JSON object with short keys,
 * using getNetwork and getAPNName for two of its fields. The name and version getters stand alone.
 * Nothing is cached, so every call queries the system services again.
 */
package com.cyvonex.vkhybridge.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.cyvonex.vkhybridge.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /**
     * 获取应用名称
     */
    public static String getAppName(Context context) {
        String appName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            // Flags 0 asks for only the basic package fields, which is all these getters read.
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            appName = context.getResources().getString(labelRes);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Stays null when the package lookup throws.
        return appName;
    }

    /**
     * 获取版本名称
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    public static JSONObject getAppEnv(Context context) {
        // Every lookup below goes through the application context rather than the caller's
        // context.
        Context ctx = context.getApplicationContext();

        JSONObject env = new JSONObject();

        // The device's ANDROID_ID setting is sent as the "uid" value.
        String uid = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

        String vn;
        int vc;

        PackageInfo packageInfo = null;
        String packageName = ctx.getPackageName();
        try {
            packageInfo = ctx.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        if (packageInfo.versionName != null) {
            vn = packageInfo.versionName;
        } else {
            // An unset versionName is sent as an empty string.
            vn = "";
        }
        // If the lookup threw, packageInfo is still null and vc falls back to 0.
        if (packageInfo != null) {
            vc = packageInfo.versionCode;
        } else {
            vc = 0;
        }

        // The fixed os code for this platform is "a".
        String os = "a";
        String ovn = Build.VERSION.RELEASE;
        String ovc = String.valueOf(Build.VERSION.SDK_INT);
        String mod = Build.MODEL;
        String man = Build.MANUFACTURER;

        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();

        // Height comes before width, so a 1080 by 1920 portrait screen gives "1920_1080".
        String dis = dm.heightPixels + "_" + dm.widthPixels;

        // Density scale factor as text, for example "2.75".
        String den = String.valueOf(dm.density);

        String net = getNetwork(ctx);
        String aid = ctx.getPackageName();
        String apn = getAPNName(ctx);


        // A JSONException is only printed, so a put that fails leaves that key and every later key
        // out of the object.
        try {
            env.put("uid", uid);
            env.put("app", Constants.appName);
            env.put("vn", vn);
            env.put("vc", vc);
            env.put("os", os);
            env.put("ovn", ovn);
            env.put("ovc", ovc);
            env.put("mod", mod);
            env.put("man", man);
            env.put("dis", dis);
            env.put("den", den);
            env.put("net", net);
            env.put("aid", aid);
            env.put("apn", apn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return env;
    }

    /**
     * Returns "0" for Wi-Fi and the numeric subtype as text for any other connection. For example,
     * an LTE link gives "13". It returns "" when there is no connectivity service or no active
     * network.
     */
    public static String getNetwork(Context context) {
        String net;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            net = "";
        } else {
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null) {
                net = "";
            } else {
                int netType = info.getType();
                if (netType == ConnectivityManager.TYPE_WIFI) {
                    net = "0";
                } else {
                    // For non-Wi-Fi links the subtype is used, which is the TelephonyManager
                    // network type constant.
                    net = String.valueOf(info.getSubtype());
                }
            }
        }

        return net;
    }

    /**
     * Tries three sources in order, and each runs only while apn is still empty. The first is the
     * network operator name, skipped on CDMA phones. The second is the SIM operator name, used
     * when the SIM is ready. The last maps an IMSI prefix to a fixed name, used only when
     * READ_PHONE_STATE is granted. Returns "" when there is no telephony service or every source
     * fails.
     */
    public static String getAPNName(Context context) {
        String apn = "";
        // 获取系统的电话服务管理器
        TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telManager != null) {
            // 判断手机类型
            if (telManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                // 获取运营商名字
                apn = telManager.getNetworkOperatorName();
            }
            if (TextUtils.isEmpty(apn)) {
                // 当前sim卡状态:准备好的状态
                if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
                    apn = telManager.getSimOperatorName();// 获取sim卡运营商名称
                }
            }
            if (TextUtils.isEmpty(apn)) {
                // getSubscriberId needs READ_PHONE_STATE and throws a SecurityException without
                // it, so the check guards the call.
                if (PermissionChecker.checkSelfPermission(context,
                        android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    String imsi = telManager.getSubscriberId();// 获取用户对应sim卡的imsi号
                    if (imsi != null) {// 不为null，表示已经获取到imsi
                        // Only these exact prefixes give a name, and any other IMSI leaves apn
                        // empty.
                        if (imsi.startsWith("46000") || imsi.startsWith("46002")) {// 中国移动
                            apn = "中国移动";
                        } else if (imsi.startsWith("46001")) {// 中国联通
                            apn = "中国联通";
                        } else if (imsi.startsWith("46003")) {// 中国电信
                            apn = "中国电信";
                        }
                    }
                }

            }
        }
        return apn;
    }
}
