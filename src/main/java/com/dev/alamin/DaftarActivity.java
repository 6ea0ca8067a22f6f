/*
 * Registers a new account. The sign-up button checks the form, shows a blocking progress dialog,
 * and posts the fields as JSON from a background task. The reply is parsed with Gson into a
 * GenericResp. On success it starts FcmRegistrationIntentService with the returned phone and agent
 * code, and a dialog leads on to MasukActivity once it closes; on failure a toast shows the error.
 * While the screen is resumed, a local broadcast with action ACTION_UPDATE_DATA refills the
 * referral code field from MyApplication's install referrer.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.service.FcmRegistrationIntentService;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

public class DaftarActivity extends AppCompatActivity {
    private Button btnSignIn, btnSignUp;
    private EditText inputName, inputPhone, inputAlamat, inputPin, inputRefCode;
    private ProgressDialog progressDialog;
    private OkHttpClient client;
    private SessionManager session;
    private String response;
    private createMessageDialog messageDialog;
    /**
     * Registered in onResume and unregistered in onPause, so referral updates only reach the form
     * while the screen is in the foreground.
     */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daftar);

        client = new OkHttpClient();

        messageDialog = new createMessageDialog(this);

        session = new SessionManager(getApplicationContext());

        inputName = findViewById(R.id.nama);
        inputPhone = findViewById(R.id.phone);
        btnSignIn = findViewById(R.id.sign_in_button);
        btnSignUp = findViewById(R.id.sign_up_button);
        inputAlamat = findViewById(R.id.alamat);
        inputRefCode = findViewById(R.id.refcode);
        inputPin = findViewById(R.id.password);

        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DaftarActivity.this,MasukActivity.class);
                startActivity(intent);
                // finish removes this screen from the back stack, so pressing Back on the sign-in
                // screen does not return here.
                finish();
            }
        });

        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every field is trimmed, so input made only of spaces counts as empty in the
                // checks below.
                String phone = inputPhone.getText().toString().trim();
                String pin = inputPin.getText().toString().trim();
                String name = inputName.getText().toString().trim();
                String alamat = inputAlamat.getText().toString().trim();
                String refCode = inputRefCode.getText().toString().trim();

                if (TextUtils.isEmpty(phone)) {
                    messageDialog.createErrorDialog("Masukkan Nama!").show();
                    return;
                }
                if (TextUtils.isEmpty(name)) {
                    messageDialog.createErrorDialog("Masukkan Nama!").show();
                    return;
                }
                if (TextUtils.isEmpty(alamat)) {
                    messageDialog.createErrorDialog("Masukkan Alamat!").show();
                    return;
                }
                // Only the pin has a length rule, at least four characters after trimming; for
                // example '12 ' trims to '12' and is rejected. The referral code may be left
                // empty.
                if (pin.length() < 4){
                    messageDialog.createErrorDialog("Pin terlalu pendek, Masukkan minimal 4 karakter!").show();
                    return;
                }

                // Kept in a field so the task's onPostExecute can dismiss it; it is shown before
                // register starts the background work.
                progressDialog = ProgressDialog.show(DaftarActivity.this, "Loading", "please wait..", true);
                register(phone, name,alamat, pin, refCode);
            }
        });
    }

    /**
     * The values reach doInBackground through execute, whose order (phone, name, pin, alamat,
     * refCode) differs from this method's parameter order. So strings[2] is the pin and strings[3]
     * is the address.
     */
    private void register(final String phone, final String name, final String alamat, final String pin, final String refCode){


        new AsyncTask<String, Void, GenericResp>() {
            AlertDialog.Builder alertDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                // The builder is created here on the UI thread and filled in later by
                // onPostExecute.
                alertDialog = new AlertDialog.Builder(DaftarActivity.this);
            }

            @Override
            protected GenericResp doInBackground(String... strings) {

                try {
                    JSONObject jsonObjectSend = new JSONObject();
                    // A JSONException from put is only printed, so the request still goes out with
                    // whatever keys were added before it.
                    try {
                        jsonObjectSend.put("handphone", strings[0]);
                        jsonObjectSend.put("name", strings[1]);
                        jsonObjectSend.put("pin", strings[2]);
                        jsonObjectSend.put("alamat", strings[3]);
                        jsonObjectSend.put("kodeupline", strings[4]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Any exception from the call, from trim on a null body, or from Gson parsing
                    // lands in the outer catch. That catch stores the message and returns null.
                    String resp = ApiOkhttp.POST("",
                            "http://203.0.113.10:82/appservicepayment/api/daftarbaru",
                            jsonObjectSend.toString());

                    System.out.println("masuk response:"+resp.trim());
                    Gson gson = new Gson();
                    return gson.fromJson(resp, GenericResp.class);

                } catch (Exception ex) {
                    // Kept for onPostExecute, which runs on the UI thread where the toast can be
                    // shown.
                    pesanError = ex.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                // Dismissed first, so the blocking dialog closes on every outcome.
                progressDialog.dismiss();

                // Null means the request or parsing failed in doInBackground. A refusal from the
                // server arrives instead as a non-null response whose isSuccess is false.
                if (resp == null) {
                    Toast.makeText(DaftarActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                } else if (resp.isSuccess()) {

                    System.out.println("isSuccess:"+resp.getData());
                    // On success the data map is read for phone, kodeagen and message, calling
                    // toString on each value directly.
                    final String phone = resp.getData().get("phone").toString();
                    final String kodeAgen = resp.getData().get("kodeagen").toString();
                    // The same phone value goes in both the username and phone extras, together
                    // with the agent code.
                    Intent intent = new Intent(DaftarActivity.this, FcmRegistrationIntentService.class);
                    intent.putExtra("username",phone);
                    intent.putExtra("phone",phone);
                    intent.putExtra("kodeagen",kodeAgen);
                    startService(intent);

                    System.out.println("startService:");
                    // The server's message becomes the title while the body text is fixed. OK
                    // cancels the dialog, and cancelling also fires the dismiss listener, so any
                    // way of closing it opens MasukActivity and finishes this screen.
                    alertDialog.setMessage("Pendaftaran berhasil")
                            .setTitle(resp.getData().get("message").toString())
                            .setNeutralButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                                public void onDismiss(DialogInterface dialog) {
                                    Intent intentMasuk = new Intent(DaftarActivity.this, MasukActivity.class);
                                    startActivity(intentMasuk);
                                    finish();
                                }
                            }).create().show();

                    System.out.println("masuk message:"+resp.getData().get("message").toString());
                } else {
                    // For a refused registration, the server's reason is read from the error key
                    // of the data map.
                    Toast.makeText(DaftarActivity.this, resp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                }
            }
        }.execute(phone, name, pin, alamat, refCode);
    }

    /**
     * Fills the referral code field with the detected install referrer, if any.
     */
    private void updateData() {
        // Starts empty, so when no referrer is detected the field is cleared rather than left with
        // old text.
        String refCode = "";
        boolean isReferrerDetected = MyApplication.isReferrerDetected(getApplicationContext());
        if (isReferrerDetected) {
            refCode = MyApplication.getReferrerDataRaw(getApplicationContext());
        }
        inputRefCode.setText(refCode);
    }

    @Override
    protected void onPause() {
        // Mirrors the registration in onResume; a LocalBroadcastManager does not hold broadcasts
        // for unregistered receivers, so updates sent while paused are not delivered later.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
        super.onPause();
    }

    @Override
    protected void onResume() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver,
                new IntentFilter("ACTION_UPDATE_DATA"));
        super.onResume();
    }
}
