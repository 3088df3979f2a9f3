/*
 * Static registry that every BaseActivity shares: a list of live activities ordered by when each
 * last registered or resumed, the activity that is currently resumed, and a map from each
 * IAccountStateChange callback to the AccountStateChangeListener that wraps it. register adds the
 * wrapper to AccountManager, and unregister needs the same callback object so that it can look the
 * wrapper up and remove it. onPreLogout shows one token-error prompt at a time and calls logout
 * when that prompt is dismissed.
 */
package com.cyvonex.song.base;

import android.app.Activity;
import android.content.DialogInterface;

import com.cyvonex.app.account.AccountStateChangeListener;
import com.cyvonex.song.R;
import com.cyvonex.song.account.AccountManager;
import com.cyvonex.song.utils.DialogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BaseLifecycle {

    /**
     * Set in onResume and cleared in any onPause, so it is non-null only while some activity is in
     * the resumed state.
     */
    private static Activity sCurrentActivity;
    private static boolean sPreLogoutDialogShowing = false;
    private static boolean sMainActivityRunning = false;
    /**
     * Each activity appears at most once, and the most recently registered or resumed one is last.
     */
    private static List<Activity> sActivityList = new ArrayList<>();
    /**
     * Keyed by callback identity; the stored wrapper is the only way to remove the listener from
     * AccountManager later.
     */
    private static Map<IAccountStateChange, AccountStateChangeListener> sListenerMap = new HashMap<>();

    public interface IAccountStateChange {

        void onLogin();

        void onPreLogout();

        void onLogout(boolean already);
    }

    public static void register(Activity activity, final IAccountStateChange callback) {
        pushActivity(activity);
        AccountStateChangeListener listener = new AccountStateChangeListener() {
            @Override
            public void onLogin() {
                callback.onLogin();
            }
            @Override
            public void onPreLogout() {
                callback.onPreLogout();
            }
            @Override
            public void onLogout(boolean already) {
                callback.onLogout(already);
            }
        };
        sListenerMap.put(callback, listener);
        AccountManager.getInstance(activity).addAccountStateChangeListener(listener);
    }

    public static void unregister(Activity activity, IAccountStateChange callback) {
        popActivity(activity);
        AccountStateChangeListener removeListener = sListenerMap.remove(callback);
        if (null != removeListener) {
            AccountManager.getInstance(activity).removeAccountStateChangeListener(removeListener);
        }
    }

    public static void onResume(Activity activity) {
        pushActivity(activity);
        sCurrentActivity = activity;
    }

    /**
     * Clears the current activity whatever the argument is; the list entry stays until unregister.
     */
    public static void onPause(Activity activity) {
        sCurrentActivity = null;
    }

    /**
     * Removes any earlier entry and then appends, so the activity moves to the end; stepping i and
     * len back after a removal keeps the scan on the next element, e.g. pushing B onto [A, B, C]
     * gives [A, C, B].
     */
    private static void pushActivity(Activity activity) {
        int len = sActivityList.size();
        Activity current;
        for (int i = 0; i < len; i++) {
            current = sActivityList.get(i);
            if (current == activity) {
                sActivityList.remove(i);
                len--;
                i--;
            }
        }
        sActivityList.add(activity);
    }

    /**
     * Same identity scan as pushActivity without the append; an activity that is not in the list
     * leaves it unchanged.
     */
    private static void popActivity(Activity activity) {
        int len = sActivityList.size();
        Activity current;
        for (int i = 0; i < len; i++) {
            current = sActivityList.get(i);
            if (current == activity) {
                sActivityList.remove(i);
                len--;
                i--;
            }
        }
    }

    /**
     * Prefers the resumed activity; otherwise falls back to the newest list entry, and returns
     * null only when the list is empty.
     */
    public static Activity getLastActivity() {
        if (sCurrentActivity != null) {
            return sCurrentActivity;
        } else {
            return sActivityList.size() > 0
                    ? sActivityList.get(sActivityList.size() - 1) : null;
        }
    }

    /**
     * The flag lets only one prompt show at a time: a second call before dismissal does nothing.
     * The dialog goes on the newest activity, or on the caller if none is known, but its text
     * comes from the caller's resources; dismissing it clears the flag and calls logout(false).
     */
    public static void onPreLogout(final Activity activity) {
        if (!sPreLogoutDialogShowing) {
            Activity cacheActivity = getLastActivity();
            if (cacheActivity == null) {
                cacheActivity = activity;
            }
            sPreLogoutDialogShowing = true;
            final Activity dismissActivity = cacheActivity;
            DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    sPreLogoutDialogShowing = false;
                    AccountManager.getInstance(dismissActivity).logout(false);
                }
            };
            DialogUtils.createAndShowPromptDialog(cacheActivity, null, activity.getString(R.string.notice_token_error),
                    activity.getString(R.string.confirm), dismissListener);
        }

    }

    /**
     * Finishes only the given activity, whatever the value of already.
     */
    public static void onLogout(Activity activity, boolean already) {
        activity.finish();
    }

    public static void enterMainActivity() {
        sMainActivityRunning = true;
    }

    public static void exitMainActivity() {
        sMainActivityRunning = false;
    }

    public static boolean isMainActivityRunning() {
        return sMainActivityRunning;
    }

    public static boolean stackHasActivity() {
        return sActivityList.size() > 0;
    }

    /**
     * Finishes from newest to oldest and skips activities already finishing; the list itself is
     * emptied only as each activity's unregister runs.
     */
    public static void finishAllActivity() {
        for(int i = sActivityList.size() -1 ; i >= 0; i--) {
            Activity activity = sActivityList.get(i);
            if(!activity.isFinishing()) {
                activity.finish();
            }
        }
        sCurrentActivity = null;
    }

}
