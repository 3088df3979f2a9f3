/*
 * Fetches the launch configuration and the app update data through Retrofit and RxJava, and acts
 * on each reply. The launch config body is parsed into LaunchConfig and handed to SplashAdManager.
 * The update data is stored and checkAndShowUpVersion decides whether the view shows an update
 * prompt. Each request's Subscription goes into one CompositeSubscription so that detachView can
 * cancel them together, after which view and context are null.
 */
package com.cyvonex.song.home.presenter;

import android.content.Context;

import com.google.gson.JsonSyntaxException;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.bean.LaunchConfig;
import com.cyvonex.song.bean.UpdateBean;
import com.cyvonex.song.db.SettingPreferences;
import com.cyvonex.song.home.HomeContract;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.base.ReSubscriber;
import com.cyvonex.song.renet.service.OtherService;
import com.cyvonex.song.utils.GsonUtils;
import com.cyvonex.song.utils.SplashAdManager;
import com.cyvonex.song.utils.StringUtils;
import com.cyvonex.song.utils.SystemUtils;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class HomePresenter implements HomeContract.Presenter {

	private HomeContract.View view;
	private Context context;
	/**
	 * Latest UpdateBean received; checkAndShowUpVersion does nothing while this is still null.
	 */
	private UpdateBean updateData;
	private CompositeSubscription compositeSubscription;

	public HomePresenter(HomeContract.View view,Context context){
		this.view = view;
		this.context = context;
		// Registers this presenter with the view before any request can call back into it.
		view.setPresenter(this);
		compositeSubscription = new CompositeSubscription();
	}

	@Override
	public void detachView() {
		if(compositeSubscription != null){
			// Cancels every request added in getLaunchConfig and getUpdateData, so their onNext is
			// not reached after detaching.
			compositeSubscription.unsubscribe();
		}
		view = null;
		context = null;
	}

	@Override
	public void getLaunchConfig() {
		Subscription subscription = ReHttpUtils.getRetrofit(false)
				.create(OtherService.class)
				.getLaunchConfig()
				.subscribe(new ReSubscriber<ResponseBody>(false) {
					@Override
					public boolean onErrorResponse(int code, ErrorMessage errorMessage) {
						return true;
					}

					@Override
					public boolean onException(Throwable exception) {
						return true;
					}

					@Override
					public void onNext(ResponseBody stringResponseBody) {
						LaunchConfig launchConfig = null;
						try {
							// If reading the body or parsing the JSON fails, the exception is
							// swallowed and launchConfig stays null, which is still passed to
							// loadAndSaveSplashAd.
							launchConfig = GsonUtils.getGson().fromJson(stringResponseBody.string(), LaunchConfig.class);
						} catch (IOException | JsonSyntaxException e) { }

						SplashAdManager splashAdManager = new SplashAdManager(context);
						splashAdManager.loadAndSaveSplashAd(launchConfig);
					}
				});
		compositeSubscription.add(subscription);
	}

	@Override
	public void getUpdateData() {
		Subscription subscription = ReHttpUtils.getRetrofit(false)
				.create(OtherService.class)
				.getUpdateData(SystemUtils.getVersionName(context), OtherService.PLATFORM)
				.subscribe(new ReSubscriber<UpdateBean>(false) {
					@Override
					public boolean onErrorResponse(int code, ErrorMessage errorMessage) {
						return true;
					}

					@Override
					public boolean onException(Throwable exception) {
						return true;
					}

					@Override
					public void onNext(UpdateBean updateBean) {
						// The bean is kept in a field so checkAndShowUpVersion can read it, now or
						// on a later call.
						updateData = updateBean;
						checkAndShowUpVersion();
					}
				});
		compositeSubscription.add(subscription);
	}

	public void checkAndShowUpVersion() {
		if (updateData == null) {
			return;
		}

		String currVersionName = SystemUtils.getVersionName(context);
		int count = SettingPreferences.getUpdateShowTimes(context);
		// A result of -1 leads to a prompt, and a result of 0 or more resets the counter. For a
		// non-forced update with remindNum 3, the prompt shows while the stored count is 0, 1 and
		// 2, and the count becomes 1, 2 and 3; after that it stops.
		if (StringUtils.compareVersion(currVersionName, updateData.getLastestVersion()) == -1) {
			if (updateData.isForceUpdate() || (!updateData.isForceUpdate() && count < updateData.getRemindNum())) {
				// With the view detached nothing is shown and the stored count is left unchanged.
				if (view != null) {
					view.showUpdate(updateData);
					if (updateData.isForceUpdate()) {
						// A forced update is shown every time, and the count is reset rather than
						// raised.
						SettingPreferences.setUpdateShowTimes(context, 0);
					}else {
						SettingPreferences.setUpdateShowTimes(context, ++count);
					}
				}
			}
		} else if (StringUtils.compareVersion(currVersionName, updateData.getLastestVersion()) >= 0) {
			SettingPreferences.setUpdateShowTimes(context, 0);
		}
	}
}
