package com.melroria.common.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * One loading dialog at a time, closed by the screen that opened it.
 */
public class ProgressDialogUtil {

    private static ProgressDialog dialog;
    private static Context owner;

    public static void showLoading(Context context) {
        dismiss(owner);
        owner = context;
        dialog = ProgressDialog.show(context, null, "加载中...");
    }

    public static void dismiss(Context context) {
        if (dialog != null && owner == context) {
            dialog.dismiss();
            dialog = null;
            owner = null;
        }
    }
}
