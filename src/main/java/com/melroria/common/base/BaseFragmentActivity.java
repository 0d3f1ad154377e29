package com.melroria.common.base;

import com.melroria.common.data.volley.VolleyError;

/**
 * Base of the tabbed main screen: a failed request shows its message and the empty-state panel.
 */
public class BaseFragmentActivity extends BaseActivity {

    @Override
    protected void successHandle(Object obj, int netNum) {

    }

    @Override
    protected void failedHandle(Object obj, int netNum) {
        checkError((VolleyError) obj);
    }
}
