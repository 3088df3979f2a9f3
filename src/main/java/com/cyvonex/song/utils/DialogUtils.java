/*
 * Builds and shows single-button prompt dialogs and two-button choice dialogs through
 * BaseDialogBuilder. The shorter overloads only fill in defaults and forward, so each family ends
 * in one method that does the work. That method returns null without building anything when the
 * activity is finishing. Otherwise it builds and shows the dialog, registers it with the activity
 * if that is a BaseActivity, and returns it. Callers must therefore handle a null result.
 */
package com.cyvonex.song.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.cyvonex.song.base.BaseActivity;
import com.cyvonex.song.view.dialog.BaseDialogBuilder;
import com.cyvonex.song.view.dialog.DialogListener;

/**
 * @Description dialog工具类
 */

public class DialogUtils {

    /**
     * The private constructor keeps this a holder of static methods only.
     */
    private DialogUtils() {
    }

    public static Dialog createAndShowPromptDialog(Activity activity, String message,
                                                   String neutralText) {
        // Passes a null title, whereas the overload that takes a dismiss listener passes an empty
        // string. How each is displayed depends on BaseDialogBuilder.
        return createAndShowPromptDialog(activity, null, message, neutralText);
    }

    public static Dialog createAndShowPromptDialog(Activity activity, String title,
                                                   String message,
                                                   String neutralText) {
        // Forwards with no dismiss listener.
        return createAndShowPromptDialog(activity, title, message, neutralText, null);
    }

    public static Dialog createAndShowPromptDialog(Activity activity, String message,
                                                   String neutralText, DialogInterface
                                                           .OnDismissListener dismissListener) {
        // Uses an empty title here, not null.
        return createAndShowPromptDialog(activity, "", message, neutralText, dismissListener);
    }

    public static Dialog createAndShowPromptDialog(Activity activity, String title,
                                                   String message, String neutralText,
                                                   DialogInterface.OnDismissListener
                                                           dismissListener) {
        // Forwards with image resource id 0, the same default used by every overload that takes no
        // image argument.
        return createAndShowPromptDialog
                (activity, 0, title, message, neutralText, dismissListener);
    }

    public static Dialog createAndShowPromptDialog(Activity activity, int imgResId, String
            title, String message, String neutralText, DialogInterface.OnDismissListener dismissListener) {
        // The background is not transparent by default (isTransBg false). For example, the
        // two-argument prompt overload reaches the builder with a null title, image 0, no listener
        // and isTransBg false.
        return createAndShowPromptDialog(activity, false, imgResId, title, message, neutralText, dismissListener);
    }

