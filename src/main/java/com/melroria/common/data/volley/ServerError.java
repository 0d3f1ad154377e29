package com.melroria.common.data.volley;

/**
 * The request failed in transport: the server answered with an HTTP error.
 */
public class ServerError extends VolleyError {

    public ServerError() {
        super(0, "服务器异常");
    }
}
