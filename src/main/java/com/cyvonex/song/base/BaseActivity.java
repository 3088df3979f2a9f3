/*
 * Shared base screen: onCreate may switch to full screen, then registers with BaseLifecycle for
 * the activity stack and account events, injects ARouter parameters, and closes the screen when
 * HomeActivity.isOpen is false. onResume and onPause forward to Bugtags and BaseLifecycle.
 * onDestroy dismisses dialogs added through registerDialog, unsubscribes everything added through
 * addSubscription, and unregisters from BaseLifecycle, so a screen pairs each register with an
 * unregister.
 */
package com.cyvonex.song.base;

import android.app.Dialog;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bugtags.library.Bugtags;
import com.cyvonex.song.home.activity.HomeActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class BaseActivity extends AppCompatActivity implements BaseLifecycle.IAccountStateChange {

    /**
     * Created on the first registerDialog call and stays null if no dialog is ever registered;
     * weak references let a dialog be collected before the screen is destroyed.
     */
    List<WeakReference<Dialog>> missedDialogs;

    private CompositeSubscription compositeSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the flag is on the window before any content view
        // exists; a subclass overrides isFullScreen to return false to keep the status bar.
        if (isFullScreen()) {
            //设置全屏
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        super.onCreate(savedInstanceState);
        BaseLifecycle.register(this, this);
        ARouter.getInstance().inject(this);

        // Registration above has already happened, so a screen that finishes here still reaches
        // onDestroy and is unregistered there.
        if(!HomeActivity.isOpen){
            finish();
        }
    }

    protected boolean isFullScreen() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
        BaseLifecycle.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
        BaseLifecycle.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (missedDialogs != null) {
            for (WeakReference<Dialog> element : missedDialogs) {
                // A collected dialog returns null here and is skipped; live ones are dismissed so
                // none stays attached to a destroyed window.
                if (element.get() != null) {
                    element.get().dismiss();
                }
            }
        }

        if (compositeSubscription != null) {
            compositeSubscription.unsubscribe();
        }
        BaseLifecycle.unregister(this, this);
    }

    @Override
    public Resources getResources() {
        // Each call resets the shared Resources to a default Configuration, so settings such as a
        // changed system font scale go back to defaults (font scale 1.0) whenever resources are
        // read.
        Resources res = super.getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onPreLogout() {
        BaseLifecycle.onPreLogout(this);
    }

    @Override
    public void onLogout(boolean already) {
        BaseLifecycle.onLogout(this, already);
    }

    /**
     * The same dialog registered twice is stored twice and dismissed twice in onDestroy.
     */
    public void registerDialog(Dialog dialog) {
        if (missedDialogs == null) {
            missedDialogs = new ArrayList<>();
        }
        missedDialogs.add(new WeakReference<Dialog>(dialog));
    }

    /**
     * For RxJava
     *
     * @param s
     */
    public void addSubscription(Subscription s) {
        // Created lazily, and a null subscription is ignored; in RxJava 1 a subscription added
        // after onDestroy has unsubscribed the composite is unsubscribed at once.
        if (this.compositeSubscription == null) {
            this.compositeSubscription = new CompositeSubscription();
        }

        if (s != null) {
            this.compositeSubscription.add(s);
        }
    }

}
