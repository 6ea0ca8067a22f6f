/*
 * Shows the page given by the url extra in a WebView with JavaScript enabled, set before loading
 * so page scripts run, and with the horizontal scrollbar hidden.
 */
package com.dev.alamin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class BrowserActivity extends AppCompatActivity {
    private WebView webView;
    private String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = findViewById(R.id.webView);

        url = getIntent().getStringExtra("url");
        System.out.println("masuk url=" + url);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        webView.setHorizontalScrollBarEnabled(false);
    }
}
