/*
 * Defines the home screen's presenter and view pair: the presenter fetches update data and launch
 * configuration, and the view receives update data through showUpdate.
 */
package com.cyvonex.song.home;

import com.cyvonex.song.bean.UpdateBean;
import com.cyvonex.song.mvpbase.BasePresenter;
import com.cyvonex.song.mvpbase.BaseView;

public interface HomeContract {
    interface Presenter extends BasePresenter {
        void getUpdateData();

        void getLaunchConfig();
    }

    interface View extends BaseView<Presenter> {
        void showUpdate(UpdateBean updateBean);
    }
}
