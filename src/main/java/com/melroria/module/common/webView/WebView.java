/*
 * Opens a titled screen. Only when the "webUrl" extra is 1 does it load the agreement page from
 * the configured API server into its web view; any other value leaves the view empty.
 */
package com.melroria.module.common.webView;

import android.os.Bundle;

import com.melroria.R;
import com.melroria.common.base.BaseActivity;
import com.melroria.common.data.mode.NetworkConstants;

/**
 * A page of the server's under the "title" extra; webUrl 1 is the user agreement.
 */
public class WebView extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        setTitleImg(0, getIntent().getStringExtra("title"), 0);
        // A missing extra reads as 0.
        if (getIntent().getIntExtra("webUrl", 0) == 1) {
            android.webkit.WebView webView = (android.webkit.WebView) findViewById(R.id.web_view);
            webView.loadUrl(NetworkConstants.API_URL + "h5/agreement.html");
        }
    }
}
