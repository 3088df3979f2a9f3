/*
 * Collects dialog settings through chained setters and turns them into a full-screen,
 * non-cancelable Dialog on build. has2Btns picks the layout: one neutral button that always
 * dismisses, or positive and negative buttons that call their listeners and dismiss only when
 * autoDismiss is set. Each build call creates a new Dialog from the current settings, so a builder
 * can be reused after changing them.
 */
package com.cyvonex.song.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvonex.song.R;

public class BaseDialogBuilder {
    /**
     * When false, build paints the dialog's root view with color_black_65_transparent; when true
     * the translucent theme shows through.
     */
    private boolean isTransparent;
    private boolean autoDismiss;
    /**
     * Zero means no image, and build then leaves the background image view as inflated.
     */
    private int mImgResId;
    private String mTitle;
    private String mMessage;

    private String mNeutralText;
    private String mNegativeText;
    private String mPositiveText;
    private boolean has2Btns;
    private DialogInterface.OnClickListener mNegativeListener;
    private DialogInterface.OnClickListener mPositiveListener;
    private Activity mActivity;
    private DialogInterface.OnDismissListener mDismissListener;

    public BaseDialogBuilder(Activity activity) {
        mActivity = activity;
    }

    /**
     * Read at build time; false, the default, gives the single neutral button.
     */
    public BaseDialogBuilder setHas2Btn(boolean has2Btns) {
        this.has2Btns = has2Btns;
        return this;
    }

    public BaseDialogBuilder setIsTransparent(boolean isTransparent) {
        this.isTransparent = isTransparent;
        return this;
    }

    public BaseDialogBuilder setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }

    public BaseDialogBuilder setImgResId(int imgResId) {
        this.mImgResId = imgResId;
        return this;
    }

    public BaseDialogBuilder setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public BaseDialogBuilder setMessage(String message) {
        this.mMessage = message;
        return this;
    }

    public BaseDialogBuilder setNeutralText(String neutralText) {
        this.mNeutralText = neutralText;
        return this;
    }

    public BaseDialogBuilder setPositiveText(String positiveText) {
        this.mPositiveText = positiveText;
        return this;
    }

    public BaseDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.mPositiveListener = positiveListener;
        return this;
    }

    public BaseDialogBuilder setNegativeText(String negativeText) {
        this.mNegativeText = negativeText;
        return this;
    }

    public BaseDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
        this.mNegativeListener = negativeListener;
        return this;
    }

    public BaseDialogBuilder setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        mDismissListener = dismissListener;
        return this;
    }

    public Dialog build() {
        // The translucent full-screen theme lets the inflated layout cover the whole window
        // without a title bar.
        final Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        // Inflated with no parent because the dialog becomes its parent through setContentView
        // below.
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.dialog_base, null);
        if (!isTransparent) {
            dialogView.setBackgroundColor(mActivity.getResources().getColor(R.color.color_black_65_transparent));
        }

        ImageView bgImage = (ImageView) dialogView.findViewById(R.id.iv_bg_dialog);
        if (mImgResId != 0) {
            bgImage.setImageResource(mImgResId);
        }

        TextView messageText = (TextView) dialogView.findViewById(R.id.tv_dialog_msg);
        messageText.setText(mMessage);

        // One-button mode ignores both listeners and autoDismiss; its button only dismisses.
        if (!has2Btns) {
            TextView neutralBtn = (TextView) dialogView.findViewById(R.id.tv_dialog_neutral);
            neutralBtn.setVisibility(View.VISIBLE);
            neutralBtn.setText(mNeutralText);
            neutralBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        } else {
            TextView positiveBtn = (TextView) dialogView.findViewById(R.id.tv_dialog_confirm);
            positiveBtn.setVisibility(View.VISIBLE);
            positiveBtn.setText(mPositiveText);
            positiveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener runs before any auto dismiss, with the dialog and
                    // BUTTON_POSITIVE, so it can dismiss the dialog itself when autoDismiss is
                    // false.
                    if (mPositiveListener != null) {
                        mPositiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
            TextView negativeBtn = (TextView) dialogView.findViewById(R.id.tv_dialog_cancel);
            negativeBtn.setVisibility(View.VISIBLE);
            negativeBtn.setText(mNegativeText);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNegativeListener != null) {
                        mNegativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    if (autoDismiss) {
                        dialog.dismiss();
                    }
                }
            });
        }
        // setCancelable(false) stops the back key from cancelling the dialog, so it closes only
        // through a button or a dismiss call; a null dismiss listener is accepted.
        dialog.setContentView(dialogView);
        dialog.setOnDismissListener(mDismissListener);
        dialog.setCancelable(false);
        return dialog;
    }
}
