package com.cyvonex.app.debug;

import android.text.TextUtils;
import android.util.Log;

/**
 * Wrapper over android.util.Log that stays silent until init(true). DEBUG is static, so one call
 * sets it for the whole process.
 */
public final class DebugLog {
  private static final String PREFIX = "cyvonex_";
  private static boolean DEBUG = false;

  private DebugLog() {}

  public static boolean isDebug() {
    return DEBUG;
  }

  /**
   * Call this early at startup, because messages logged before it are dropped, not buffered.
   */
  public static void init(boolean isDebug) {
    DEBUG = isDebug;
  }

  /**
   * Send an {@link android.util.Log#INFO} log message.
   * 
   * @param tag Used to identify the source of a log message. It usually identifies the class or
   *        activity
   * @param msg The message you would like logged.
   */
  public static void i(String tag, String msg) {
    if (DEBUG) {
      // The tag gains the prefix, so tag "Player" logs as "cyvonex_Player". A null message becomes
      // "", since android.util.Log throws on a null message.
      Log.i(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg);
    }
  }

  public static void i(String tag, String msg, Throwable t) {
    if (DEBUG) {
      Log.i(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg, t);
    }
  }

  public static void d(String tag, String msg) {
    if (DEBUG) {
      Log.d(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg);
    }
  }

  public static void d(String tag, String msg, Throwable t) {
    if (DEBUG) {
      Log.d(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg, t);
    }
  }

  public static void e(String tag, String msg) {
    if (DEBUG) {
      Log.e(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg);
    }
  }

  public static void e(String tag, String msg, Throwable t) {
    if (DEBUG) {
      Log.e(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg, t);
    }
  }

  public static void v(String tag, String msg) {
    if (DEBUG) {
      Log.v(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg);
    }
  }

  public static void v(String tag, String msg, Throwable t) {
    if (DEBUG) {
      Log.v(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg, t);
    }
  }
  
  public static void w(String tag, String msg) {
    if (DEBUG) {
      Log.w(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg);
    }
  }
  
  public static void w(String tag, String msg, Throwable t) {
    if (DEBUG) {
      Log.w(PREFIX + tag, TextUtils.isEmpty(msg) ? "" : msg, t);
    }
  }
}
