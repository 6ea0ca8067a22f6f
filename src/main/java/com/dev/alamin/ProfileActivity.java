/*
 * Loads and displays the logged-in agent's account details. `onCreate` resolves the phone number
 * from Firebase when the session type is "1" and a user is signed in, and otherwise from the
 * session user. It then posts the agent code, a PIN value and the stored token on an AsyncTask.
 * The reply's "data" object fills the profile text views. `onDestroy` cancels that task and
 * dismisses its progress dialog, which is shared between the task and the activity.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.alamin.model.User;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.google.firebase.auth.FirebaseAuth;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;
    /**
     * Computed in onCreate and only logged there; the request does not use it.
     */
    String phoneNumber;
    /**
     * Held as a field so that `onDestroy` can cancel the request when the screen closes.
     */
    private AsyncTask<String, Void, String> accountTask;
    /**
     * Created in `onPreExecute`, dismissed in `onPostExecute`, and dismissed again in `onDestroy`.
     */
    private ProgressDialog progressDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        SessionManager session = new SessionManager(this);
        SessionManager.getPreferences(ProfileActivity.this, "location");

        mAuth = FirebaseAuth.getInstance();
        if (session.getType().equals("1")){
            if (mAuth.getCurrentUser() != null){

                   phoneNumber = mAuth.getCurrentUser().getPhoneNumber();
                    // Turns an international number into local form, for example "+6281234" into
                    // "081234". `replace` changes every occurrence, not only a leading prefix.
                    phoneNumber = phoneNumber.replace("+62","0");
                    System.out.println("phoneNumber="+phoneNumber);

            } else {
                phoneNumber = session.getUserLogin().getPhone();
            }

        } else {

            phoneNumber = session.getUserLogin().getPhone();
        }

        User u = session.getUserLogin();
        session.getPref("phone");
        // The stored token is forwarded to the server as the third request parameter.
        String token = session.getPref("token");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // These arguments reach `doInBackground` as `params[0]`, `params[1]` and `params[2]`, in
        // this order.
        getAccount(u.getKode_agen(),"1234",token);
    }

    @Override
    protected void onDestroy() {
        // `cancel(true)` interrupts the worker if it is still running, and the platform then calls
        // `onCancelled` instead of `onPostExecute`.
        accountTask.cancel(true);
        progressDialog.dismiss();
        super.onDestroy();
    }
    private void getAccount(final String kodeAgen,final String pin,final String token ){
        accountTask = new AsyncTask<String, Void, String>() {
            private String pesanError;
            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(ProfileActivity.this, "Request",
                        "get data", true);
            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    JSONObject jsnParams = new JSONObject();
                    try {
                        jsnParams.put("kodeagen", params[0]);
                        jsnParams.put("pin", params[1]);
                        jsnParams.put("token", params[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The captured `kodeAgen` parameter is the same value as `params[0]`.
                    String response = ApiOkhttp.POST(kodeAgen, "http://203.0.113.10:82/appservicepayment/request/getaccountagen", jsnParams.toString());
                    System.out.println("response:"+response.trim());
                    // A null body throws in `trim`, which sends it to the catch as a failure.
                    return response.trim();


                } catch (Exception e){

                    pesanError = e.getMessage();
                    // A null return tells `onPostExecute` to show `pesanError` as a toast instead
                    // of parsing.
                    return null;
                }

            }
            // The views are task fields and are looked up only after a non-null reply.
            TextView txtKodeAgen,txtNama,txtPhone,txtEmail,
                    txtDeposit,txtPoin,txtBonus;
            TextView txtLocation;
            TextView txtJmlDownline,txtJmlTrx,txtJmlPemakaian;
            @Override
            protected void onPostExecute(String result) {
                progressDialog.dismiss();
                if (result == null){

                    Toast.makeText(ProfileActivity.this, pesanError, Toast.LENGTH_SHORT).show();

                } else {

                     txtKodeAgen = findViewById(R.id.tvKode);
                     txtNama = findViewById(R.id.tvUser);
                     txtLocation = findViewById(R.id.location_address_view);
                     txtPhone = findViewById(R.id.tvPhone);
                     txtEmail = findViewById(R.id.tvEmail);
                     txtDeposit = findViewById(R.id.tvDeposit);
                     txtBonus = findViewById(R.id.tvBonus);
                     txtPoin = findViewById(R.id.tvPoin);
                     txtJmlDownline = findViewById(R.id.tvDownline);
                     txtJmlTrx = findViewById(R.id.tvjmltrx);
                     txtJmlPemakaian = findViewById(R.id.tvpemakaian);
                    System.out.println("Respon Sukses");
                      try {
                          // All values are read before any view is set, so a single missing key
                          // throws before any text changes and only the error toast appears.
                          JSONObject json = new JSONObject(result);
                          JSONObject jsonObject = json.getJSONObject("data");
                          String phone = jsonObject.getString("phone");
                          String alamat = jsonObject.getString("alamat");

                          String nama = jsonObject.getString("nama");
                          String messenger = jsonObject.getString("messenger");
                          String kodeAgen = jsonObject.getString("kodeagen");
                          String bonus = jsonObject.getString("bonus");
                          // The value is discarded; reading it only requires that "terdaftar" be
                          // present in the reply.
                          jsonObject.getString("terdaftar");
                          String deposit = jsonObject.getString("deposit");
                          String poin = jsonObject.getString("poin");
                          String jmldownline = jsonObject.getString("jumlah_downline");
                          String jmltrx = jsonObject.getString("jumlah_trx");
                          String pemakaian = jsonObject.getString("pemakaian_saldo");
                          System.out.println("phone=="+phone);
                          txtKodeAgen.setText(kodeAgen);
                          txtNama.setText(nama);
                          txtLocation.setText(alamat);
                          txtDeposit.setText( deposit );
                          txtBonus.setText(  bonus);
                          txtPhone.setText(phone);
                          txtEmail.setText(messenger);
                          txtPoin.setText(poin);
                          txtJmlDownline.setText(jmldownline);
                          txtJmlTrx.setText(jmltrx);
                          txtJmlPemakaian.setText(pemakaian);
                      } catch (JSONException e)
                      {
                          e.printStackTrace();
                          Toast.makeText(ProfileActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                      }


                }



            }
        };

        accountTask.execute(kodeAgen,pin,token);
    }

}