    public static Dialog createAndShowPromptDialog(Activity activity, boolean isTransBg,
                                                   int resImgId, String title, String
                                                           message, String neutralText,
                                                   DialogInterface.OnDismissListener dismissListener)
    {
        Dialog dialog = null;
        // Showing a dialog on a finishing activity can fail with a window token error, so null is
        // returned instead and nothing is built.
        if (activity.isFinishing()) {
            return dialog;
        }
        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder(activity);
        // setHas2Btn(false) gives a single neutral button. Unlike the choice dialog,
        // setAutoDismiss is not called here, so the builder's own default applies.
        dialog = baseDialogBuilder
                .setIsTransparent(isTransBg)
                .setHas2Btn(false)
                .setImgResId(resImgId)
                .setTitle(title)
                .setMessage(message)
                .setNeutralText(neutralText)
                .setDismissListener(dismissListener)
                .build();
        // The dialog is shown before it is registered. Only a BaseActivity host gets
        // registerDialog and can track it; any other Activity simply shows the dialog.
        dialog.show();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).registerDialog(dialog);
        }

        return dialog;
    }

    public static Dialog createAndShowChooseDialog(Activity activity, String message,
                                                   String positiveText,
                                                   DialogInterface.OnClickListener
                                                           positiveListener,
                                                   String negativeText,
                                                   DialogInterface.OnClickListener
                                                           negativeListener,
                                                   DialogInterface.OnDismissListener
                                                           dismissListener) {
        // Uses an empty title, not null. For example, this overload reaches the builder with title
        // "", image 0 and isTransBg false.
        return createAndShowChooseDialog(activity, "", message, positiveText, positiveListener,
                negativeText, negativeListener, dismissListener);
    }

    public static Dialog createAndShowChooseDialog(Activity activity, String title,
                                                   String message,
                                                   String positiveText, DialogInterface
                                                           .OnClickListener positiveListener,
                                                   String negativeText,
                                                   DialogInterface.OnClickListener
                                                           negativeListener,
                                                   DialogInterface.OnDismissListener
                                                           dismissListener) {
        // Forwards with image resource id 0.
        return createAndShowChooseDialog(activity, 0, title, message, positiveText,
                positiveListener, negativeText, negativeListener, dismissListener);
    }

    public static Dialog createAndShowChooseDialog(Activity activity, int resImgId, String title,
                                                   String message,
                                                   String positiveText, DialogInterface
                                                           .OnClickListener positiveListener,
                                                   String negativeText,
                                                   DialogInterface.OnClickListener
                                                           negativeListener,
                                                   DialogInterface.OnDismissListener
                                                           dismissListener) {
        // Forwards with the non-transparent background default.
        return createAndShowChooseDialog(activity, false, resImgId, title, message, positiveText,
                positiveListener, negativeText, negativeListener, dismissListener);

    }

    public static Dialog createAndShowChooseDialog(Activity activity, String title,
                                                   String message,
                                                   String positiveText, String negativeText,
                                                   DialogListener dialogListener) {
        // dialogListener must not be null. Its three listeners are read once, here, and handed on.
        return createAndShowChooseDialog(activity, title, message, positiveText,
                dialogListener.getPositiveListener(), negativeText, dialogListener.getNegativeListener(), dialogListener
                        .getDismissListener());

    }

    public static Dialog createAndShowChooseDialog(Activity activity, boolean isTransBg, int
            resImgId, String title, String message, String positiveText, DialogInterface
                                                           .OnClickListener positiveListener,
                                                   String negativeText, DialogInterface.OnClickListener
                                                           negativeListener, DialogInterface
                                                           .OnDismissListener dismissListener) {
        // Uses the same finishing check as the prompt dialog: null is returned and nothing is
        // built or shown.
        Dialog dialog = null;
        if (activity.isFinishing()) {
            return dialog;
        }
        BaseDialogBuilder baseDialogBuilder = new BaseDialogBuilder(activity);
        // Two buttons, each with its own text and click listener. setAutoDismiss(true) is set only
        // on this path, so after a button click the dismissal is left to the builder's
        // auto-dismiss handling.
        dialog = baseDialogBuilder
                .setIsTransparent(isTransBg)
                .setHas2Btn(true)
                .setAutoDismiss(true)
                .setImgResId(resImgId)
                .setTitle(title)
                .setMessage(message)
                .setPositiveText(positiveText)
                .setPositiveListener(positiveListener)
                .setNegativeText(negativeText)
                .setNegativeListener(negativeListener)
                .setDismissListener(dismissListener)
                .build();
        // As with the prompt dialog, the dialog is shown first and registered only when the host
        // is a BaseActivity.
        dialog.show();
        if (activity instanceof BaseActivity) {
            ((BaseActivity) activity).registerDialog(dialog);
        }
        return dialog;

    }

    public static Dialog createAndShowUpgradeDialog(Activity activity, String title,
                                                    String msg,
                                                    String positiveText, DialogInterface
                                                            .OnClickListener positiveListener,
                                                    String negativeText,
                                                    DialogInterface.OnClickListener
                                                            negativeListener,
                                                    DialogInterface.OnDismissListener
                                                            dismissListener) {

        return null;
    }

    public static Dialog createAndShowLoadingDialog(Activity activity) {
        return null;
    }
}
