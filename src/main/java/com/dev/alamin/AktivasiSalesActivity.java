/*
 * Toggles a locally stored sales flag. If the preference reads aktif, the button clears it with no
 * server call. Otherwise the button sends the agent code and the entered PIN to the server, and on
 * success stores aktif and closes the screen. The status field caches the preference at creation
 * and is re-read after deletion, and the button label follows it. The request runs in an AsyncTask
 * that posts JSON through ApiOkhttp and parses a GenericResp. Outcomes appear through
 * createMessageDialog dialogs or a toast.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AktivasiSalesActivity extends AppCompatActivity {
    private SessionManager session;
    private String status;
    private Button btnReset;
    private EditText inputPin;
    private ProgressBar progressBar;
    /**
     * Taken from the launching intent's phone extra; it is null when the intent carries no extras.
     */
    private String phone;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_aktivasi_sales);
        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Enable Fitur");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            phone = null;
        } else {
            phone = extras.getString("phone");
        }
        inputPin = findViewById(R.id.passLama);
        btnReset = findViewById(R.id.btn_reset_password);
        progressBar = findViewById(R.id.progressBar);
        // Read once here; the button shows the deactivate label only when the stored value equals
        // aktif, ignoring case.
        status = session.getPref("sales");
        System.out.println("masuk status=" + status);
        if (status.equalsIgnoreCase("aktif")) {
            btnReset.setText("Non Aktifkan");
        }

        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deactivation is purely local and does not contact the server.
                if (status.equalsIgnoreCase("aktif")) {
                    session.delPref("sales");
                    // Re-read after deletion so the next click takes the activation branch.
                    status = session.getPref("sales");
                    messageDialog.createSuccessDialog("OK").show();
                    btnReset.setText("Aktifkan");
                } else {
                    // The PIN is trimmed. An empty result shows a toast and returns before any
                    // progress indicator appears or a request is made.
                    String pin = inputPin.getText().toString().trim();

                    if (TextUtils.isEmpty(pin)) {
                        Toast.makeText(getApplication(), "Masukkan PIN.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Both this bar and the progress dialog from onPreExecute are cleared in
                    // onPostExecute.
                    progressBar.setVisibility(View.VISIBLE);

                    aktivasiSales(session.getPref("kode_agen"), pin);
                }
            }
        });
    }

    private void aktivasiSales(final String kodeAgen, final String pin) {
        AsyncTask<String, Void, GenericResp> task = new AsyncTask<String, Void, GenericResp>() {
            String pesanError;
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(AktivasiSalesActivity.this, "Set Sales", "Request Set Sales", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {

                    JSONObject js = new JSONObject();
                    try {
                        js.put("kodeagen", params[0]);
                        js.put("pin", params[1]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = "http://203.0.113.41:82/appservicepayment/request/getstatussales";
                    // Unlike the other requests, this one passes an empty string as the first POST
                    // argument.
                    String response = ApiOkhttp.POST("", url, js.toString());
                    System.out.println("masuk response:" + response.trim());

                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    // The failure is logged, and its message is kept for the toast in
                    // onPostExecute.
                    Log.d("testapps:", "Koneksi ke server gagal:" + e.getMessage());
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                progressDialog.dismiss();
                progressBar.setVisibility(View.GONE);
                if (resp == null) {
                    Toast.makeText(AktivasiSalesActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                } else if (resp.isSuccess()) {
                    System.out.println("isSuccess:" + resp.getData());
                    System.out.println("startService:");

                    // Only a successful response sets the flag, so the next launch shows the
                    // deactivate label.
                    session.setPref("sales", "aktif");
                    String message = resp.getData().get("message").toString();
                    System.out.println("message:" + message);
                    // The screen closes without showing the server message; it is only printed.
                    finish();
                } else {
                    // A non-success response shows the data's message text in an error dialog, and
                    // the screen stays open.
                    messageDialog.createErrorDialog(resp.getData().get("message").toString()).show();
                }
            }
        };
        task.execute(kodeAgen, pin);
    }
}
