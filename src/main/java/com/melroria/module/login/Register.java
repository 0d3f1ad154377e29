/*
 * Runs the sign-up screen as two chains of server calls, each step started from the success branch
 * of the step before. Tapping the code button sends the phone number to getSignCode. GET_KEY turns
 * the returned sign into an encrypted request for a text code, and CHECK_CODE then starts a
 * 60-second countdown on that button. Tapping register checks the form and calls register.
 * REGISTER then fetches a nonce, GET_NONCE logs in with it, and LOGIN closes this screen and the
 * Login screen. Any failure goes to failedHandle, which makes the register button usable again.
 */
package com.melroria.module.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.common.base.App;
import com.melroria.common.base.BaseActivity;
import com.melroria.common.base.Constants;
import com.melroria.common.data.mode.userModule.UserModule;
import com.melroria.common.data.volley.VolleyError;
import com.melroria.common.utils.AES;
import com.melroria.common.utils.ProgressDialogUtil;
import com.melroria.module.common.webView.WebView;
import com.google.gson.Gson;

import java.net.URLEncoder;

/**
 * 注册
 */
public class Register extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes handed to ResultHandler; successHandle and failedHandle switch on them as
     * netNum to know which step of the chains answered.
     */
    public static final int GET_KEY = 0;

    public static final int CHECK_CODE = 1;

    public static final int REGISTER = 2;

    public static final int GET_NONCE = 3;

    public static final int LOGIN = 4;

    private EditText registerPhone, registerKey, registerPassword;
    private Button getKey, register;
    private CheckBox userAgreement;
    private TextView AgreementDetail;
    /**
     * Captured when the code button is tapped and read again in the GET_KEY step, so the code
     * request uses the number as it was at the tap.
     */
    private String phoneNumber;
    /**
     * Set true when the countdown starts (CHECK_CODE) and back to false by TimeHandler when it
     * reaches zero.
     */
    public boolean timeEnd = false;
    private TimeHandler timeHandler;

    private LinearLayout root_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_register);

        // Created on the UI thread, so countdown ticks run on the main looper and may touch views
        // directly.
        timeHandler = new TimeHandler();

        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so it does not fire into the views of a destroyed
        // activity; every tick uses message what 0.
        timeHandler.removeMessages(0);
    }

    private void initView() {
        /** 设置标题栏 */
        setTitleImg(0, "注册", 0);

        registerPhone = (EditText) findViewById(R.id.register_phone);
        registerKey = (EditText) findViewById(R.id.register_key);
        registerPassword = (EditText) findViewById(R.id.register_password);
        getKey = (Button) findViewById(R.id.register_get_key);
        userAgreement = (CheckBox) findViewById(R.id.register_remember);
        AgreementDetail = (TextView) findViewById(R.id.register_agree);
        register = (Button) findViewById(R.id.register);

        root_layout = (LinearLayout) findViewById(R.id.root_layout);
        try {
            // A touch on the background hides the soft keyboard; the listener returns true,
            // consuming the touch, only when a focused window actually had its keyboard hidden.
            root_layout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                        return imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);// 隐藏软件盘
                    }
                    return false;
                }
            });
        } catch (Exception e) {
        }
    }

    private void initData() {
        getKey.setOnClickListener(this);
        AgreementDetail.setOnClickListener(this);
        register.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_get_key:
                phoneNumber = registerPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phoneNumber)) {
                    showText("请输入手机号");
                } else {
                    // First step of the code chain; the success arrives in successHandle as
                    // GET_KEY with the sign string as obj.
                    UserModule.getInstance().getSignCode(new ResultHandler(GET_KEY), phoneNumber);
                }
                break;
            case R.id.register:
                // Disabled before validation to block double submits; every validation failure,
                // failedHandle, the LOGIN step and onResume make it clickable again.
                register.setClickable(false);
                register();
                break;
            case R.id.register_agree:
                Intent intent = new Intent(this, WebView.class);
                intent.putExtra("title", "注册");
                intent.putExtra("webUrl", 1);
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks phone, code, password and the agreement box in that order; the first empty or
     * unchecked one shows its message and re-enables the button, and only when all pass is the
     * loading dialog shown and REGISTER sent.
     */
    private void register() {
        String username = registerPhone.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            showText("请输入手机号");
            register.setClickable(true);
        } else {
            String key = registerKey.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                showText("请输入验证码");
                register.setClickable(true);
            } else {
                String password = registerPassword.getText().toString().trim();
                if (TextUtils.isEmpty(password)) {
                    showText("请输入密码");
                    register.setClickable(true);
                } else {
                    if (!userAgreement.isChecked()) {
                        showText("请阅读并同意用户协议");
                        register.setClickable(true);
                    } else {
                        ProgressDialogUtil.showLoading(this);
                        UserModule.getInstance().register(new ResultHandler(REGISTER), username, key, password);
                    }
                }
            }
        }
    }

    /**
     * Serialized by Gson, which by default leaves out null fields, so each payload carries only
     * the fields its caller sets: mobile, codeSign, type and source for the code request; mobile,
     * password, nonce, pushToken and source for log-in.
     */
    static class JsonRequestParams {
        String mobile;
        String codeSign;
        String type;
        String source;

        String nonce;
        String password;

        String uname;
        String pushToken;
    }

    /**
     * The log-in payload of the GET_NONCE step, encrypted and URL-encoded; Login sends the same.
     */
    static String loginData(String mobile, String password, String nonce) throws Exception {
        JsonRequestParams jsonRequestParams = new JsonRequestParams();
        jsonRequestParams.mobile = mobile;
        jsonRequestParams.password = password;
        jsonRequestParams.nonce = nonce;
        // Set to an empty string rather than left null so the key is still present in the JSON.
        jsonRequestParams.pushToken = "";
        jsonRequestParams.source = "android";
        Gson gson = new Gson();
        String jsonRequestParamsString = gson.toJson(jsonRequestParams);
        String inputData = AES.encrypt(jsonRequestParamsString, Constants.LOGIN_ENCRYPT_KEY);
        return URLEncoder.encode(inputData);
    }

    @Override
    protected void successHandle(Object obj, int netNum) throws Exception {
        super.successHandle(obj, netNum);
        // Runs for every step's success, before the switch.
        register.setBackgroundResource(R.drawable.login_button_selector);
        switch (netNum) {
            case GET_KEY:
                // The GET_KEY response object is the sign string from getSignCode; it is sent back
                // together with the number captured in phoneNumber.
                String sign = (String) obj;
                try {
                    JsonRequestParams jsonRequestParams = new JsonRequestParams();
                    jsonRequestParams.mobile = phoneNumber;
                    jsonRequestParams.codeSign = sign;
                    jsonRequestParams.type = "1";
                    jsonRequestParams.source = "android";
                    Gson gson = new Gson();
                    String jsonRequestParamsString = gson.toJson(jsonRequestParams);
                    String inputData = AES.encrypt(jsonRequestParamsString, Constants.LOGIN_ENCRYPT_KEY);
                    // The AES output is URL-encoded before it is handed to the request.
                    UserModule.getInstance().getCheckCode(new ResultHandler(CHECK_CODE), URLEncoder.encode(inputData));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case CHECK_CODE:
                timeEnd = true;
                // Starts the countdown only after the server confirms the code request, disabling
                // the code button for its duration.
                timeHandler.start(60);
                break;
            case REGISTER:
                // Registration succeeded; a fresh nonce is fetched so the new account can be
                // logged in automatically.
                UserModule.getInstance().getNonce(new ResultHandler(GET_NONCE));
                break;
            case GET_NONCE:
                String nonce = (String) obj;
                try {
                    // The phone and password are read again from the fields, so log-in uses the
                    // text present when the nonce arrives.
                    UserModule.getInstance().loginSDH(new ResultHandler(LOGIN), loginData(registerPhone.getText().toString().trim(),
                            registerPassword.getText().toString().trim(), nonce));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case LOGIN:
                // Log-in done: this screen and, if open, the Login screen are closed, and both
                // first-time flags on App are set to 1.
                finish();
                register.setClickable(true);
                App.getInstance().setIsFirstManage(1);
                App.getInstance().setIsFirstOrder(1);
                if (Login.instance != null) Login.instance.finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen always restores the register button, even if a request had left
        // it disabled.
        register.setClickable(true);
    }

    @Override
    protected void failedHandle(Object obj, int netNum) {
        super.failedHandle(obj, netNum);
        ProgressDialogUtil.dismiss(this);
        register.setFocusable(true);
        register.setClickable(true);
        register.setBackgroundResource(R.drawable.login_button_selector);
        // Failures arrive as VolleyError; its message is shown to the user after the base class's
        // checkError.
        VolleyError error = (VolleyError) obj;
        checkError(error);
        showText(error.getMessage());
    }

    /**
     * Countdown on the code button. Example: start(60) shows 60s and posts a tick in 1 s; each
     * tick subtracts one and reposts while timeFlag holds, so the label runs 59s down to 0s; the
     * next tick finds alTime 0, clears timeEnd and re-enables the button about 61 s after start.
     */
    public class TimeHandler extends Handler {

        public int alTime = 0;

        private boolean timeFlag = true;

        @Override
        public void handleMessage(Message msg) {
            if (alTime == 0) {
                timeEnd = false;
                getKey.setText("重新获取");
                getKey.setEnabled(true);
            } else {
                alTime--;
                getKey.setText("重新获取(" + alTime + "s)");
                // end() clears timeFlag, so the next tick does not repost and the label stops at
                // its current value.
                if (timeFlag)
                    sleep(1000);
            }
        }


        public void start(int seconds) {
            timeFlag = true;
            alTime = seconds;
            sleep(1000);
            getKey.setEnabled(false);
            getKey.setText("重新获取(" + alTime + "s)");
        }

        public void sleep(long delayMillis) {
            // Removing first keeps at most one tick pending, so calling start again restarts the
            // count instead of running two ticks at once.
            removeMessages(0);
            sendMessageDelayed(obtainMessage(0), delayMillis);
        }

        public void end() {
            timeFlag = false;
        }
    }

}
