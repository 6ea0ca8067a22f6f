/*
 * Collects an agent's address and transaction PIN to complete registration, then posts them
 * together with the device's Firebase token. The agent code and name come from intent extras, or
 * from the session user when no kodeagen extra is given. The name only fills the name field and is
 * not sent. After the checks pass, updateDataAgen runs an AsyncTask whose reply decides the next
 * screen. On success the session is updated through createStatusUser and MainActivity opens; on an
 * unsuccessful reply MasukActivity opens; this activity finishes in both cases.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateDataActivity extends AppCompatActivity {
    private EditText inputPin,inputNama,inputAlamat;
    private ProgressBar progressBar;
    private Button btnSubmit;
    private SessionManager session;
    private createMessageDialog messageDialog;
    private String kodeAgen,nama;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_data);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("Input Data");
        session = new SessionManager(getApplicationContext());
        messageDialog = new createMessageDialog(this);

        kodeAgen = getIntent().getStringExtra("kodeagen");
        nama = getIntent().getStringExtra("nama");

        System.out.println("masuk kodeAgen:"+kodeAgen);

        // The session is used only when the kodeagen extra is missing. In that case both the code
        // and the name come from the session user, replacing any nama extra.
        if(kodeAgen==null) {
            kodeAgen = session.getUserLogin().getKode_agen();
            nama = session.getUserLogin().getName();
        }

        inputNama = findViewById(R.id.nama);
        inputAlamat = findViewById(R.id.alamat);
        inputPin = findViewById(R.id.pin);
        btnSubmit = findViewById(R.id.btn_submit);
        progressBar = findViewById(R.id.progressBar);

        inputNama.setText(nama);

        progressBar.setVisibility(View.GONE);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String alamat = inputAlamat.getText().toString();
                String pin = inputPin.getText().toString();
                // The address must be non-empty and the PIN at least four characters long. For
                // example, "123" is rejected and "1234" is accepted. Only the lengths are checked.
                if(alamat.length()<1){
                    messageDialog.createErrorDialog("Alamat tidak boleh kosong").show();
                }else
                if(pin.length()<4){
                    messageDialog.createErrorDialog("Pin transaksi tidak boleh kurang dari 4 digit").show();
                }else{
                    updateDataAgen(kodeAgen, alamat,pin);
                }

            }
        });

    }

    private void updateDataAgen(String kodeagen,String alamat, String pin){
        // The token is read on the UI thread before the task starts. FirebaseInstanceId.getToken
        // can return null while no token exists yet, and JSONObject.put with a null value drops
        // the key, so the body then has no token entry.
        final String token = FirebaseInstanceId.getInstance().getToken();
        new AsyncTask<String, Void, GenericResp>(){

            ProgressDialog progressDialog;
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(UpdateDataActivity.this, "Loading..", "please wait..", true);
            }

            @Override
            protected GenericResp doInBackground(String... args) {
                try {

                    JSONObject js = new JSONObject();


                    try {
                        js.put("kodeagen", args[0]);
                        js.put("alamat", args[1]);
                        js.put("pin", args[2]);
                        js.put("token", args[3]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url_request = "http://203.0.113.10:82/appservicepayment/request/updatedatareg";
                    // The first POST argument is the method's kodeagen parameter, not a value read
                    // from args.
                    String respon = ApiOkhttp.POST(kodeagen, url_request, js.toString());
                    System.out.println("masuk response:" + respon.trim());
                    return new Gson().fromJson(respon, GenericResp.class);

                }catch (Exception e){

                    pesanError = e.getMessage();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GenericResp response) {
                progressDialog.dismiss();

                if (response == null) {
                    // Connection failures whose message contains "failed to connect" get a fixed
                    // text. Any other exception shows its raw message.
                    if(pesanError != null && pesanError.contains("failed to connect")) {
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }else{
                        messageDialog.createErrorDialog(pesanError).show();
                    }

                } else {
                    if (response.isSuccess()) {
                        // The session status is updated before MainActivity starts. The "email"
                        // extra carries the agent code.
                        session.createStatusUser();
                        Intent iMain = new Intent(UpdateDataActivity.this, MainActivity.class);
                        iMain.putExtra("email", kodeagen);
                        UpdateDataActivity.this.startActivity(iMain);
                        finish();
                    }else {
                        // An unsuccessful reply shows no error message; it sends the user to
                        // MasukActivity and closes this form.
                        Intent iMain = new Intent(UpdateDataActivity.this, MasukActivity.class);
                        UpdateDataActivity.this.startActivity(iMain);
                        finish();
                    }
                }
            }
        }.execute(kodeagen, alamat,pin,token);
    }
}
