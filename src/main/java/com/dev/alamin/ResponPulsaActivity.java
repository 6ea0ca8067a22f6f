/*
 * Shows the rc and respon extras under a Status toolbar. The up arrow and the close button share
 * one listener that finishes the screen.
 */
package com.dev.alamin;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/**
 * Shows the server's answer (rc and respon) to a request.
 */
public class ResponPulsaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_respon_pulsa);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Status");
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        // Finishing returns to the screen below. A deposit form that opened this one has already
        // finished itself, so the user does not land on it.
        toolbar.setNavigationOnClickListener(close);
        findViewById(R.id.btn_close).setOnClickListener(close);

        ((TextView) findViewById(R.id.txtRc)).setText(getIntent().getStringExtra("rc"));
        ((TextView) findViewById(R.id.txtRespon)).setText(getIntent().getStringExtra("respon"));
    }
}
