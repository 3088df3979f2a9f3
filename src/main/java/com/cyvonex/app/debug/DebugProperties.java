/*
 * Loads a Java Properties file, by default cyvonex.config, from either the external storage root
 * or the app's assets. The two-argument load tries external storage first and falls back to assets
 * only in debug mode when the first attempt gave null. Every failure (storage not mounted, file
 * missing, read error) yields null instead of an exception, and any opened stream is closed before
 * returning.
 */
package com.cyvonex.app.debug;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class DebugProperties {
  private static final String TAG = "DebugProperties";
  private static final String DEBUG_PROPERTIES_FILE = "cyvonex.config";
  
  public enum From {
    SDCARD, ASSETS
  }

  /**
   * Returns null when external storage is not mounted. An SDCARD path is relative to the storage
   * root, so "cyvonex.config" opens <root>/cyvonex.config.
   */
  private static InputStream getInputStream(Context context, String path, From from) throws IOException {
    InputStream is = null;
    if (from == From.SDCARD) {
      File sdDir = null;
      boolean sdCardExist = Environment.getExternalStorageState().equals(
          android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
      if (sdCardExist) {
        sdDir = Environment.getExternalStorageDirectory();// 获取根目录
      }

      if (sdDir == null) {
        return null;
      }
      File file = new File(sdDir, path);
      is = new FileInputStream(file);
    } else {
      is = context.getAssets().open(path);
    }
    return is;
  }

  public static Properties load(Context context, boolean isDebugMode) {
    Properties p = load(context, From.SDCARD);
    // Example: with isDebugMode false and no file on storage, the result is null and assets are
    // never read.
    if (isDebugMode && p == null) {
      p = load(context, From.ASSETS);
    }
    return p;
  }

  public static Properties load(Context context, From from) {
    return load(context, DEBUG_PROPERTIES_FILE, from);
  }

  public static Properties load(Context context, String file, From from) {
    Properties p = new Properties();
    InputStream is = null;
    try {
      is = getInputStream(context, file, from);
      // Null here means external storage was not mounted; the finally block then has nothing to
      // close.
      if (is == null) {
        return null;
      }
      p.load(is);
    } catch (FileNotFoundException e) {
      DebugLog.e(TAG, "file: " + file + " not found!", e);
      return null;
    } catch (IOException e) {
      DebugLog.e(TAG, "file: " + file, e);
      return null;
    } finally {
      // A close failure is only logged: if loading succeeded, the filled properties are still
      // returned.
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
          DebugLog.e(TAG, "file: " + file + " close error!", e);
        }
      }
    }
    return p;
  }
}
