/*
 * Collects a new downline's name, phone, address and PIN, checks minimum lengths, asks for
 * confirmation, then posts the data to the server with the logged-in agent's code as upline. The
 * submit handler copies the fields into the s_ members, and the confirmation's Yes button reads
 * those members, so the request carries the values checked at click time. registerDownline runs an
 * AsyncTask that builds JSON, posts it through ApiOkhttp and parses a GenericResp with Gson. On
 * the UI thread, success opens ResponPulsaActivity and closes this screen, while failures use
 * createResponDialog popups or a toast.
 */
package com.dev.alamin;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDownlineActivity extends AppCompatActivity {
    private SessionManager session;
    private EditText inputNama, inputPhone, inputPin, inputAlamat;
    private ProgressBar progressBar;
    private Button btn_submit;
    /**
     * Copies of the inputs taken on each submit click; the confirmation callback reads these
     * rather than the EditTexts.
     */
    private String s_nama, s_phone, s_pin, s_alamat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_downline);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tambah Downline");

        // Used at confirmation time to fetch the agent code sent as the upline.
        session = new SessionManager(getApplicationContext());
        inputNama = findViewById(R.id.nama);
        inputPhone = findViewById(R.id.phone);
        inputPin = findViewById(R.id.pin);
        inputAlamat = findViewById(R.id.alamat);
        btn_submit = findViewById(R.id.btn_submit);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_nama = inputNama.getText().toString();
                s_phone = inputPhone.getText().toString();
                s_alamat = inputAlamat.getText().toString();
                s_pin = inputPin.getText().toString();

                // Checks run in order and stop at the first failure, so only one popup shows per
                // click. For example, a one-character name shows the name popup even if the PIN is
                // also short. Only character counts are checked, not content.
                if (s_nama.length() < 2) {
                    Dialog dialog = createResponDialog("Cek Nama");
                    dialog.show();
                } else if (s_phone.length() < 2) {
                    Dialog dialog = createResponDialog("Cek No HP");
                    dialog.show();
                } else if (s_alamat.length() < 2) {
                    Dialog dialog = createResponDialog("Cek Alamat");
                    dialog.show();
                } else if (s_pin.length() < 4) {
                    Dialog dialog = createResponDialog("Cek PIN.. \nPin minimal 4 digit.");
                    dialog.show();
                } else {
                    // The request is sent only from the Yes button. No only logs, and because the
                    // dialog is cancelable, back or an outside tap also closes it without sending.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AddDownlineActivity.this);
                    builder.setTitle("Konfirmasi");
                    builder.setMessage("Data yang anda kirim sudah sesuai ?");
                    builder.setCancelable(true);
                    builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Argument order (name, address, pin, phone, agent code) must match
                            // params[0] to params[4] read in doInBackground.
                            registerDownline(s_nama, s_alamat, s_pin, s_phone, session.getUserLogin().getKode_agen());

                        }
                    });
                    builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            System.out.println("cancel trx");
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        });
    }

    /**
     * Builds an untitled, full-screen dialog with a transparent window so only the custom layout
     * is drawn. requestFeature must come before setContentView, or Android throws. The caller must
     * call show(), and the close button dismisses it.
     */
    private Dialog createResponDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageText = dialog.findViewById(R.id.message);
        messageText.setText(message);

        dialog.findViewById(R.id.close_button).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            }
        );

        return dialog;
    }

    private void registerDownline(final String Uname, final String Ualamat, final String Upass, final String Uphone, final String kodeAgen) {
        AsyncTask<String, Void, GenericResp> task = new AsyncTask<String, Void, GenericResp>() {
            // Set in the background catch block and read in onPostExecute, which AsyncTask runs
            // after doInBackground completes.
            String pesanError;
            ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {
                // Indeterminate, blocking progress popup; it is dismissed first thing in
                // onPostExecute whatever the outcome.
                progressDialog = ProgressDialog.show(AddDownlineActivity.this, "Registrasi..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {

                    JSONObject js = new JSONObject();
                    // A JSONException here is only printed, and the request still goes out with
                    // whatever keys were set.
                    try {
                        js.put("name", params[0]);
                        js.put("alamat", params[1]);
                        js.put("pin", params[2]);
                        js.put("handphone", params[3]);
                        js.put("kodeupline", params[4]);
                        js.put("prefix", "AAC");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url = "http://203.0.113.41:82/appservicepayment/request/registrasidownline";
                    // The phone (params[3]) is passed as the first argument to ApiOkhttp.POST,
                    // along with the URL and the JSON body.
                    String response = ApiOkhttp.POST(params[3], url, js.toString());
                    System.out.println("response:" + response.trim());

                    // Any exception from the network call, the trim of the response, or Gson
                    // parsing lands in the catch below, which returns null and keeps the message.
                    return new Gson().fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp resp) {
                progressDialog.dismiss();
                // Null means the background step threw, and its message is shown in the popup.
                if (resp == null) {
                    Dialog dialog = createResponDialog(pesanError);
                    dialog.show();
                } else if (resp.isSuccess()) {
                    System.out.println("isSuccess:" + resp.getData());
                    System.out.println("startService:");

                    Intent intentTransaksi = new Intent(AddDownlineActivity.this, ResponPulsaActivity.class);
                    // The data map must hold rc and message here; both are converted with toString
                    // before being passed as extras.
                    String rc = resp.getData().get("rc").toString();
                    intentTransaksi.putExtra("rc", rc);
                    String respon = resp.getData().get("message").toString();
                    intentTransaksi.putExtra("respon", respon);
                    startActivity(intentTransaksi);
                    // Finishing removes the form from the back stack, so back from the result
                    // screen does not return to it.
                    finish();
                } else {
                    // On failure, rc 0003 shows the existing registration's kode and nama from the
                    // data map. Any other rc shows the data's error text as a toast.
                    if (resp.getData().get("rc").toString().equals("0003")) {
                        String regHp = resp.getData().get("kode").toString();
                        String regNama = resp.getData().get("nama").toString();

                        AlertDialog.Builder builder = new AlertDialog.Builder(AddDownlineActivity.this);
                        builder.setTitle("Informasi");
                        builder.setMessage("No Hp sudah terdaftar sebelumnya.\nKode: " + regHp + "\nNama: " + regNama);
                        builder.setCancelable(false);
                        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Clears only the phone field and focuses it so a different number
                                // can be typed; the other fields keep their values.
                                inputPhone.setText("");
                                inputPhone.requestFocus();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();

                    } else {
                        Toast.makeText(AddDownlineActivity.this, resp.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Values are passed positionally and read back as params in the same order.
        task.execute(Uname, Ualamat, Upass, Uphone, kodeAgen);
    }
}
