/*
 * Reads and changes screen brightness in two scopes: the system-wide values in Settings.System,
 * and the per-window override held in the Activity's WindowManager.LayoutParams. Readings are
 * normalised to a 0 to 1 float. getScreenBrightness checks the brightness mode, then takes either
 * the manual 0 to 255 integer or the auto-adjust -1 to 1 float. Writing system settings needs the
 * WRITE_SETTINGS permission. Failures are caught and printed rather than thrown, so they show up
 * only as default return values or unchanged settings.
 */
package com.cyvonex.song.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 调节亮度工具类
 */
public class BrightnessUtils {
    private static final String TAG = BrightnessUtils.class.getSimpleName();

    /**
     * Content URIs for the mode, manual level and auto-adjust settings. Being final instance
     * fields, they are set once, by the constructor.
     */
    public final Uri BRIGHTNESS_MODE_URI;
    public final Uri BRIGHTNESS_URI;
    public final Uri BRIGHTNESS_ADJ_URI;

    public BrightnessUtils() {
        BRIGHTNESS_MODE_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE);
        BRIGHTNESS_URI = Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
        BRIGHTNESS_ADJ_URI = Settings.System.getUriFor("screen_auto_brightness_adj");
    }

    /**
     * <pre>
     * 判断当前屏幕亮度模式是不是自动调节，是返回true 反之false.
     * </pre>
     */
    public static boolean isAutoBrightness(Activity activity) {
        boolean automicBrightness = false;
        try {
            // If the mode setting is missing, the catch leaves automicBrightness false, so
            // getScreenBrightness falls back to the manual reading.
            automicBrightness = Settings.System
                    .getInt(activity.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE) == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC;
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return automicBrightness;
    }

    /**
     * <pre>
     * 得到系统亮度
     * 一共有两种情况获取当前亮度，判断如果当前亮度模式为自动亮度模式，则
     * 走 {@link #getAutoScreenBrightness(Activity)}，
     * 否则走 {@link #getManualScreenBrightness(Activity)}。
     * </pre>
     */
    public static float getScreenBrightness(Activity activity) {
        // For example, in manual mode with a stored level of 128 this returns 128 / 255 ≈ 0.502.
        // In auto mode with an adjustment of 0 it returns 0.5.
        return isAutoBrightness(activity) ? getAutoScreenBrightness(activity)
                : getManualScreenBrightness(activity);
    }

    /**
     * <pre>
     * 获取手动调节时的亮度 sb 0~255, 换算为 0~1 返回, 如果获取失败 返回 0
     * Settings.System.SCREEN_BRIGHTNESS(int) 手动调节模式
     * </pre>
     */
    public static float getManualScreenBrightness(Activity activity) {
        int nowBrightnessValue = 0; // 当前屏幕亮度值 0--255
        ContentResolver contentResolver = activity
                .getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getInt(
                    contentResolver, Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Dividing by 255f keeps the fraction: 255 gives 1.0, while 0 or a failed read gives 0.
        return nowBrightnessValue / 255f;
    }

    /**
     * <pre>
     * 获取自动调节时的亮度 -1 ~ 1, 换算为 0~1 返回, 如果获取失败 返回 0.5f，
     * screen_auto_brightness_adj(float) 自动调节模式
     * </pre>
     */
    public static float getAutoScreenBrightness(Activity activity) {
        float nowBrightnessValue = 0f; // 当前屏幕亮度值 -1 ~ 1
        ContentResolver contentResolver = activity
                .getContentResolver();
        try {
            nowBrightnessValue = android.provider.Settings.System.getFloat(
                    contentResolver, "screen_auto_brightness_adj");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Maps -1..1 onto 0..1: -1 gives 0 and 1 gives 1. A failed read leaves 0, which gives 0.5.
        return (nowBrightnessValue + 1) / 2;
    }

    /**
     * <pre>
     * 获得当前屏幕亮度值 均为局部设置(即在此App中生效) 0--1 的浮点数 如果获取失败返回 -1
     * BRIGHTNESS_OVERRIDE_FULL(1.0f) 最亮,
     * BRIGHTNESS_OVERRIDE_NONE(-1.0f) 使用手机的亮度,
     * LayoutParams.BRIGHTNESS_OVERRIDE_OFF(0.0f) 最暗</pre>
     */
    public static float getWindowBrightness(Activity activity) {
        // The -1 start value is returned only if reading the attributes throws.
        // BRIGHTNESS_OVERRIDE_NONE is also -1, so callers cannot tell "no override" apart from a
        // failed read.
        float brightness = -1f;
        try {
            WindowManager.LayoutParams lp = activity.getWindow()
                    .getAttributes();
            brightness = lp.screenBrightness;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return brightness;
    }

    /**
     * <pre>
     * 更改当前屏幕亮度 均为局部设置(即在此App中生效) 0--1 的浮点数 依然无法恢复APP之外的系统亮度</pre>
     */
    public static void setWindowBrightness(Activity activity, float percent) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow()
                    .getAttributes();
            // Changing the field alone does not update the window; the attributes must be passed
            // back through setAttributes. A percent of -1 hands control back to the system
            // brightness.
            lp.screenBrightness = percent;
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 停止自动亮度调节. 停止自动屏幕调节需要 android.Manifest.permission.WRITE_SETTINGS 权限
     * 开启手动调节亮度模式
     * </pre>
     */
    public static void stopAutoBrightness(Activity activity) {
        try {
            // Switching to manual mode makes the SCREEN_BRIGHTNESS value, the one saveBrightness
            // writes, the level the system actually uses.
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 开启亮度自动调节</pre>
     */
    public static void startAutoBrightness(Activity activity) {
        try {
            Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS_MODE,
                    Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * <pre>
     * 将 0~1 的亮度换算为 0~255 写入系统设置，并通知变更
     * </pre>
     */
    public static void saveBrightness(Activity activity, float percent) {
        try {
            Uri uri = android.provider.Settings.System
                    .getUriFor(Settings.System.SCREEN_BRIGHTNESS);
            // The cast truncates: 0.5 gives 127.5, which is stored as 127. Callers must keep
            // percent within 0 to 1, as no clamping happens here.
            android.provider.Settings.System.putInt(activity.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, (int) (255 * percent));
            // Notifies observers registered on this setting's URI that its value changed.
            activity.getContentResolver().notifyChange(uri, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
