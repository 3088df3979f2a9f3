/*
 * Hosts the Cocos2d-x game view at home and bridges its messages to native screens. onCreate sets
 * things up only when this activity is the task root: it sends display info to the Cocos side,
 * builds a fragment container and creates the presenter, and every later callback checks
 * isInitialized first. Messages from the Cocos side arrive in routeMsgImp as JSON. Stat routes are
 * recorded there, the launching route opens the splash screen, and other routes go through the
 * handler to handleRoute, which shows fragments or navigates with Router. The fragments list is
 * kept in step with the back stack, and emptying it requests background music. Dialogs are tracked
 * so they can be hidden and shown again across pause and resume.
 */
package com.cyvonex.song.home.activity;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bugtags.library.Bugtags;
import com.easyndk.classes.AndroidNDKHelper;
import com.google.gson.JsonSyntaxException;
import com.cyvonex.android.router.Router;
import com.cyvonex.app.debug.DebugLog;
import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.base.BaseLifecycle;
import com.cyvonex.song.bean.Cocos2Native;
import com.cyvonex.song.bean.PlayInfo;
import com.cyvonex.song.bean.UpdateBean;
import com.cyvonex.song.helper.SensorsClickHelper;
import com.cyvonex.song.helper.SensorsPageViewHelper;
import com.cyvonex.song.helper.SensorsTriggerHelper;
import com.cyvonex.song.home.HomeContract;
import com.cyvonex.song.home.fragment.EditUserInfoFragment;
import com.cyvonex.song.home.fragment.LoginFragment;
import com.cyvonex.song.home.fragment.UpdateFragment;
import com.cyvonex.song.home.fragment.UserContractFragment;
import com.cyvonex.song.home.presenter.HomePresenter;
import com.cyvonex.song.interfaces.OnBackPressedListener;
import com.cyvonex.song.splash.SplashActivity;
import com.cyvonex.song.utils.DialogUtils;
import com.cyvonex.song.utils.GsonUtils;
import com.cyvonex.song.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.cpp.AppActivity;
import org.json.JSONException;
import org.json.JSONObject;

