/*
 * Collects an amount and a PIN, builds a JSON body from them and the signed-in agent's code, and
 * posts it to the server on a background task. onCreate sets up the toolbar and the submit button.
 * The button checks both inputs, asks getParams for the body and hands it to kirim. getLayout,
 * getUrl and getParams are hooks a subclass overrides to change the screen, the endpoint and the
 * body; session and messageDialog are protected so those overrides can use them. On success the
 * server's rc and respon go to ResponPulsaActivity and this screen closes; otherwise an error
 * dialog shows.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for a deposit top-up (nominal and PIN); TransferDepositActivity extends it.
 */
public class DepositTopupActivity extends AppCompatActivity {
    protected SessionManager session;
    protected createMessageDialog messageDialog;
    private EditText inputNominal, inputPin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from the overridable hook and must be set before any findViewById
        // below, or those lookups find nothing.
        setContentView(getLayout());
        // Both helpers are created before any listener is attached, because the submit path and
        // getParams read them.
        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);

        String judul = getIntent().getStringExtra("judul");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The "judul" extra picks the title; without it the default deposit title is used.
        getSupportActionBar().setTitle(judul == null ? "Tambah Deposit" : judul);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        inputNominal = findViewById(R.id.nominal);
        inputPin = findViewById(R.id.pin);
        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String nominal = inputNominal.getText().toString().trim();
                String pin = inputPin.getText().toString().trim();
                // The amount only has to be non-empty after trimming, so " 5 " passes as "5". The
                // PIN needs at least 4 characters, so "123" is rejected.
                if (nominal.length() < 1) {
                    messageDialog.createErrorDialog("Cek Nominal").show();
                } else if (pin.length() < 4) {
                    messageDialog.createErrorDialog("Cek PIN.. \nPin minimal 4 digit.").show();
                } else {
                    try {
                        JSONObject js = getParams(nominal, pin);
                        // A null body sends nothing, so the form stays open for another try.
                        if (js != null) {
                            kirim(js);
                        }
                    } catch (JSONException e) {
                        // A JSON error is only printed; no dialog shows and no request is sent.
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    protected int getLayout() {
        return R.layout.activity_deposit_topup;
    }

    protected String getUrl() {
        return "http://203.0.113.10:82/appservicepayment/request/topupdeposit";
    }

    /** The request body, or null once the screen has shown what is missing. */
    protected JSONObject getParams(String nominal, String pin) throws JSONException {
        JSONObject js = new JSONObject();
        // The agent code is read from the stored session, so a signed-in agent must exist before
        // submitting.
        js.put("kodeagen", session.getUserLogin().getKode_agen());
        js.put("nominal", nominal);
        js.put("pin", pin);
        return js;
    }

    private void kirim(JSONObject js) {
        // The task's arguments are the URL first and the body second, matching the execute call
        // below; the result is the parsed answer, or null on any exception.
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            // pesanError is set on the background thread and read in onPostExecute on the UI
            // thread.
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(DepositTopupActivity.this, "request..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... args) {
                try {
                    // The stored phone of the session is passed as the sender.
                    String respon = ApiOkhttp.POST(session.getUserLogin().getPhone(), args[0], args[1]);
                    System.out.println("response:" + respon.trim());
                    return new Gson().fromJson(respon, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                // The progress dialog is dismissed first, so it never stays over the result or the
                // error.
                progressDialog.dismiss();
                if (resp == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (resp.isSuccess()) {
                    Intent i = new Intent(DepositTopupActivity.this, ResponPulsaActivity.class);
                    // Gson fills the Object map with Doubles for JSON numbers, so a numeric rc of
                    // 5 reaches the next screen as the text "5.0".
                    i.putExtra("rc", resp.getData().get("rc").toString());
                    i.putExtra("respon", resp.getData().get("respon").toString());
                    startActivity(i);
                    // Closing the form means back from the result screen skips it.
                    finish();
                } else {
                    messageDialog.createErrorDialog(resp.getData().get("error").toString()).show();
                }
            }
        }.execute(getUrl(), js.toString());
    }
}
