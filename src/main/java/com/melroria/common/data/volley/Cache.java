package com.melroria.common.data.volley;

/**
 * Volley's cache under the name this project imports; Cache.Entry is Volley's entry.
 */
public interface Cache extends com.android.volley.Cache {
}
