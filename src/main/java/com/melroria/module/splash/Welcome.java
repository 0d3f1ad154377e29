package com.melroria.module.splash;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.melroria.module.main.MainActivity;

/**
 * 启动页: opens the main screen, which closes this one through instance.
 */
public class Welcome extends Activity {

    public static Welcome instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        startActivity(new Intent(this, MainActivity.class));
    }
}
