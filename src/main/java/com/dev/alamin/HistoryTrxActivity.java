/*
 * Shows the logged-in user's transaction history in a RecyclerView, first loading it on screen
 * creation and then again whenever the search button is pressed with a date and a status filter.
 * Each load runs as an AsyncTask that POSTs a JSON body through ApiOkhttp, parses the "transaksi"
 * array of the reply into Transaksi rows, and binds them with HistoryTransaksiAdapter. Both task
 * types append to the shared TransaksiList field and store themselves in trxTask, so a new search
 * can cancel the previous request before starting its own.
 */
package com.dev.alamin;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.dev.alamin.adapter.HistoryTransaksiAdapter;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils.MyDatePickerFragment;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds UI references, the session and the in-flight task as fields, so the anonymous listeners
 * and local AsyncTask classes read and write the same activity state.
 */
public class HistoryTrxActivity extends AppCompatActivity {

    private EditText inputTgl;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;
    String phoneNumber;
    private String kodeAgen;
    private SessionManager session;
    /**
     * Rows for the current load; tasks append to whatever list this field holds when their
     * onPostExecute runs, so it is replaced before each load rather than cleared.
     */
    private ArrayList<Transaksi> TransaksiList;
    /**
     * Most recently started load task, either the initial one or a date search; only this
     * reference is used for cancellation.
     */
    private AsyncTask<String, Void, String> trxTask;
    private ArrayList<String> statusList;
    private Button btn_search;
    Spinner mSpinner ;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_trx);

        session = new SessionManager(getApplicationContext());

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Riwayat Transaksi");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        statusList = new ArrayList<>();
        progressBar = findViewById(R.id.progressBar);
        inputTgl    = findViewById(R.id.txtTanggal);
        btn_search  = findViewById(R.id.btn_submit);
        mSpinner    = findViewById(R.id.spinner);

        // Agent code used as the key for date searches, while the initial load is keyed by the
        // phone number read below.
        kodeAgen = session.getUserLogin().getKode_agen();

        btn_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("resultCodeonClick");
                String tgl = inputTgl.getText().toString();
                // Cancelling means AsyncTask delivers onCancelled instead of onPostExecute, so an
                // earlier request cannot add its rows to the list created next.
                if (trxTask != null) trxTask.cancel(true);
                TransaksiList = new ArrayList<>();
                // The visible label text is sent verbatim as the status filter, including the
                // padded " -- Semua -- " entry.
                String item = mSpinner.getSelectedItem().toString();
                getTransaksibyDate( kodeAgen, tgl, item);

            }
        });

        mAuth = FirebaseAuth.getInstance();

        //membaca nomor hp
        String type =session.getType();
        // Only for session type "1" with a signed-in Firebase user is the phone taken from
        // Firebase, turning the country prefix into a leading zero, e.g. "+62812" becomes "0812";
        // every other case uses the phone stored in the session.
        if(type.equals("1")){
            if (mAuth.getCurrentUser() != null) {
                phoneNumber = mAuth.getCurrentUser().getPhoneNumber().replace("+62","0");
                System.out.println("phoneNumber="+phoneNumber);
            }
            else{
                phoneNumber = session.getUserLogin().getPhone();
            }
        }else{
            phoneNumber = session.getUserLogin().getPhone();
        }
        // The phone number travels as kodeagen and as the first ApiOkhttp.POST argument; the task
        // body always writes an empty pin, so the second argument only reaches params[1], which it
        // does not read.
        getTransaksi(phoneNumber, "1234");

        // Creating the list after execute still works because onPostExecute is posted to the main
        // thread, which cannot run it until onCreate returns.
        TransaksiList = new ArrayList<>();

        // Entries appear in this order and the spinner selects position 0 by default, so a search
        // without touching the spinner sends the first label.
        statusList.add(" -- Semua -- ");
        statusList.add("Sukses");
        statusList.add("Gagal");
        statusList.add("Proses");

        ArrayAdapter arrayAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_dropdown_item, statusList);
        mSpinner.setAdapter(arrayAdapter);


    }

    /**
     * Opens the date picker dialog under the tag "date picker"; how the chosen date reaches
     * inputTgl is handled outside this activity's shown code.
     */
    public void showDatePicker(View view) {
        MyDatePickerFragment newFragment = new MyDatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "date picker");

    }

