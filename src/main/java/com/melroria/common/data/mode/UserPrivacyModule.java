package com.melroria.common.data.mode;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.melroria.common.base.App;

/**
 * Clears, off the main thread, what the device keeps of the signed-in user, then sends the code
 * it was given to its Handler.
 */
public class UserPrivacyModule extends AsyncTask<Integer, Void, Integer> {

    private Handler handler;

    public UserPrivacyModule(Handler handler) {
        this.handler = handler;
    }

    @Override
    protected Integer doInBackground(Integer... codes) {
        App.getInstance().getSharedPreferences(App.USER, Context.MODE_PRIVATE).edit().clear().commit();
        return codes[0];
    }

    @Override
    protected void onPostExecute(Integer code) {
        handler.sendEmptyMessage(code);
    }
}
