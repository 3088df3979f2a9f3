package com.cyvonex.song.base;

import android.app.Fragment;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

/**
 * Base for the home screen's fragments (framework fragments, as HomeActivity uses them). Requests
 * added with addSubscription are unsubscribed when the fragment is destroyed.
 */
public class BaseFragment extends Fragment {

    private CompositeSubscription compositeSubscription;

    public void addSubscription(Subscription s) {
        if (this.compositeSubscription == null) {
            this.compositeSubscription = new CompositeSubscription();
        }

        if (s != null) {
            this.compositeSubscription.add(s);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
    }
}
