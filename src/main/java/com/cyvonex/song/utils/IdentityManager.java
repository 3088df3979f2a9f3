/*
 * Gathers a fixed set of device and app identity values and hands them out as map entries, a URL
 * query string, a JSON string or single getters. A single instance is made by createInstance and
 * fetched through getInstance, which returns null until createInstance has been called with a
 * non-null Context. Every public read except getQlt calls init first, which fills the cached
 * fields on its first call and does nothing afterwards. The network type is the one value read
 * fresh on each call, so it follows connectivity changes.
 */
package com.cyvonex.song.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.cyvonex.app.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Collects device and app identity values lazily on first use.
 */
public class IdentityManager {
    private static final String TAG = "IdentityManager";
    /**
     * Set once by createInstance and never replaced, so any Context passed to a later
     * createInstance call is ignored.
     */
    private static IdentityManager sInstance;
    private Context mContext;

    private String mUid;
    private String mPackageName;
    /**
     * Public and not final; init copies it into mAppName only once, so changing it after the first
     * read does not change the reported app value.
     */
    public static String APP_NAME_SCHOOL = "school";
    private String mAppName;
    private String mTn;
    private String mVersionName;
    private String mVersionCode;
    private String mPlatform;
    private String mOSName;
    private String mSDKLevel;
    private String mModel;
    private String mManufacturer;
    private String mDisplay;
    private String mDensity;
    /**
     * Set to true only at the end of init, after every cached field has been assigned.
     */
    private boolean isInited = false;


    public static synchronized IdentityManager getInstance(){
        return sInstance;
    }

    /**
     * Returns the existing instance if there is one; with a null Context and no instance it
     * creates nothing and returns null.
     */
    public static synchronized IdentityManager createInstance(Context aContext){
        if (sInstance == null && aContext != null){
            sInstance = new IdentityManager(aContext);
        }
        return sInstance;
    }

    public static synchronized boolean hasInstance(){
        return sInstance != null;
    }

    private IdentityManager(Context aContext) {
        // Holding the application context rather than the one passed in keeps this long-lived
        // singleton from keeping an Activity alive.
        mContext = aContext.getApplicationContext();
    }

    private void init() {
        if (!isInited) {
            // The ANDROID_ID secure setting becomes the uid value.
            mUid = Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
            mPackageName = mContext.getPackageName();
            mAppName = APP_NAME_SCHOOL;
            // The channel comes from the manifest meta-data key "channel"; it is "" if the package
            // lookup fails and null if the key is absent.
            mTn = getChannelFromManifest(mContext, mPackageName);
            mVersionName = getVersionName(mContext);
            mVersionCode = getVersionCode(mContext);
            mPlatform = "a";
            mOSName = Build.VERSION.RELEASE;
            mSDKLevel = String.valueOf(Build.VERSION.SDK_INT);
            mModel = Build.MODEL;
            mManufacturer = Build.MANUFACTURER;
            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            // Height comes first, so a screen reporting heightPixels 2340 and widthPixels 1080
            // gives "2340_1080".
            mDisplay = dm.heightPixels + "_" + dm.widthPixels;
            mDensity = String.valueOf(dm.density);
            isInited = true;
        }
    }

