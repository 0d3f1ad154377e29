/*
 * Holds the process-wide Application object, reachable statically once onCreate has run. It reads
 * and writes the signed-in user's token and first-use flags in the private "user" preferences
 * file, which UserPrivacyModule clears.
 */
package com.melroria.common.base;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {

    /**
     * The preferences file that keeps the signed-in user's data across starts.
     */
    public static final String USER = "user";

    private static App instance;

    private int displayWidth;
    private int displayHeight;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here, so getInstance returns null until Android has created the application.
        instance = this;
    }

    private SharedPreferences user() {
        return getSharedPreferences(USER, MODE_PRIVATE);
    }

    public String getToken() {
        return user().getString("token", "");
    }

    public void setToken(String token) {
        // apply writes to disk in the background, but the new value can be read at once within the
        // same process.
        user().edit().putString("token", token).apply();
    }

    public void setIsFirstManage(int isFirstManage) {
        user().edit().putInt("isFirstManage", isFirstManage).apply();
    }

    public void setIsFirstOrder(int isFirstOrder) {
        user().edit().putInt("isFirstOrder", isFirstOrder).apply();
    }

    public void setDisplayWidth(int displayWidth) {
        this.displayWidth = displayWidth;
    }

    public void setDisplayHeight(int displayHeight) {
        this.displayHeight = displayHeight;
    }
}
