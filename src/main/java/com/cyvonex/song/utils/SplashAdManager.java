/*
 * Keeps one downloaded splash image on external storage, with a JSON record of it in
 * SettingPreferences. loadAndSaveSplashAd compares the stored image URL with the new LaunchConfig:
 * a missing or changed URL clears the record and its file, and a changed, non-empty URL starts a
 * Glide download. The downloaded bytes are written on an I/O thread, and then the record (url,
 * expireTime, filePath, linkUrl) is saved on the main thread. A failed download, write or save
 * clears the record, and the read methods parse that record again on each call.
 */
package com.cyvonex.song.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.bean.LaunchConfig;
import com.cyvonex.song.db.SettingPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SplashAdManager {
	private static final String TAG = "SplashAdManager";
	private Context mContext;

	public SplashAdManager(Context context) {
		mContext = context;
	}

	public void loadAndSaveSplashAd(final LaunchConfig launchConfig) {
		// With nothing stored the string is empty, parsing throws, and adUrl and filePath stay "",
		// so any non-empty config URL counts as new.
		String adInfo = SettingPreferences.getAdInfo(mContext);
		String adUrl = "";
		String filePath = "";
		try {
			JSONObject jsonObject = new JSONObject(adInfo);
			adUrl = jsonObject.optString("url");
			filePath = jsonObject.optString("filePath");
		} catch (Exception e) {
			e.printStackTrace();
		}
		File file = new File(filePath);
		// Example: a stored url A and config url A skip both blocks and keep the cached image;
		// config url B clears A here and downloads B below; a null config only clears.
		if (launchConfig == null || TextUtils.isEmpty(launchConfig.getImageUrl())
				|| !TextUtils.equals(adUrl, launchConfig.getImageUrl())) {
			SettingPreferences.setAdInfo(mContext, "");
			if (!TextUtils.isEmpty(filePath) && file.exists()) {
				file.delete();
			}
		}

		if (launchConfig != null
				&& !TextUtils.isEmpty(launchConfig.getImageUrl())
				&& !TextUtils.equals(adUrl, launchConfig.getImageUrl())) {
			// Memory and disk caching are off, so the copy under FILE_PATH is the only saved copy
			// of the image.
			Glide.with(mContext)
					.load(launchConfig.getImageUrl())
					.asBitmap()
					.toBytes()
					.skipMemoryCache(true)
					.diskCacheStrategy(DiskCacheStrategy.NONE)
					.into(new SimpleTarget<byte[]>() {
						@Override
						public void onResourceReady(byte[] resource,
								GlideAnimation<? super byte[]> glideAnimation) {
							saveAdInfoInIOThread(resource, launchConfig);
						}

						@Override
						public void onLoadFailed(Exception e,
								Drawable errorDrawable) {
							super.onLoadFailed(e, errorDrawable);
							clearAdInfo();
							DebugLog.e(TAG, e.toString());
						}
					});
		}
	}

    public boolean canShowSplashAd() {
        String adInfo = SettingPreferences.getAdInfo(mContext);
        boolean canShowLaunchAd = false;
        if (!TextUtils.isEmpty(adInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(adInfo);
                // getString throws when filePath is missing; the exception is caught and the
                // result stays false.
                String filePath = jsonObject.getString("filePath");
                File file = new File(filePath);
                if (file.exists()) {
                    // expireTime is compared with System.currentTimeMillis, so it must be in epoch
                    // milliseconds; a missing value reads as 0 and fails the check.
                    long expireTime = jsonObject.optLong("expireTime");
                    canShowLaunchAd = expireTime >= System.currentTimeMillis();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return canShowLaunchAd;
    }

    public String getSplashAdLinkUrl() {
        String adInfo = SettingPreferences.getAdInfo(mContext);
        // Returns null when nothing is stored, and "" when the record has no linkUrl, because
        // optString gives "" for a missing key.
        String linkUrl = null;
        if (!TextUtils.isEmpty(adInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(adInfo);
                linkUrl = jsonObject.optString("linkUrl");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return linkUrl;
    }

    public String getSplashAdFilePath() {
        String adInfo = SettingPreferences.getAdInfo(mContext);
        String filePath = null;
        if (!TextUtils.isEmpty(adInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(adInfo);
                filePath = jsonObject.optString("filePath");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return filePath;
    }
	/**
	 * Relative to the external storage root; savaFileToSD, clearAdInfo and saveAdInfo all build
	 * the same path from it, so only one image is kept at a time.
	 */
	private static final String FILE_PATH = "CyvonexSong/ad/ad_lanch_1";

	private void saveAdInfoInIOThread(final byte[] resource,
			final LaunchConfig launchConfig) {
		Observable.fromCallable(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				savaFileToSD(resource);
				return true;
			}
		}).subscribeOn(Schedulers.io())// 指定讀寫文件的 I/O 线程
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<Boolean>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						DebugLog.e(TAG, e.toString());
						clearAdInfo();
					}

					@Override
					public void onNext(Boolean aBoolean) {
						if (aBoolean) {
							try {
								// The record is written only after the file write has finished; if
								// saving it throws, the half-stored ad is removed.
								saveAdInfo(launchConfig);
							} catch (Exception e) {
								clearAdInfo();
							}
						} else {
							clearAdInfo();
						}
					}
				});
	}

	/**
	 * Deletes the file at the fixed FILE_PATH rather than the stored filePath, which is the same
	 * location whenever saveAdInfo wrote the record.
	 */
	private void clearAdInfo() {
		File file = new File(Environment.getExternalStorageDirectory(),
				FILE_PATH);
		if (file.exists()) {
			file.delete();
		}
		SettingPreferences.setAdInfo(mContext, "");
	}

	private void savaFileToSD(byte[] resource) throws IOException {
		// When external storage is not mounted nothing is written and no exception is raised, so
		// the record is still saved; canShowSplashAd then returns false because the file is
		// missing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File file = new File(Environment.getExternalStorageDirectory(),
					FILE_PATH);
			File dir = file.getParentFile();
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Any existing image is deleted before the new bytes are written under the same name.
			if (file.exists()) {
				file.delete();
			}
			FileOutputStream fileOutputStream = new FileOutputStream(file);
			try {
				fileOutputStream.write(resource);
			} finally {
				// Closing in finally releases the stream even when write throws; that IOException
				// then reaches onError, which clears the record.
				fileOutputStream.close();
			}
		}
	}

    private void saveAdInfo(LaunchConfig launchConfig) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("url", launchConfig.getImageUrl());
        jsonObject.put("expireTime",
                launchConfig.getExpireTime());
        jsonObject.put("filePath", Environment.getExternalStorageDirectory()
                .getAbsolutePath() + "/" + FILE_PATH);
        jsonObject.put("linkUrl", launchConfig.getLinkUrl());
        SettingPreferences.setAdInfo(mContext,
                jsonObject.toString());
    }
}
