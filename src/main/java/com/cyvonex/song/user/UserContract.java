/*
 * Pairs the user profile screen with its presenter: the presenter fetches or submits a UserInfo,
 * and the view sets the data and switches between loading, network error, server error, content
 * and upload-loading states.
 */
package com.cyvonex.song.user;

import com.cyvonex.song.bean.UserInfo;
import com.cyvonex.song.mvpbase.BasePresenter;
import com.cyvonex.song.mvpbase.BaseView;

public interface UserContract {
    interface View extends BaseView<Presenter>{

        void setUserInfo(UserInfo userInfo);

        void showLoading();

        void showNetError();

        void showServerError();

        void showContent();

        void setErrorMessage(String message);

        void showUpLoadLoading();
    }

    interface Presenter extends BasePresenter{

        void getUserInfo();
        void putUserInfo(UserInfo userInfo);
    }
}
