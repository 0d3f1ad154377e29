/*
 * Builds the update prompt from caller text: the title carries the version name, the body shows
 * the message, and the positive button opens path through ACTION_VIEW.
 */
package com.melroria.module.manager.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * 版本更新: the new version's name and log; one button opens the download, the other closes.
 */
public class UpdateAppDialog extends AlertDialog {

    public UpdateAppDialog(final Context context, String message, final String path, String versionName) {
        super(context);
        setTitle("发现新版本 " + versionName);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "立即更新", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses the constructor's context; if no installed app can view the parsed URI,
                // startActivity throws ActivityNotFoundException.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(path)));
            }
        });
        // A null listener leaves the button to dismiss the dialog and do nothing else.
        setButton(BUTTON_NEGATIVE, "以后再说", (OnClickListener) null);
    }
}