@Route(path = "/app/home", extras = 1)
public class HomeActivity extends AppActivity implements HomeContract.View,
        BaseLifecycle.IAccountStateChange {
    /**
     * TAG also serves as the Bundle key that carries the PlayInfo from routeMsgImp to the handler.
     */
    private static final String TAG = "HomeActivity";
    /**
     * Extra key under which handleRoute attaches the PlayInfo to Router navigation.
     */
    public static final String PLAY_INFO = "PlayInfo";
    public static final String TO_UPDATE = "vksong://app/update";
    public static final String TO_LAUNCHED = "vksong://app/launched";
    public static final String TO_PLAY_BGM = "vksong://view/show";
    private static final String TO_LANCHING = "vksong://app/launching";
    private static final String TO_USER_CENTER = "vksong://user/center";
    private HomeContract.Presenter presenter;
    /**
     * Stack of fragments added by this activity, kept in step with the fragment back stack: each
     * add pushes one entry, each pop removes one, and switchFragment replaces the top;
     * currFragment is taken from its last element.
     */
    private List<Fragment> fragments;
    private List<Dialog> dialogs;
    private Fragment currFragment;
    private boolean isInitialized;
    /**
     * Counts onResume calls but stops at 3, so it goes 1, 2, 3, 3, … and equals 2 on exactly the
     * second resume.
     */
    private int openedTimes = 0;

    private static final int ROUTE_MSG = 1;

    public static boolean isOpen;
    /**
     * True while a forced update is shown; onBackPressed and onLogout return early while it is
     * set.
     */
    private boolean isForceUpdate;

    /**
     * Created with the no-argument constructor while the activity is being constructed, so it is
     * bound to the main thread's looper and handleRoute runs there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == ROUTE_MSG) {
                handleRoute((PlayInfo) msg.getData().getParcelable(TAG));
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A HomeActivity that is not the task root leaves isInitialized false, so the guarded
        // callbacks below return early and back presses are ignored.
        if (isTaskRoot()) {
            BaseLifecycle.register(this, this);
            initCocos();
            initFragmentContainer();
            initDialog();
            presenter = new HomePresenter(this, this);
            presenter.getLaunchConfig();
            DebugLog.e(TAG, "onCreate");

            // Set only after the presenter and containers exist, so the guards never let calls
            // through to half-built state.
            isInitialized = true;
            isOpen = true;
        }
    }

    private void initCocos() {
        WindowManager mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        int width = mWindowManager.getDefaultDisplay().getWidth();
        int height = mWindowManager.getDefaultDisplay().getHeight();

        // Compares the squared screen diagonal in pixels with 3504800. For example, 720x1280 gives
        // 518400 + 1638400 = 2156800, which is below it, so "2"; 1080x1920 gives 1166400 + 3686400
        // = 4852800, so "3".
        int resolution2_5X = 7009600 / 2;
        String res;
        if (width * width + height * height < resolution2_5X) {
            //2.5x
            res = "2";
        } else {
            //3x
            res = "3";
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Resolution", res);
            // The long side is reported as width and the short side as height, so portrait and
            // landscape produce the same values.
            jsonObject.put("ScreenWidth", width > height ? width : height);
            jsonObject.put("ScreenHeight", width > height ? height : width);
            jsonObject.put("ApiHost", "https://api-host.example");
        } catch (JSONException e) {

        }
        // Sent even if a put failed, in which case the object lacks that key.
        AndroidNDKHelper.SendMessageWithParameters("AndroidInit", jsonObject);
    }

    private void initFragmentContainer() {
        // The container is built once, and only if the inherited frame layout exists; its id
        // R.id.root is the target of every fragment transaction below.
        if (fragments == null && mFrameLayout != null) {
            fragments = new ArrayList<>();

            LinearLayout linearLayout = new LinearLayout(HomeActivity.this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            linearLayout.setLayoutParams(params);
            linearLayout.setId(R.id.root);

            mFrameLayout.addView(linearLayout);
        }

        // Pops any existing back stack entries so the stack starts empty to match the new
        // fragments list; popBackStack is asynchronous, so the pops run later in order.
        int total = getFragmentManager().getBackStackEntryCount();
        for (int i = 0; i < total; i++) {
            getFragmentManager().popBackStack();
        }
    }

    private void initDialog() {
        dialogs = new ArrayList<>();

    }

    @Override
    public void setPresenter(HomeContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    protected void routeMsgImp(String message) {
        // Messages that arrive before initialization, or in a non-root instance, are dropped.
        if (!isInitialized) {
            return;
        }

        Log.e(TAG, message);
        Cocos2Native cocos2Native = null;
        // Malformed JSON leaves cocos2Native null, so the check below ignores the message.
        try {
            cocos2Native = GsonUtils.getGson().fromJson(message, Cocos2Native.class);
        } catch (JsonSyntaxException e) {

        }
        DebugLog.e(TAG, String.valueOf(cocos2Native));

        if (cocos2Native == null || cocos2Native.getPlayInfo() == null) {
            return;
        }

        // Stat routes are recorded and consumed here, so they never reach navigation.
        if (checkSensor(cocos2Native.getPlayInfo())) {
            return;
        }

        PlayInfo playInfo = cocos2Native.getPlayInfo();
        // The launching route opens the splash screen directly. Every other route is posted with
        // its PlayInfo under the TAG key, so handleRoute runs later on the handler's thread rather
        // than inside this call.
        if (playInfo.getRoute().equals(TO_LANCHING)) {
            Intent intent = new Intent(HomeActivity.this, SplashActivity.class);
            startActivity(intent);
        } else {
            Message msg = Message.obtain();
            msg.what = ROUTE_MSG;
            Bundle bundle = new Bundle();
            bundle.putParcelable(TAG, playInfo);
            msg.setData(bundle);
            handler.sendMessage(msg);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog.e(TAG, "key " + event);

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        DebugLog.e(TAG, "key back");

        if (!isInitialized) {
            return;
        }

        // During a forced update, back is swallowed so the update fragment can't be left.
        if (isForceUpdate) {
            return;
        }

        // With no fragment over the game view, back asks to exit instead of popping.
        if (fragments == null || fragments.size() == 0) {
            onPreExit();
        } else {
            boolean isDispatch = false;
            // The top fragment may consume back itself; it is popped only if it returns false.
            if (currFragment != null && currFragment instanceof OnBackPressedListener) {
                isDispatch = ((OnBackPressedListener) currFragment).onBackPressed();
            }

            if (!isDispatch) {
                popFragment();
            }
        }

    }

    //region activity life cycle callback
    @Override
    protected void onResume() {
        super.onResume();
        if (!isInitialized) {
            return;
        }

        Bugtags.onResume(this);
        BaseLifecycle.onResume(this);
        SensorsPageViewHelper.sensorEnter("app_song_homeactivity_page");

        showDialog();

        DebugLog.e(TAG, "onResume");

        if (openedTimes < 3) {
            openedTimes++;
        }

        // The second resume tells the Cocos side the app has launched; because the counter stops
        // at 3, this is sent once per activity instance.
        if (openedTimes == 2) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("route", TO_LAUNCHED);
            } catch (JSONException e) {

            }
            AndroidNDKHelper.SendMessageWithParameters("native2cpp", jsonObject);
        }

        // Music is requested only when no fragment covers the game view.
        if (currFragment == null) {
            startPlayBGM();
        }
    }

    private void startPlayBGM() {
        // Skipped before the second resume, so the first onResume never requests music.
        if (openedTimes >= 2) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("route", TO_PLAY_BGM);
            } catch (JSONException e) {

            }
            AndroidNDKHelper.SendMessageWithParameters("native2cpp", jsonObject);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!isInitialized) {
            return;
        }

        Bugtags.onPause(this);
        BaseLifecycle.onPause(this);
        hideDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!isInitialized) {
            return;
        }

        // Drops queued route messages so handleRoute can't run after destroy.
        handler.removeMessages(ROUTE_MSG);

        presenter.detachView();
        BaseLifecycle.unregister(this, this);
    }

    //endregion

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (!isInitialized) {
            return super.dispatchTouchEvent(ev);
        }

        Bugtags.onDispatchTouchEvent(this, ev);

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void showUpdate(UpdateBean updateBean) {
        // Remembered so that back presses and logout handling are ignored while a forced update is
        // displayed.
        isForceUpdate = updateBean.isForceUpdate();

        Bundle args = new Bundle();
        args.putParcelable("UpdateBean", updateBean);
        addFragment("/app/update", args);
    }

    //region fragment
    public void addFragment(String path) {
        addFragment(path, null);
    }

    /**
     * Each known path replaces the content of the root container and adds a back stack entry named
     * after the path; unknown paths change nothing. commitAllowingStateLoss lets the commit go
     * through even after state is saved, but the transaction may then be lost on restore.
     */
    public void addFragment(String path, Bundle args) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment fragment = null;
        if (path.equals("/user/login")) {
            fragment = new LoginFragment();
            ft.replace(R.id.root, fragment);
            ft.addToBackStack("/user/login");
        } else if (path.equals("/user/contract")) {
            fragment = new UserContractFragment();
            ft.replace(R.id.root, fragment);
            ft.addToBackStack("/user/contract");
        } else if (path.equals("/app/update")) {
            fragment = new UpdateFragment();
            fragment.setArguments(args);
            ft.replace(R.id.root, fragment);
            ft.addToBackStack("/app/update");
        }

        if (fragment != null) {
            fragments.add(fragment);
            ft.commitAllowingStateLoss();
            updateCurrFragment();
        }

    }

    /**
     * Replaces the top fragment instead of stacking a new one: it pops the current back stack
     * entry, adds the edit fragment in its place and overwrites the last list element, so the list
     * size stays the same. Only "/user/edit" is handled.
     */
    public void switchFragment(String path) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();

        Fragment fragment = null;
        if (path.equals("/user/edit")) {
            fragment = new EditUserInfoFragment();
            getFragmentManager().popBackStack();
            ft.replace(R.id.root, fragment);
            ft.addToBackStack("/user/edit");
        }

        if (fragment != null) {
            fragments.set(fragments.size() - 1, fragment);
            ft.commitAllowingStateLoss();
            updateCurrFragment();
        }
    }

    /**
     * Emptying the stack clears currFragment and requests music, which startPlayBGM sends only
     * once openedTimes is at least 2.
     */
    private void updateCurrFragment() {
        if (fragments.size() > 0) {
            currFragment = fragments.get(fragments.size() - 1);
        } else {
            currFragment = null;

            startPlayBGM();
        }
    }

    public void popFragment() {
        DebugLog.e(TAG, "pop fragment");
        // Removes the list entry and the back stack entry together so the two stay aligned.
        fragments.remove(fragments.size() - 1);
        getFragmentManager().popBackStack();
        updateCurrFragment();
    }

    public void clearFragment() {
        // Each pop goes through updateCurrFragment, so music is requested once the last fragment
        // is gone.
        while (fragments.size() > 0) {
            popFragment();
        }
    }

    /**
     * Does the same removal as clearFragment but sets currFragment directly, skipping
     * updateCurrFragment and its music request.
     */
    public void clearFragmentWithoutBGM() {
        while (fragments.size() > 0) {
            fragments.remove(fragments.size() - 1);
            getFragmentManager().popBackStack();
        }
        currFragment = null;
    }
    //endregion
    private void hideDialog() {
        // Hidden rather than dismissed, so showDialog can show the same dialogs again on resume.
        for (Dialog dialog : dialogs) {
            dialog.hide();
        }
    }

    private void showDialog() {
        for (Dialog dialog : dialogs) {
            dialog.show();
        }
    }

    public void goAppShop() {
        try {
            // If no app handles the market: scheme, startActivity throws and the toast is shown
            // instead.
            Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
            DebugLog.e(TAG, getContext().getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            ToastUtil.showOriginalToast(HomeActivity.this, "您没有安装应用市场");
        }
    }

    private void handleRoute(PlayInfo playInfo) {
        String route = playInfo.getRoute();

        // The update route asks the presenter for update data; showUpdate is the view callback
        // HomeContract declares for update data.
        if (route.equals(TO_UPDATE)) {
            presenter.getUpdateData();
        } else if (route.equals(TO_USER_CENTER)
                && TextUtils.isEmpty(AccountManager.getInstance(HomeActivity.this).getToken())) {
            // The user center opens login instead of navigating when no token is stored; with a
            // token, the route falls through to Router.
            addFragment("/user/login");
        } else {
            // not with(bundle): that replaces the bundle holding the route kept for the degrade
            Router.getInstance().build(route)
                    .withParcelable(HomeActivity.PLAY_INFO, playInfo)
                    .navigation();
        }

    }

    @Override
    public void onLogin() {

    }

    @Override
    public void onPreLogout() {
        // The prompt is shown only when BaseLifecycle reports this activity as the last one.
        if (BaseLifecycle.getLastActivity() == this) {
            Dialog dialog = DialogUtils.createAndShowPromptDialog(
                    HomeActivity.this,
                    null,
                    getString(R.string.notice_token_error),
                    getString(R.string.confirm),
                    new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Removed from the list on dismiss so it is not shown again on resume,
                            // then logout(false) runs.
                            dialogs.remove((Dialog) dialog);
                            AccountManager.getInstance(HomeActivity.this).logout(false);
                        }
                    });
            dialogs.add(dialog);
        }
    }

    private void onPreExit() {
        Dialog dialog = DialogUtils.createAndShowChooseDialog(HomeActivity.this,
                getString(R.string.msg_exit_app),
                getString(R.string.confirm),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirm finishes through callFinish; only cancel removes the dialog from
                        // the list.
                        callFinish();
                    }
                }, getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialogs.remove((Dialog) dialog);
                        dialog.dismiss();
                    }
                }, null);
        dialogs.add(dialog);
    }

    @Override
    public void onLogout(boolean isManual) {
        // Manual logouts, and logouts during a forced update, leave the fragments as they are.
        if (isManual
                || isForceUpdate) {
            return;
        }

        // If an edit-info fragment is on the stack, it and everything above it are popped before
        // login is added. For example, [Edit, Contract] loses Contract, then Edit, and then
        // becomes [Login].
        boolean isExist = false;
        for (Fragment fragment : fragments) {
            if (fragment instanceof EditUserInfoFragment) {
                isExist = true;
                break;
            }
        }
        if (isExist) {
            Fragment fragment = fragments.get(fragments.size() - 1);

            while (!(fragment instanceof EditUserInfoFragment)) {
                fragments.remove(fragments.size() - 1);
                getFragmentManager().popBackStack();
                fragment = fragments.get(fragments.size() - 1);
            }
            fragments.remove(fragments.size() - 1);
            getFragmentManager().popBackStack();
        }
        addFragment("/user/login");
    }

    /**
     * Returns true only for the two stat routes, after passing the event ID to the click or
     * trigger helper; an empty or other route returns false.
     */
    private boolean checkSensor(PlayInfo playInfo) {
        boolean isSensor = false;
        if (!TextUtils.isEmpty(playInfo.getRoute())) {
            if (playInfo.getRoute().equals("vksong://stat/click")) {
                SensorsClickHelper.sensorClick(new SensorsClickHelper.Builder(playInfo.getEventID()));
                DebugLog.e(TAG, playInfo.getEventID());
                isSensor = true;
            } else if (playInfo.getRoute().equals("vksong://stat/trigger")) {
                SensorsTriggerHelper.sensorTrigger(new SensorsTriggerHelper.Builder(playInfo.getEventID()));
                DebugLog.e(TAG, playInfo.getEventID());
                isSensor = true;
            }
        }
        return isSensor;
    }
}
