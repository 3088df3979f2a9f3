/*
 * Adapts three abstract callbacks into the DialogInterface listener types that BaseDialogBuilder
 * accepts, so one subclass can handle positive, negative and dismiss events together. Each getter
 * returns a new wrapper that forwards its arguments unchanged.
 */
package com.cyvonex.song.view.dialog;

import android.content.DialogInterface;

public abstract class DialogListener {

    public DialogInterface.OnClickListener getPositiveListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onPositiveClick(dialog, which);
            }
        };
    }

    public DialogInterface.OnClickListener getNegativeListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                onNegativeClick(dialog, which);
            }
        };
    }

    public DialogInterface.OnDismissListener getDismissListener() {
        return new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                onDialogDismiss(dialog);
            }
        };
    }

    /**
     * BaseDialogBuilder's positive button reaches this through getPositiveListener with
     * BUTTON_POSITIVE as which.
     */
    public abstract void onPositiveClick(DialogInterface dialog, int which);

    public abstract void onNegativeClick(DialogInterface dialog, int which);

    public abstract void onDialogDismiss(DialogInterface dialog);

}
