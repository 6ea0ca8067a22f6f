/*
 * Sign-in screen. It checks that phone and PIN are filled in, posts them as JSON to the login
 * endpoint on a background task, and on success stores the agent in SessionManager. After storing,
 * isStatusUser picks the next screen: MainActivity when the agent's data is marked complete,
 * otherwise UpdateDataActivity with the agent code and name. The register button opens
 * DaftarActivity instead. Network and server errors show in a dialog, and the user stays on the
 * form.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class MasukActivity extends AppCompatActivity {
    private EditText inputPhone, inputPin;
    private SessionManager session;
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_masuk);

        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);

        inputPhone = findViewById(R.id.phone);
        inputPin = findViewById(R.id.password);

        findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = inputPhone.getText().toString().trim();
                String pin = inputPin.getText().toString().trim();

                // Input is trimmed first, so a field holding only spaces counts as empty; unlike
                // the deposit form, this form sets no minimum PIN length.
                if (TextUtils.isEmpty(phone)) {
                    messageDialog.createErrorDialog("Masukkan Nomor HP!").show();
                } else if (TextUtils.isEmpty(pin)) {
                    messageDialog.createErrorDialog("Masukkan PIN!").show();
                } else {
                    login(phone, pin);
                }
            }
        });

        findViewById(R.id.btn_daftar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MasukActivity.this, DaftarActivity.class));
                // Closing the login screen means back from registration does not return here.
                finish();
            }
        });
    }

    private void login(final String phone, final String pin) {
        new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(MasukActivity.this, "Loading..", "please wait..", true);
            }

            @Override
            protected GenericResp doInBackground(String... args) {
                // The body is built on the worker thread from the task arguments: args[0] is the
                // phone and args[1] is the PIN.
                try {
                    JSONObject js = new JSONObject();
                    try {
                        js.put("handphone", args[0]);
                        js.put("pin", args[1]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url_request = "http://203.0.113.10:82/appservicepayment/api/login";
                    // No session exists yet, so the typed phone is passed as the sender.
                    String respon = ApiOkhttp.POST(args[0], url_request, js.toString());
                    System.out.println("masuk response:" + respon.trim());
                    return new Gson().fromJson(respon, GenericResp.class);
                } catch (Exception e) {
                    // Any failure, from the connection or from parsing, ends here; its message is
                    // what the error dialog shows.
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                progressDialog.dismiss();
                if (resp == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (resp.isSuccess()) {
                    String kodeAgen = resp.getData().get("kodeagen").toString();
                    String nama = resp.getData().get("nama").toString();
                    // The agent is stored before isStatusUser runs, because that check compares
                    // the stored code with the status marker.
                    session.createLoginSession(kodeAgen, resp.getData().get("phone").toString(), nama);

                    Intent intent;
                    // If another agent signs in on the same device, the marker still holds the
                    // earlier code, so this agent goes to UpdateDataActivity.
                    if (session.isStatusUser()) {
                        intent = new Intent(MasukActivity.this, MainActivity.class);
                    } else {
                        intent = new Intent(MasukActivity.this, UpdateDataActivity.class);
                        intent.putExtra("kodeagen", kodeAgen);
                        intent.putExtra("nama", nama);
                    }
                    startActivity(intent);
                    // Finishing keeps the login screen out of the back stack.
                    finish();
                } else {
                    messageDialog.createErrorDialog(resp.getData().get("error").toString()).show();
                }
            }
        }.execute(phone, pin);
    }
}
