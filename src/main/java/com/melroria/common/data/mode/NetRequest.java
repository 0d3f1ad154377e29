/*
 * Builds one Volley string request from a base URL, a parameter map and two message codes, and
 * queues it on VolleyModule's shared queue. It reports back through the caller's Handler. get
 * folds the map into the query string, while post leaves it to getParams. Both end in send, whose
 * two listeners turn each outcome into a Handler message.
 */
package com.melroria.common.data.mode;

import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.melroria.common.data.volley.NetworkError;
import com.melroria.common.data.volley.ServerError;
import com.melroria.common.data.volley.TimeoutError;
import com.melroria.common.data.volley.VolleyError;

import org.json.JSONObject;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

/**
 * One call to the server. The JSON answer goes to the NetCallBack, and what that returns reaches
 * the Handler as the success code. A refusal (a non-zero errorCode with its message), a transport
 * failure or a callback that throws reaches it as the failed code with a VolleyError.
 */
public class NetRequest {

    public interface NetCallBack {
        Object onSuccess(JSONObject result) throws JSONException;
    }

    private Handler handler;
    private String url;
    private HashMap<String, String> params;
    /**
     * The message what for a successful reply; failed is the one for every failure, and UserModule
     * passes 1 and 2.
     */
    private int success;
    private int failed;

    public NetRequest(Handler handler, String url, HashMap<String, String> params, int success, int failed) {
        this.handler = handler;
        this.url = url;
        this.params = params;
        this.success = success;
        this.failed = failed;
    }

    /**
     * Appends the params to the URL as they are given; a caller encodes what needs it.
     */
    public void get(NetCallBack callBack) {
        StringBuilder address = new StringBuilder(url);
        char separator = '?';
        // The first parameter gets '?' and later ones '&'. With url "a/b" and params {mobile=1},
        // the address is "a/b?mobile=1". HashMap order decides the order of the parameters, and an
        // empty map leaves the URL as it is.
        for (Map.Entry<String, String> param : params.entrySet()) {
            address.append(separator).append(param.getKey()).append('=').append(param.getValue());
            separator = '&';
        }
        send(Request.Method.GET, address.toString(), callBack);
    }

    /**
     * Sends the params form-encoded.
     */
    public void post(NetCallBack callBack) {
        send(Request.Method.POST, url, callBack);
    }

    private void send(int method, String address, final NetCallBack callBack) {
        StringRequest request = new StringRequest(method, address, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);
                    // optInt gives 0 when errorCode is missing or not a number, so such a response
                    // counts as a success.
                    int errorCode = result.optInt("errorCode");
                    if (errorCode != 0) {
                        reply(failed, new VolleyError(errorCode, result.optString("message")));
                    } else {
                        // What the callback returns becomes msg.obj. If it throws, for example a
                        // JSONException for a missing resultCode, the catch below reports a
                        // failure instead.
                        reply(success, callBack.onSuccess(result));
                    }
                } catch (Exception e) {
                    // Also catches response text that is not JSON; the code 0 keeps it apart from
                    // the server codes that checkError tests.
                    reply(failed, new VolleyError(0, e.getMessage()));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Volley's own error types map to this project's subclasses, which carry code 0
                // and a fixed message, and which checkError treats as a lost network.
                if (error instanceof com.android.volley.TimeoutError) {
                    reply(failed, new TimeoutError());
                } else if (error instanceof com.android.volley.ServerError) {
                    reply(failed, new ServerError());
                } else if (error instanceof com.android.volley.NetworkError) {
                    reply(failed, new NetworkError());
                } else {
                    reply(failed, new VolleyError(0, error.toString()));
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley reads this only for request bodies, so a GET sends its parameters only
                // through the query string that get builds.
                return params;
            }
        };
        VolleyModule.getRequestQueue().add(request);
    }

    private void reply(int what, Object obj) {
        // The message is handled on the Handler's own looper, which is the UI thread for a
        // ResultHandler an activity creates.
        handler.sendMessage(handler.obtainMessage(what, obj));
    }
}
