package com.melroria.common.data.volley;

/**
 * A failed request: the server's errorCode and message, or one of the transport failures below.
 */
public class VolleyError extends Exception {

    private int code;

    public VolleyError(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
