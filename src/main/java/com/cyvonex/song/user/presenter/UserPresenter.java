/*
 * Loads and saves the current user's profile through the ProfileService network calls, and moves a
 * UserContract.View through loading, content and error states. Each request is subscribed at once,
 * and its Subscription is added to one CompositeSubscription that detachView cancels in a single
 * call. getUserInfo maps a server error response to showServerError plus the server's message, and
 * a transport exception to showNetError. putUserInfo instead returns the view to showContent on
 * every outcome and reports the result as a toast.
 */
package com.cyvonex.song.user.presenter;

import android.content.Context;

import com.cyvonex.song.R;
import com.cyvonex.song.bean.ErrorMessage;
import com.cyvonex.song.bean.UserInfo;
import com.cyvonex.song.renet.ReHttpUtils;
import com.cyvonex.song.renet.base.ReSubscriber;
import com.cyvonex.song.renet.service.ProfileService;
import com.cyvonex.song.user.UserContract;
import com.cyvonex.song.utils.ToastUtil;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class UserPresenter implements UserContract.Presenter {

    private UserContract.View view;
    private Context context;
    /**
     * Holds every request started by this presenter. Once detachView has unsubscribed it, RxJava 1
     * unsubscribes anything added later right away, so requests started after detachView are
     * cancelled as soon as they are added.
     */
    private CompositeSubscription compositeSubscription;

    public UserPresenter(Context context, UserContract.View view) {
        this.view = view;
        this.context = context;

        compositeSubscription = new CompositeSubscription();
    }

    @Override
    public void getUserInfo() {
        // showLoading runs before subscribe, so the loading state is in place before any callback
        // can switch the view to content or an error.
        view.showLoading();
        Subscription subscription = ReHttpUtils.getRetrofit(true).create(ProfileService.class).getMe()
                .subscribe(new ReSubscriber<UserInfo>(true) {
                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        view.showServerError();
                        // A null errorMessage leaves the view on the generic server-error state
                        // with no message set.
                        if (errorMessage != null) {
                            view.setErrorMessage(errorMessage.getError().getMessage());
                        }
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        view.showNetError();
                        return true;
                    }

                    @Override
                    public void onNext(UserInfo userInfo) {
                        // The view switches to content first and then the received data is bound
                        // into it.
                        view.showContent();
                        view.setUserInfo(userInfo);
                    }

                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void putUserInfo(UserInfo userInfoBean) {
        // This uses the separate upload-loading state rather than showLoading. Each callback below
        // brings the view back to showContent, so every outcome ends in the same view state and
        // differs only in the toast.
        view.showUpLoadLoading();
        Subscription subscription = ReHttpUtils.getRetrofit(true).create(ProfileService.class).putMe(userInfoBean)
                .subscribe(new ReSubscriber<Void>(true) {
                    @Override
                    public boolean onErrorResponse(int statusCode, ErrorMessage errorMessage) {
                        view.showContent();
                        // When there is no error body, the default error string is shown.
                        // Otherwise the server's own message is toasted.
                        if (errorMessage == null) {
                            ToastUtil.showOriginalToast(context, context.getString(R.string.error_msg_default));
                        } else {
                            ToastUtil.showOriginalToast(context, errorMessage.getError().getMessage());
                        }
                        return true;
                    }

                    @Override
                    public boolean onException(Throwable e) {
                        // A transport failure also restores the content view, and shows the
                        // generic exception text rather than any detail from e.
                        view.showContent();
                        ToastUtil
                                .showOriginalToast(context, context.getString(R.string.exception_msg_default));
                        return true;
                    }

                    @Override
                    public void onNext(Void v) {
                        // The response carries no body, so reaching onNext is itself the success
                        // signal.
                        ToastUtil.showOriginalToast(context, context.getString(R.string.save_success));
                        view.showContent();
                    }

                });
        compositeSubscription.add(subscription);
    }

    @Override
    public void detachView() {
        // Cancels every request this presenter started, so no callback reaches the view after it
        // is detached. Call it when the view goes away.
        compositeSubscription.unsubscribe();
    }
}
