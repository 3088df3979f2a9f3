/*
 * Wraps the Sensors Data analytics SDK. track sends a named event, with or without a JSONObject of
 * properties, and register sets super properties that the SDK attaches to later tracked events.
 * Each wrapper obtains the SDK through SensorsDataAPI.sharedInstance(context) on every call. Each
 * one catches only InvalidDataException, logs it through DebugLog and returns false, so any other
 * exception reaches the caller. The string constants are event names and property keys for callers
 * to pass in; none of the methods here refers to them.
 */
package com.cyvonex.sensors_data;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.cyvonex.app.debug.DebugLog;

import org.json.JSONObject;

/**
 * 神策数据统计
 */

public class SensorsDataUtils {
  private static final String TAG = "SensorsDataUtils";

  public static final String PROPERTY_PACKAGENAME = "app";

  public static final String EVENT_APP_LAUNCH = "app_launch";

  // 启动自定义属性
  public static final String PROPERTY_KID_ID = "kid_id"; // 学员 Id
  public static final String PROPERTY_CHANNEL_ID = "channel_id";
  public static final String PROPERTY_LAUNCH_ID = "launch_id";
  // ***************************

  // --------------------------------------------------按钮-----------------------------------------------------------
  public static final String APP_SONG_PERSONAL_CENTER_BUTTON = "app_song_personal_center_button";

  public static final String APP_SONG_XIAOKONGLONG = "app_song_xiaokonglong";
  public static final String APP_SONG_ZIMUSONGS_BUTTON = "app_song_zimusongs_button";
  public static final String APP_SONG_YOUSHIJIE_BUTTON = "app_song_youshijie_button";
  public static final String APP_SONG_YUANCHUANGERGE_BUTTON = "app_song_yuanchuangerge_button";
  public static final String APP_SONG_TOGGLE_VIDEO_BUTTON = "app_song_toggle_video_button";
  public static final String APP_SONG_TOGGLE_AUDIO_BUTTON = "app_song_toggle_audio_button";

  /**
   * The string values, not the constant names, are what the SDK records, and the two differ for
   * these constants, so search by value when matching analytics data.
   */
  public static final String APP_SONG_AUDIO_PLAY_OR_PAUSE = "app_song_audio_paly_stop_button";
  public static final String APP_SONG_VIDEO_PLAY_OR_PAUSE = "app_song_video_paly_stop_button";

  public static final String APP_SONG_AUDIO_VOLUME_CONTROL = "app_song_audio_volume_control_button";
  public static final String APP_SONG_VIDEO_VOLUME_CONTROL = "app_song_video_volume_control_button";

  public static final String APP_SONG_AUDIO_PLAY_MODE = "app_song_audio_play_mode_button";
  public static final String APP_SONG_VIDEO_PLAY_MODE = "app_song_video_play_mode_button";

  public static final String APP_SONG_AUDIO_BUTTON = "app_song_audio_button";
  public static final String APP_SONG_VIDEO_BUTTON = "app_song_video_button";

  public static final String APP_SONG_AUDIO_PAGE_SHARE = "app_song_audio_page_share_button";
  public static final String APP_SONG_VIDEO_PAGE_SHARE = "app_song_video_page_share_button";

  public static final String APP_SONG_AUDIO_PAGE_BACK = "app_song_audio_page_back_home_page_button";
  /**
   * Kept under this exact name and value; changing the value changes the event name the SDK
   * receives.
   */
  public static final String APP_SONG_VIDIO_PAGE_BACK = "app_song_video_pag_back_home_page_button";

  // --------------------------------------------------初始化页面------------------------------------------------------
  public static final String APP_SONG_LAUNCH = "app_song_launch";
  public static final String APP_SONG_LAUNCH_FIRST = "app_song_launch_first";
  public static final String APP_SONG_LAUNCH_LOGIN = "app_song_launch_login";

  public static final String APP_SONG_HOMEACTIVITY_PAGE = "app_song_homeactivity_page";

  // --------------------------------------------------音频/视频页面-------------------------------------------------------
  public static final String APP_SONG_VIDEO_PAGE = "app_song_video_page";
  public static final String APP_SONG_AUDIO_PAGE = "app_song_audio_page";

  // --------------------------------------------------音频/视频分区页面-------------------------------------------------------
  public static final String APP_SONG_VIDEO_PAGE_CARD_AREA = "app_song_video_page_card_area";
  public static final String APP_SONG_AUDIO_PAGE_CARD_AREA = "app_song_audio_page_card_area";

  // --------------------------------------------------音频/视频列表页面------------------------------------------------------
  public static final String APP_SONG_ZIMUSONGS_LIST_PAGE = "app_song_zimusongs_list_page";
  public static final String APP_SONG_YOUSHIJIE_LIST_PAGE = "app_song_youshijie_list_page";
  public static final String APP_SONG_YUANCHUANGERGE_LIST_PAGE =
      "app_song_yuanchuangerge_list_page";

  // 列表页
  public static final String APP_SONG_LIST_PAGE_CARD_AREA = "app_song_list_page_card_area";

  // --------------------------------------------------播放器异常------------------------------------------------------
  public static final String APP_SONG_PLAYER_ERROR = "app_song_player_error";

  /**
   * 发送 sensors data event 消息
   *
   * @param eventName 事件名称
   * @return 是否发送成功
   */
  public static boolean track(Context context, String eventName) {
    // A true result only means no InvalidDataException was thrown, so a logged error always pairs
    // with false.
    try {
      SensorsDataAPI.sharedInstance(context).track(eventName);
    } catch (InvalidDataException e) {
      DebugLog.e(TAG, "track error " + "event=" + eventName, e);
      return false;
    }
    return true;
  }

  /**
   * 发送 sensors data event 消息
   *
   * @param eventName 事件名称
   * @param properties 事件属性
   * @return 是否发送成功
   */
  public static boolean track(Context context, String eventName, JSONObject properties) {
    try {
      // The properties object is passed as given; any handling of null is left to the SDK.
      SensorsDataAPI.sharedInstance(context).track(eventName, properties);
    } catch (InvalidDataException e) {
      // A null properties object is logged as an empty string rather than "null".
      DebugLog.e(TAG, "track error " + "event=" + eventName + ", properties="
          + (properties == null ? "" : properties.toString()), e);
      return false;
    }
    return true;
  }

  /**
   * SuperProperties 是一种在 track 公共事件发生时都会带上的属性。
   * 
   * @return 是否注册成功
   */
  public static boolean register(Context context, JSONObject properties) {
    try {
      // Super properties are registered through the same shared SDK instance that track uses.
      SensorsDataAPI.sharedInstance(context).registerSuperProperties(properties);
    } catch (InvalidDataException e) {
      // Unlike track, this concatenates properties directly, so a null object is logged as "null".
      DebugLog.e(TAG, "register error properties=" + properties, e);
      return false;
    }
    return true;
  }
}
