package com.melroria.common.data.volley;

/**
 * The request failed in transport: no answer in time.
 */
public class TimeoutError extends VolleyError {

    public TimeoutError() {
        super(0, "网络连接超时");
    }
}
