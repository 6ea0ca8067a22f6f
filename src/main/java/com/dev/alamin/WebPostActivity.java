/*
 * Opens a WebView that POSTs the postData extra to the postUrl extra. The toolbar is titled from
 * the title extra, and its up arrow acts as back.
 */
package com.dev.alamin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

/**
 * Posts postData to postUrl and shows the page that comes back.
 */
public class WebPostActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_post);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getIntent().getStringExtra("title"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        WebView webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // WebView.postUrl sends the bytes as a form-urlencoded body, so the caller must pass
        // postData already encoded. JavaScript is turned on so scripts on the returned page run.
        webView.postUrl(getIntent().getStringExtra("postUrl"), getIntent().getStringExtra("postData").getBytes());
    }
}
