/*
 * Takes a customer ID for the product named by the title extra and runs an inquiry against the
 * server. A 0000 result opens PaymentPayActivity with the inquiry response for confirmation. The
 * agent code and phone number come from the logged-in user in SessionManager. The title serves as
 * both the toolbar title and the request's produk field. The request runs in an AsyncTask that
 * posts JSON through ApiOkhttp and parses a GenericResp, and outcomes are shown in dialogs or a
 * toast.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class BpjsActivity extends AppCompatActivity {
    private SessionManager session;
    private EditText inputMsisdn, inputPin;
    private ProgressBar progressBar;
    private Button btn_submit;
    private String s_msisdn, s_produk, phoneNumber;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bpjs);
        session = new SessionManager(getApplicationContext());
        // Captured once at creation and passed to ApiOkhttp.POST, not placed in the request body.
        phoneNumber = session.getUserLogin().getPhone();
        // Null if the launching intent has no title extra.
        s_produk = getIntent().getStringExtra("title");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(s_produk);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        messageDialog = new createMessageDialog(this);
        progressBar = findViewById(R.id.progressBar);
        inputMsisdn = findViewById(R.id.msisdn);
        btn_submit = findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_msisdn = inputMsisdn.getText().toString();

                // At least 9 characters are required; for example, an 8-character ID shows the
                // error dialog and sends nothing.
                if (s_msisdn.length() < 9) {
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                } else {
                    inquiry(session.getUserLogin().getKode_agen(), s_msisdn, s_produk, phoneNumber);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the payment screen, so a previous
        // customer ID is never left in the field.
        inputMsisdn.setText("");
    }

    private void inquiry(final String username, final String Utujuan, final String produk, final String handphone) {
        AsyncTask<String, Void, GenericResp> task = new AsyncTask<String, Void, GenericResp>() {
            String pesanError;
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(BpjsActivity.this, "transaksi..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {

                    JSONObject js = new JSONObject();
                    try {
                        // The username key carries the agent code passed as the first execute
                        // argument.
                        js.put("username", params[0]);
                        js.put("idpelanggan", params[1]);
                        js.put("produk", params[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("js.toString():" + js.toString());
                    String url = "http://203.0.113.41:82/appservicepayment/transaksi/inquiryppob";
                    String response = ApiOkhttp.POST(params[3], url, js.toString());
                    System.out.println("masukresponse:" + response.trim());

                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    System.out.println("response:" + e.getMessage());
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                progressDialog.dismiss();
                // Null means the background step threw, and its message is shown in the error
                // dialog.
                if (resp == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (resp.isSuccess()) {
                    System.out.println("masukisSuccess:" + resp.getData());
                    String rc = resp.getData().get("rc").toString();
                    System.out.println("masukrespon:" + resp.getData().get("respon").toString());
                    // A successful response with any rc other than 0000 shows the respon text in
                    // an error dialog instead of moving on.
                    if (rc.equalsIgnoreCase("0000")) {
                        System.out.println("rc:" + rc);
                        Intent intent = new Intent(BpjsActivity.this, PaymentPayActivity.class);
                        intent.putExtra("judul", "Konfirmasi Pembayaran");
                        intent.putExtra("rc", resp.getData().get("rc").toString());
                        intent.putExtra("respon", resp.getData().get("respon").toString());
                        intent.putExtra("produk", resp.getData().get("produk").toString());
                        // The customer ID comes from the value the user entered, not from the
                        // response.
                        intent.putExtra("idpelanggan", Utujuan);
                        // This screen is not finished, so going back returns here with the field
                        // cleared by onResume.
                        startActivity(intent);
                    } else {
                        messageDialog.createErrorDialog(resp.getData().get("respon").toString()).show();
                    }
                } else {
                    // A non-success response reads the data's error key instead of respon.
                    Toast.makeText(BpjsActivity.this, resp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        task.execute(username, Utujuan, produk, handphone);

    }
}
