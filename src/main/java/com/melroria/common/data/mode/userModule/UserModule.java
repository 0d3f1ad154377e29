package com.melroria.common.data.mode.userModule;

import android.os.Handler;

import com.melroria.common.base.App;
import com.melroria.common.data.mode.NetRequest;
import com.melroria.common.data.mode.NetworkConstants;
import com.melroria.common.data.mode.VolleyModule;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up and log-in calls; like CommonModule, each reports 1 for success and 2 for failure.
 */
public class UserModule extends VolleyModule {

    private static UserModule instance;

    public static UserModule getInstance() {
        if (instance == null) {
            instance = new UserModule();
        }
        return instance;
    }

    /**
     * 获取验证码签名: the sign that the code request for this phone must carry.
     */
    public void getSignCode(final Handler handler, String phone) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("mobile", phone);
        get(handler, "member/getSign.do", jsonRequest);
    }

    /**
     * 获取验证码: data is the encrypted request, already URL-encoded.
     */
    public void getCheckCode(final Handler handler, String data) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("data", data);
        get(handler, "member/sendCode.do", jsonRequest);
    }

    /**
     * 注册
     */
    public void register(final Handler handler, String phone, String code, String password) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("mobile", phone);
        jsonRequest.put("code", code);
        jsonRequest.put("password", password);
        NetRequest netRequest = new NetRequest(handler, NetworkConstants.API_URL + "member/register.do", jsonRequest, 1, 2);
        netRequest.post(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                return true;
            }
        });
    }

    /**
     * 获取登录随机数: the nonce that the next log-in must carry.
     */
    public void getNonce(final Handler handler) {
        get(handler, "member/getNonce.do", new HashMap<String, String>());
    }

    /**
     * 登录: data is the encrypted request, already URL-encoded. The token the server issues is
     * kept in App.
     */
    public void loginSDH(final Handler handler, String data) {
        final HashMap<String, String> jsonRequest = new HashMap<String, String>();
        jsonRequest.put("data", data);
        NetRequest netRequest = new NetRequest(handler, NetworkConstants.API_URL + "member/login.do", jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                String token = result.getString("resultCode");
                App.getInstance().setToken(token);
                return token;
            }
        });
    }

    /**
     * A GET whose resultCode string is the result.
     */
    private void get(Handler handler, String path, HashMap<String, String> jsonRequest) {
        NetRequest netRequest = new NetRequest(handler, NetworkConstants.API_URL + path, jsonRequest, 1, 2);
        netRequest.get(new NetRequest.NetCallBack() {
            @Override
            public Object onSuccess(JSONObject result) throws JSONException {
                return result.getString("resultCode");
            }
        });
    }
}