    /**
     * Puts the cached values into the caller's map, overwriting keys of the same name, and skips a
     * null map after init has still run. The "net" key is added only when there is an active
     * network, whereas getHeadAppEnv and getJsonAppEnv always carry net, empty when offline.
     */
    public void attachIdentityData(Map<String, String> aData) {
        init();
        if (aData != null) {
            aData.put("uid", mUid);
            aData.put("app", mAppName);
            aData.put("tn", mTn);
            aData.put("vn", mVersionName);
            aData.put("vc", mVersionCode);
            aData.put("os", mPlatform);
            aData.put("ovn", mOSName);
            aData.put("ovc", mSDKLevel);
            aData.put("mod", mModel);
            aData.put("man", mManufacturer);
            aData.put("dis", mDisplay);
            aData.put("den", mDensity);
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info != null){
                String network;
                // Same mapping as getNetwork: wifi gives "0", and any other type gives its subtype
                // number as text.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    network = "0";
                } else {
                    network = String.valueOf(info.getSubtype());
                }
                aData.put("net", network);
            }

        }
    }

    /**
     * Builds an ampersand-joined query string in a fixed key order, with each value URL-encoded
     * and null turned into an empty value, so a null channel yields "...&tn=&vn=...". dbg is
     * always "0" and qlt comes from getQlt.
     */
    public String getHeadAppEnv() {
        init();
        StringBuilder sb = new StringBuilder();
        sb.append("uid=").append(getEncodedValue(mUid));
        sb.append("&").append("app=").append(getEncodedValue(mAppName));
        sb.append("&").append("tn=").append(getEncodedValue(mTn));
        sb.append("&").append("vn=").append(getEncodedValue(mVersionName));
        sb.append("&").append("vc=").append(getEncodedValue(mVersionCode));
        sb.append("&").append("os=").append(getEncodedValue(mPlatform));
        sb.append("&").append("ovn=").append(getEncodedValue(mOSName));
        sb.append("&").append("ovc=").append(getEncodedValue(mSDKLevel));
        sb.append("&").append("mod=").append(getEncodedValue(mModel));
        sb.append("&").append("man=").append(getEncodedValue(mManufacturer));
        sb.append("&").append("dis=").append(getEncodedValue(mDisplay));
        sb.append("&").append("den=").append(getEncodedValue(mDensity));
        sb.append("&").append("net=").append(getEncodedValue(getNetwork()));
        sb.append("&").append("qlt=").append(getEncodedValue(getQlt()));
        sb.append("&").append("dbg=").append(getEncodedValue("0"));
        return sb.toString();
    }

    /**
     * Returns "" for a null value (a missing channel or version name) or if UTF-8 is reported
     * unsupported. URLEncoder turns spaces into "+", so "Pixel 3" becomes "Pixel+3".
     */
    private String getEncodedValue(String aSrcString){
        String value = "";
        try {
            value = aSrcString == null ? "" : URLEncoder.encode(aSrcString, "UTF-8");
        } catch (UnsupportedEncodingException e){
        }
        return value;
    }

    /**
     * The whole JSON text is URL-encoded, so braces and quotes become %7B and %22, and the result
     * can travel as a single query or header value.
     */
    public String getEncodedJsonAppEnv() {
        return getEncodedValue(getJsonAppEnv());
    }

    /**
     * Holds the same fields as getHeadAppEnv minus dbg, as a JSON object string, and returns "" if
     * building the object throws. JSONObject drops a key whose value is null, so a missing channel
     * leaves "tn" out instead of sending it empty.
     */
    public String getJsonAppEnv() {
        init();

        JSONObject jObject = new JSONObject();
        String ret = "";
        try {
            jObject.put("uid", mUid);
            jObject.put("app", mAppName);
            jObject.put("tn", mTn);
            jObject.put("vn", mVersionName);
            jObject.put("vc", mVersionCode);
            jObject.put("os", mPlatform);
            jObject.put("ovn", mOSName);
            jObject.put("ovc", mSDKLevel);
            jObject.put("mod", mModel);
            jObject.put("man", mManufacturer);
            jObject.put("dis", mDisplay);
            jObject.put("den", mDensity);
            jObject.put("net", getNetwork());
            jObject.put("qlt", getQlt());
            ret = jObject.toString();
        }catch (JSONException ex) {
        }
        return ret;
    }

    /**
     *  "0" for wifi, otherwise the network subtype; empty when there is no active network
     */
    private String getNetwork(){
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        String network = "";
        if (info != null){
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                network = "0";
            } else {
                network = String.valueOf(info.getSubtype());
            }
        }
        return network;
    }

    /**
     * Falls back to "0.0" when the package lookup fails.
     */
    private String getVersionName(Context context) {
        String name;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            name = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException exp) {
            name = "0.0";
            DebugLog.e(TAG,"NameNotFoundException", exp);
        }
        return name;
    }

    /**
     * Turns the integer versionCode into decimal text and falls back to "-1" when the package
     * lookup fails.
     */
    private String getVersionCode(Context context) {
        String code;
        try {
            PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            code = String.valueOf(pkgInfo.versionCode);
        } catch (PackageManager.NameNotFoundException exp) {
            code = "-1";
            DebugLog.e(TAG,"NameNotFoundException", exp);
        }
        return code;
    }

    private String getChannelFromManifest(Context context, String packageName) {

        String channel = "";
        try {

            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            channel = applicationInfo.metaData.getString("channel");
        } catch (PackageManager.NameNotFoundException exp) {
            DebugLog.e(TAG,"getChannelFromManifest: NameNotFoundException", exp);
        }

        return channel;
    }

    /**
     * Returns the same cached channel value as getTn.
     */
    public String getChannelKeyword(){
        init();
        return mTn;
    }

    public String getUid(){
        init();
        return mUid;
    }

    public String getTn(){
        init();
        return mTn;
    }

    public String getVersionCode(){
        init();
        return mVersionCode;
    }

    public String getVersionName(){
        init();
        return mVersionName;
    }

    /**
     * Returns an empty string, so qlt goes out empty in both the query-string and the JSON form.
     */
    public String getQlt() {
        return "";
    }
}
