package com.dev.alamin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;

public class BrowserActivity extends AppCompatActivity {
    private WebView webView;
    private String postUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);
        webView = findViewById(R.id.webView);

        postUrl = getIntent().getStringExtra("url");
        System.out.println("masuk url=" + postUrl);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(postUrl);

        webView.setHorizontalScrollBarEnabled(false);
    }
}
