package com.melroria.common.data.volley;

/**
 * The request failed in transport: the server could not be reached.
 */
public class NetworkError extends VolleyError {

    public NetworkError() {
        super(0, "网络连接不可用");
    }
}
