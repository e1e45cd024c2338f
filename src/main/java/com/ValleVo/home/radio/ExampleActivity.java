/*
 * Full-screen WebView page for the url passed in the intent, with the view built in code rather
 * than from a layout.
 */
package com.ValleVo.home.radio;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the TV page given in the "url" extra.
 */
public class ExampleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        // JavaScript is switched on before loadUrl, so the page's scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
