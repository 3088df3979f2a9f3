/*
 * Shows a splash ad image from a locally stored file, with a skip label that counts down from 3
 * seconds. The screen closes when the countdown completes, when skip is tapped, or at once when no
 * ad file path is stored. When a link URL is stored, tapping the image routes to it, stops the
 * countdown and sets a flag so that onResume closes the screen when the user comes back. The
 * countdown subscription is held in one CompositeSubscription, which onDestroy unsubscribes.
 */
package com.cyvonex.song.splash;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.cyvonex.android.router.Router;
import com.cyvonex.song.R;
import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.utils.SplashAdManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

@Route(path = "/app/splashad")
public class AdActivity extends BaseActivity {
    private ImageView adImg;
    private TextView skipTxt;
    private CompositeSubscription compositeSubscription;
    /**
     * Set only after the ad link is opened; onResume reads it to close this screen on return from
     * the linked page.
     */
    private boolean shouldFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad);

        adImg = (ImageView) findViewById(R.id.iv_ad);
        skipTxt = (TextView) findViewById(R.id.tv_skip);
        compositeSubscription = new CompositeSubscription();

        skipTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goNext();
            }
        });

        getAd();

        // With 3 the label shows 3, 2, 1, 0 over about three seconds, and then goNext runs.
        startNext(3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only after the ad link was tapped, so returning from the linked page closes the ad
        // instead of leaving it on screen with no countdown.
        if (shouldFinish){
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a countdown still running, so its onCompleted cannot call goNext after the
        // activity is gone.
        compositeSubscription.unsubscribe();
    }

    @Override
    public void onLogout(boolean manual) {

    }


    private void getAd() {
        SplashAdManager splashAdManager = new SplashAdManager(this);

        String path = splashAdManager.getSplashAdFilePath();
        // With no stored ad file there is nothing to show, so the screen closes right away.
        if (TextUtils.isEmpty(path)) {
            goNext();
            return;
        }
        // Skipping Glide's memory cache and disk cache makes it read the file at this path every
        // time, so a new ad written to the same path is shown instead of an older cached image.
        Glide.with(this).load(new File(path)).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(adImg);

        String linkUrl = splashAdManager.getSplashAdLinkUrl();
        if (!TextUtils.isEmpty(linkUrl)){
            adImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The countdown is cancelled before it completes so it cannot close this
                    // screen while the linked page is opening; shouldFinish then closes it in
                    // onResume.
                    Router.getInstance().build(linkUrl).navigation();
                    compositeSubscription.unsubscribe();
                    shouldFinish = true;
                }
            });
        }
    }

    private void startNext(int countTime) {
        // interval emits 0 at once and then 1, 2, … each second; take(countTime + 1) keeps
        // countTime + 1 values, and map turns them into remaining seconds, e.g. countTime 3 gives
        // 0→3, 1→2, 2→1, 3→0, then completion.
        Subscription subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(countTime + 1).map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return countTime - aLong;
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {


                    @Override
                    public void onCompleted() {
                        goNext();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Long aLong) {
                        // Updates the skip label with the seconds still left, down to 0 just
                        // before completion.
                        skipTxt.setText("跳过(" + aLong + "s)");
                    }
                });
        compositeSubscription.add(subscription);
    }

    private void goNext() {
        finish();
    }
}