// =================================================================================================

    /***
     * Fetches transaksi given a KodeAgen
     */
    private void getTransaksi(final String KodeAgen, String pin) {
        // Local task class, so each load gets its own RecyclerView reference and error message,
        // and it captures KodeAgen from the enclosing method.
        class GetTransaksi extends AsyncTask<String, Void, String> {

            private RecyclerView recyclerView ;
            String pesanError ;
            @Override
            protected void onPreExecute() {

                // Runs on the main thread before doInBackground, attaching a vertical
                // LinearLayoutManager so the adapter set later can lay out rows.
                recyclerView = findViewById(R.id.rvTransaksi);
                recyclerView.setLayoutManager(new LinearLayoutManager(HistoryTrxActivity.this));
            }


            @Override
            protected String doInBackground (String... params){
                try {
                    // Building Parameters
                    JSONObject js = new JSONObject();
                    try {
                        // params[0] is the same value as the captured KodeAgen, because execute is
                        // called with KodeAgen first.
                        js.put("kodeagen",params[0]);
                        js.put("pin", "");
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //WEB SERVER API CALL
                    String url = "http://203.0.113.10:82/appservicepayment/request/gettransaksi" ;
                    // The reply is trimmed before it is returned, so surrounding whitespace cannot
                    // break the JSON parsing in onPostExecute.
                    String response = ApiOkhttp.POST(KodeAgen, url ,js.toString());

                    System.out.println("response:" + response.trim());
                    return response.trim();

                } catch (Exception e) {
                    // Any failure, whether network, parsing setup or a null reply reaching trim,
                    // ends here and returns null, and the message is kept for the toast.
                    pesanError = e.getMessage();

                }

                return null;
        }

            @Override
            protected void onPostExecute(String s) {
                progressBar.setVisibility(View.GONE);
                // A null result means doInBackground failed, so only the saved error message is
                // shown and the list is left unbound.
                if (s == null)
                {
                    Toast.makeText(HistoryTrxActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    System.out.println("Respon Sukses");
                    JSONArray result ;

                    try {
                        //Creating JSON Objects from response String
                        JSONObject transaksi = new JSONObject(s); //Bisa langsung dibaca krn bukan array
                        result = transaksi.getJSONArray("transaksi");  //array 'transaksi' dibaca
                        System.out.println("result.length():"+result.length());
                        // An empty array still yields one placeholder row whose destination reads
                        // "Not Found", so the list never shows blank.
                        if(result.length()!=0){
                            for (int n = 0; n < result.length(); n++) {
                                // A row missing any of the eight keys throws inside this inner
                                // try, so only that row is skipped and the loop goes on with the
                                // next index.
                                try {
                                    //Getting Nested JSON Object
                                    JSONObject jsn = result.getJSONObject(n);
                                    System.out.println("masuk json:" +jsn);

                                    // Serial number and price get display prefixes here, e.g. sn
                                    // "A1" becomes "SN:A1" and harga "5000" becomes "harga:5000";
                                    // the balances and date pass through unchanged.
                                    TransaksiList.add(
                                            new Transaksi(  jsn.getString("kodeproduk"),
                                                    jsn.getString("tujuan"),
                                                    jsn.getString("status"),
                                                    "SN:"+jsn.getString("sn"),
                                                    jsn.getString("date"),
                                                    jsn.getString("saldoawal"),
                                                    "harga:"+jsn.getString("harga"),
                                                    jsn.getString("saldoakhir")
                                            ));
                                    System.out.println("masuk jsonjson:" + jsn.getString("tujuan"));
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else{
                            TransaksiList.add(
                                    new Transaksi(  "",
                                            "Not Found",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            ""
                                    ));
                        }

                    } catch (JSONException e) {
                        // Reached when the reply is not an object or lacks the "transaksi" array;
                        // the adapter below is still attached with whatever rows the list holds.
                        e.printStackTrace();
                        Toast.makeText(HistoryTrxActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    // ======= creating RecyclerView ======
                    HistoryTransaksiAdapter historyTransaksiAdapter = new  HistoryTransaksiAdapter(HistoryTrxActivity.this, TransaksiList);
                    // A fresh adapter over the shared list is attached on every successful reply,
                    // replacing the one from any earlier load.
                    recyclerView.setAdapter(historyTransaksiAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());


                }

            }
        }
        // The returned task is kept so the search button can cancel it.
        trxTask = new GetTransaksi().execute(KodeAgen,pin);
    }

    /**
     * Same flow as getTransaksi but against a different endpoint, with the date text and status
     * label added to the request body.
     */
    private void getTransaksibyDate( final String KodeAgen, String tanggal, String status) {
        class GetTransaksibyDate extends AsyncTask<String, Void, String> {

            private RecyclerView recyclerView ;
            String pesanError ;
            @Override
            protected void onPreExecute() {

                recyclerView = findViewById(R.id.rvTransaksi);
                recyclerView.setLayoutManager(new LinearLayoutManager(HistoryTrxActivity.this));
            }


            @Override
            protected String doInBackground (String... params){
                try {
                    // Building Parameters
                    JSONObject js = new JSONObject();
                    try {
                        js.put("kodeagen",params[0]);
                        js.put("pin", "");
                        // params[1] and params[2] are the raw date field text and spinner label,
                        // sent without checks, so an empty date is sent as an empty string.
                        js.put("tanggal", params[1]);
                        js.put("status", params[2]);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    //WEB SERVER API CALL
                    String url = "http://203.0.113.10:82/appservicepayment/request/gettrxagen" ;
                    // Keyed by the agent code from the session rather than the phone number used
                    // for the initial load.
                    String response = ApiOkhttp.POST(KodeAgen, url ,js.toString());

                    System.out.println("response:" + response.trim());
                    return response.trim();

                } catch (Exception e) {
                    pesanError = e.getMessage();

                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                progressBar.setVisibility(View.GONE);
                // As in getTransaksi, a null result shows the stored error and binds nothing.
                if (s == null)
                {
                    Toast.makeText(HistoryTrxActivity.this, pesanError, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    System.out.println("Respon Sukses");
                    JSONArray result ;

                    try {
                        //Creating JSON Objects from response String
                        JSONObject transaksi = new JSONObject(s); //Bisa langsung dibaca krn bukan array
                        result = transaksi.getJSONArray("transaksi");  //array 'transaksi' dibaca
                        System.out.println("result.length():"+result.length());
                        // The parsing, per-row skipping and "Not Found" placeholder match
                        // getTransaksi, so changes to the reply format must be made in both tasks.
                        if(result.length()!=0){
                            for (int n = 0; n < result.length(); n++) {
                                try {
                                    //Getting Nested JSON Object
                                    JSONObject jsn = result.getJSONObject(n);
                                    System.out.println("jsonjson:" +jsn);

                                    TransaksiList.add( //dibuat DTO nya utk RecyclerView nanti dibawah
                                            new Transaksi(  jsn.getString("kodeproduk"),
                                                    jsn.getString("tujuan"),
                                                    jsn.getString("status"),
                                                    "SN:"+jsn.getString("sn"),
                                                    jsn.getString("date"),
                                                    jsn.getString("saldoawal"),
                                                    "harga:"+jsn.getString("harga"),
                                                    jsn.getString("saldoakhir")
                                            ));
                                    System.out.println("jsonjson:" + jsn.getString("tujuan"));
                                }catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        else{
                            TransaksiList.add( //dibuat DTO nya utk RecyclerView nanti dibawah
                                    new Transaksi(  "",
                                            "Not Found",
                                            "",
                                            "",
                                            "",
                                            "",
                                            "",
                                            ""
                                    ));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(HistoryTrxActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }

                    // ======= creating RecyclerView ======
                    HistoryTransaksiAdapter historyTransaksiAdapter = new  HistoryTransaksiAdapter(HistoryTrxActivity.this, TransaksiList);
                    // Binds the list that the search button created just before this task started.
                    recyclerView.setAdapter(historyTransaksiAdapter);
                    recyclerView.setItemAnimator(new DefaultItemAnimator());


                }

            }
        }
        // The order tanggal then status must match the params[1] and params[2] reads in
        // doInBackground.
        trxTask = new GetTransaksibyDate().execute(KodeAgen,tanggal,status);
    }



// =================================================================================================
    // =============== Class Transaksi DTO ===============
    public class Transaksi {
        /**
         * All values stay strings as received; sn and harga already carry their display prefixes
         * when stored.
         */
        public String Kode;
        public String sTujuan;
        public String sStatus;
        public String sn;
        public String tanggal;
        public String saldoAwal;
        public String harga;
        public String saldoAkhir;

        public Transaksi(String Kode,
                         String Tujuan,
                         String Status,
                         String sn,
                         String tanggal,
                         String saldoAwal,
                         String harga,
                         String saldoAkhir
                            ) {
            // The second constructor argument lands in sTujuan and the third in sStatus, matching
            // the order callers pass tujuan then status.
            this.Kode = Kode;
            this.sStatus = Status;
            this.sTujuan = Tujuan;
            this.sn = sn;
            this.tanggal = tanggal;
            this.saldoAwal = saldoAwal;
            this.harga = harga;
            this.saldoAkhir = saldoAkhir;

        }
    }

}
