package com.melroria.common.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * A short message in a dialog of its own; its caller places and dismisses it.
 */
public class ToastDialog extends Dialog {

    public ToastDialog(Context context, String text) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView textView = new TextView(context);
        textView.setPadding(32, 24, 32, 24);
        textView.setText(text);
        setContentView(textView);
    }
}
