package com.melroria.common.data.mode;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melroria.common.base.App;

/**
 * Base of the modules: every request they make goes through one Volley queue.
 */
public class VolleyModule {

    private static RequestQueue requestQueue;

    /**
     * Made on first use, on the application context.
     */
    static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(App.getInstance());
        }
        return requestQueue;
    }
}
