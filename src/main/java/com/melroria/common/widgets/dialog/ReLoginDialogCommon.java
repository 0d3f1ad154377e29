/*
 * Wraps AlertDialog in chainable setters, so BaseActivity.reLogin can set the message and both
 * buttons and call show in one expression. Each button passes this dialog to the DialogClick,
 * which decides whether to dismiss it.
 */
package com.melroria.common.widgets.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A message with an OK and a cancel button, each handed to the DialogClick.
 */
public class ReLoginDialogCommon extends AlertDialog {

    public interface DialogClick {
        void okClick(ReLoginDialogCommon dialogCommon);

        void cancelClick(ReLoginDialogCommon dialogCommon);
    }

    public ReLoginDialogCommon(Context context) {
        super(context);
    }

    public ReLoginDialogCommon setMessage(String message) {
        // Takes a String, so it overloads AlertDialog's setMessage rather than overriding it, and
        // it returns this for chaining.
        super.setMessage(message);
        return this;
    }

    public ReLoginDialogCommon setDialogClick(String ok, String cancel, final DialogClick dialogClick) {
        setButton(BUTTON_POSITIVE, ok, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogClick.okClick(ReLoginDialogCommon.this);
            }
        });
        setButton(BUTTON_NEGATIVE, cancel, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialogClick.cancelClick(ReLoginDialogCommon.this);
            }
        });
        return this;
    }
}
