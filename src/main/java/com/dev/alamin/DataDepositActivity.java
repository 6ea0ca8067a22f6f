/*
 * Shows the logged-in agent's deposit history in a RecyclerView. onCreate reads the agent code and
 * token from SessionManager and starts a background POST. onPostExecute parses the datadeposit
 * array into Deposit rows and attaches a HistoryDepositAdapter. When a Firebase user is signed in,
 * their phone number is read and rewritten to a local form.
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.dev.alamin.adapter.HistoryDepositAdapter;
import com.dev.alamin.model.User;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataDepositActivity extends AppCompatActivity {
    private ArrayList<Deposit> depositList;
    private FirebaseAuth mAuth;
    String phoneNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_deposit);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Riwayat Deposit");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        SessionManager session = new SessionManager(this);
        mAuth = FirebaseAuth.getInstance();

        // The +62 country prefix is swapped for a leading 0; for example +62812 becomes 0812.
        if (mAuth.getCurrentUser() != null) {
            phoneNumber = mAuth.getCurrentUser().getPhoneNumber();
            phoneNumber = phoneNumber.replace("+62", "0");
            System.out.println("phoneNumber=" + phoneNumber);
        } else {
            System.out.println("getCurrentUser=null");
        }

        User user = session.getUserLogin();
        String token = session.getPref("token");
        // The pin sent is a fixed literal rather than user input. The request starts before
        // depositList is created below. This works because onPostExecute is posted to the UI
        // thread and cannot run until onCreate has returned.
        getDataDeposit(user.getKode_agen(), "1234", token);

        depositList = new ArrayList<>();
    }

    private void getDataDeposit(final String KodeAgen, final String pin, final String token) {
        new AsyncTask<String, Void, String>() {
            String pesanError;
            ProgressDialog progressDialog;
            RecyclerView recyclerView;
            @Override
            protected void onPreExecute() {
                // The dialog and list view belong to the task, not the activity, and are set up on
                // the UI thread before the background work begins.
                progressDialog = ProgressDialog.show(DataDepositActivity.this, "Request", "get data Deposit", true);
                recyclerView = findViewById(R.id.rvTransaksi);
                recyclerView.setLayoutManager(new LinearLayoutManager(DataDepositActivity.this));
            }

            @Override

            protected String doInBackground(String... strings) {

                try {
                    JSONObject jsonObjectSend = new JSONObject();
                    try {
                        jsonObjectSend.put("kodeagen", strings[0]);
                        jsonObjectSend.put("pin", strings[1]);
                        // As in registration, a put failure is only printed and the request is
                        // still sent.
                        jsonObjectSend.put("token", strings[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The agent code is passed both as the first argument of ApiOkhttp.POST and
                    // inside the JSON body.
                    String resp = ApiOkhttp.POST(KodeAgen,
                            "http://203.0.113.10:82/appservicepayment/request/getdatadepositagen",
                            jsonObjectSend.toString());

                    System.out.println("response:" + resp.trim());
                    // trim on a null body throws, and the catch turns that into a null result and
                    // an error toast.
                    return resp.trim();
                } catch (Exception ex) {
                    pesanError = ex.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String message) {
                progressDialog.dismiss();
                // Null only when the request failed; any non-null text is treated as success and
                // parsed.
                if (message == null) {
                    Toast.makeText(DataDepositActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                } else {

                    System.out.println("Respon Sukses");
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        JSONArray jsonArray = jsonObject.getJSONArray("datadeposit");
                        System.out.println("result="+jsonArray.length());
                        // An empty array yields one placeholder row, with Not Found as the amount
                        // and a blank date and note. So a successful parse never leaves the list
                        // empty.
                        if (jsonArray.length() == 0) {
                            depositList.add(new Deposit("Not Found","",""));
                        } else {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                try {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    System.out.println("jsonjson:"+json);
                                    // Each entry needs penambahan, date and keterangan. An entry
                                    // missing any of them is skipped by the inner catch, while the
                                    // rest are still added.
                                    depositList.add(new Deposit(json.getString("penambahan"),json.getString("date"),json.getString("keterangan")));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                    } catch (JSONException e) {
                        // If the body is not JSON or lacks datadeposit, a toast shows the parse
                        // message and the adapter below is still set, with an empty list.
                        e.printStackTrace();
                        Toast.makeText(DataDepositActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    HistoryDepositAdapter depositAdapter = new HistoryDepositAdapter(DataDepositActivity.this, depositList);
                    recyclerView.setAdapter(depositAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());

                }
            }
        }.execute(KodeAgen, pin, token);
    }

    /**
     * Row holder passed to HistoryDepositAdapter. As a non-static inner class, each instance holds
     * a reference to the activity. All three values are kept as the strings received, with no
     * number or date parsing.
     */
    public class Deposit {
        public String nominal;
        public String tanggal;
        public String keterangan;


        public Deposit(String nominal, String tanggal, String keterangan) {
            this.nominal = nominal;
            this.tanggal = tanggal;
            this.keterangan = keterangan;
        }
    }
}
