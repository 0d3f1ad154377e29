/*
 * Drives the Register and Login screens through their views against a local TestServer: the
 * verification-code request and its countdown, the per-field checks before sign-up, sign-up
 * leading into login, a refused step, and the agreement link. payload decrypts the data params, so
 * the tests compare the exact JSON the app built. setUp empties the token and opens Register
 * before each test.
 */
package com.melroria.module.login;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.melroria.R;
import com.melroria.TestServer;
import com.melroria.common.base.App;
import com.melroria.common.base.Constants;
import com.melroria.common.data.mode.NetworkConstants;
import com.melroria.module.common.webView.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLDecoder;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

    private TestServer server;
    private Register register;
    private EditText phone, key, password;
    private Button getKey, registerButton;
    private CheckBox agree;

    @Before
    public void setUp() throws Exception {
        server = new TestServer();
        App.getInstance().setToken("");
        register = Robolectric.buildActivity(Register.class).setup().get();
        phone = (EditText) register.findViewById(R.id.register_phone);
        key = (EditText) register.findViewById(R.id.register_key);
        password = (EditText) register.findViewById(R.id.register_password);
        getKey = (Button) register.findViewById(R.id.register_get_key);
        registerButton = (Button) register.findViewById(R.id.register);
        agree = (CheckBox) register.findViewById(R.id.register_remember);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The JSON that a request's data param hides, decrypted as the server does.
     */
    private static String payload(String request) throws Exception {
        // Everything after data= is taken as the param, so data must be the last param; it is
        // URL-decoded back to Base64 first.
        String data = URLDecoder.decode(request.substring(request.indexOf("data=") + 5), "UTF-8");
        // The AES key is the 16-byte MD5 digest of the key constant; if the data was not encrypted
        // this way, doFinal throws or returns garbage.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(Constants.LOGIN_ENCRYPT_KEY.getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        return new String(cipher.doFinal(Base64.getDecoder().decode(data)), "UTF-8");
    }

    private void fillIn() {
        phone.setText("13800000000");
        key.setText("123456");
        password.setText("pw123");
        agree.setChecked(true);
    }

    @Test
    public void aCodeRequestStartsTheCountdown() throws Exception {
        // With the phone empty, the click only shows a message; requests.get(0) below being
        // getSign shows that no request went out.
        getKey.performClick();
        assertEquals("请输入手机号", TestServer.toastText());

        server.answer("member/getSign.do", "{\"resultCode\":\"S1\"}").answer("member/sendCode.do", "{\"resultCode\":true}");
        phone.setText("13800000000");
        getKey.performClick();
        TestServer.await(() -> !getKey.isEnabled());
        assertEquals("GET member/getSign.do mobile=13800000000", server.requests.get(0));
        // The sign S1 from the first answer goes into the encrypted sendCode payload, so the two
        // requests run in order.
        assertEquals("{\"mobile\":\"13800000000\",\"codeSign\":\"S1\",\"type\":\"1\",\"source\":\"android\"}", payload(server.requests.get(1)));
        assertEquals("重新获取(60s)", getKey.getText().toString());
        // The countdown starts at 60 seconds; 62 seconds of looper time runs it out, after which
        // the text resets and the button is enabled again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
        assertEquals("重新获取", getKey.getText().toString());
        assertTrue(getKey.isEnabled());
    }

    @Test
    public void eachMissingFieldGivesItsMessageAndTheButtonComesBack() {
        // Messages and fills pair by index: each click fails on the next empty field, which is
        // then filled, so the checks run phone, code, password, agreement.
        String[] messages = {"请输入手机号", "请输入验证码", "请输入密码", "请阅读并同意用户协议"};
        Runnable[] fills = {() -> phone.setText("13800000000"), () -> key.setText("123456"), () -> password.setText("pw123"), () -> agree.setChecked(true)};
        for (int i = 0; i < messages.length; i++) {
            registerButton.performClick();
            assertEquals(messages[i], TestServer.toastText());
            assertTrue(registerButton.isClickable());
            fills[i].run();
        }
        // None of the four refusals sent a request.
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void signingUpLogsInAndClosesRegisterAndLogin() throws Exception {
        // Login is opened first so the test can see sign-up close it too.
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        server.answer("member/register.do", "{\"resultCode\":true}").answer("member/getNonce.do", "{\"resultCode\":\"N1\"}")
                .answer("member/login.do", "{\"resultCode\":\"T9\"}");
        fillIn();
        registerButton.performClick();
        TestServer.await(() -> register.isFinishing());
        server.assertLastRequest("GET member/login.do");
        // Requests run register, getNonce, login, so index 2 is the login payload, with nonce N1
        // and an empty pushToken.
        assertEquals("{\"mobile\":\"13800000000\",\"source\":\"android\",\"nonce\":\"N1\",\"password\":\"pw123\",\"pushToken\":\"\"}",
                payload(server.requests.get(2)));
        assertTrue(server.requests.get(0).startsWith("POST member/register.do "));
        assertTrue(server.requests.get(0).contains("code=123456"));
        assertEquals("T9", App.getInstance().getToken());
        assertTrue(login.isFinishing());
    }

    @Test
    public void aRefusedStepShowsTheServersMessage() {
        server.answer("member/register.do", "{\"errorCode\":10003,\"message\":\"验证码错误\"}");
        fillIn();
        registerButton.performClick();
        // The button goes unclickable on the click itself and comes back only after the error is
        // handled.
        assertFalse(registerButton.isClickable());
        TestServer.await(() -> registerButton.isClickable());
        assertEquals("验证码错误", TestServer.toastText());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // No progress dialog may be left showing after the failure.
            assertFalse(dialog instanceof ProgressDialog && dialog.isShowing());
        }
        assertFalse(register.isFinishing());
    }

    @Test
    public void logInKeepsTheTokenAndClosesAndItsLinkOpensRegister() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.login_register).performClick();
        // The link's intent is only read here, not started.
        assertEquals(Register.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        server.answer("member/getNonce.do", "{\"resultCode\":\"N2\"}").answer("member/login.do", "{\"resultCode\":\"T3\"}");
        ((EditText) login.findViewById(R.id.login_phone)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_password)).setText("pw123");
        login.findViewById(R.id.login).performClick();
        TestServer.await(() -> login.isFinishing());
        // With no register step, index 0 is getNonce and index 1 is the login request.
        assertTrue(payload(server.requests.get(1)).contains("\"nonce\":\"N2\",\"password\":\"pw123\""));
        assertEquals("T3", App.getInstance().getToken());
    }

    @Test
    public void theAgreementLinkOpensItsPage() {
        register.findViewById(R.id.register_agree).performClick();
        Intent intent = shadowOf(register).getNextStartedActivity();
        // The page is built from the intent the link fired.
        WebView page = Robolectric.buildActivity(WebView.class, intent).setup().get();
        assertEquals("注册", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        android.webkit.WebView webView = (android.webkit.WebView) page.findViewById(R.id.web_view);
        // The URL is API_URL plus h5/agreement.html, so it points at the TestServer too.
        assertEquals(NetworkConstants.API_URL + "h5/agreement.html", shadowOf(webView).getLastLoadedUrl());
    }
}
