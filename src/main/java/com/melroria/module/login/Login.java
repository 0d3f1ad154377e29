/*
 * Checks the phone and password fields, then chains two UserModule calls through ResultHandler
 * codes. GET_NONCE fetches a nonce, and that nonce goes into Register.loginData for loginSDH under
 * LOGIN; success there closes the screen, since UserModule has already kept the token. Any failure
 * re-enables the button, closes the loading dialog and shows the error.
 */
package com.melroria.module.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.melroria.R;
import com.melroria.common.base.BaseActivity;
import com.melroria.common.data.mode.userModule.UserModule;
import com.melroria.common.data.volley.VolleyError;
import com.melroria.common.utils.ProgressDialogUtil;

/**
 * 登录: phone and password, then nonce and the encrypted log-in, as Register's last two steps.
 */
public class Login extends BaseActivity implements View.OnClickListener {

    public static final int GET_NONCE = 3;

    public static final int LOGIN = 4;

    /**
     * The screen now open, which Register closes once it has logged in.
     */
    public static Login instance;

    private EditText loginPhone, loginPassword;
    private Button login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on each creation, so it refers to the most recent Login opened.
        instance = this;
        setContentView(R.layout.login);
        setTitleImg(0, "登录", 0);
        loginPhone = (EditText) findViewById(R.id.login_phone);
        loginPassword = (EditText) findViewById(R.id.login_password);
        login = (Button) findViewById(R.id.login);
        login.setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login:
                if (TextUtils.isEmpty(loginPhone.getText().toString().trim())) {
                    showText("请输入手机号");
                } else if (TextUtils.isEmpty(loginPassword.getText().toString().trim())) {
                    showText("请输入密码");
                } else {
                    // Stays disabled until a failure or until the screen finishes, so a second tap
                    // cannot start a parallel nonce-and-login chain.
                    login.setEnabled(false);
                    ProgressDialogUtil.showLoading(this);
                    UserModule.getInstance().getNonce(new ResultHandler(GET_NONCE));
                }
                break;
            case R.id.login_register:
                startActivity(new Intent(this, Register.class));
                break;
        }
    }

    @Override
    protected void successHandle(Object obj, int netNum) throws Exception {
        switch (netNum) {
            case GET_NONCE:
                // obj is the nonce string from UserModule's get. The fields are read again here,
                // trimmed as in onClick, rather than stored.
                UserModule.getInstance().loginSDH(new ResultHandler(LOGIN), Register.loginData(loginPhone.getText().toString().trim(),
                        loginPassword.getText().toString().trim(), (String) obj));
                break;
            case LOGIN:
                ProgressDialogUtil.dismiss(this);
                finish();
                break;
        }
    }

    @Override
    protected void failedHandle(Object obj, int netNum) {
        ProgressDialogUtil.dismiss(this);
        login.setEnabled(true);
        VolleyError error = (VolleyError) obj;
        // checkError may show its own network message, open Login for 70000 or ask for re-login
        // for 80000; the error's message is shown after it either way.
        checkError(error);
        showText(error.getMessage());
    }
}
