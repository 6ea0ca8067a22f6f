/*
 * Lets the agent confirm a bank transfer made for a deposit. On creation a Volley request fetches
 * the target bank accounts, and getDescription turns them into spinner labels before hiding the
 * progress bar. The next button checks the amount and chosen account, and builds a URL-encoded
 * form body from session data and the inputs. It hands that body to WebPostActivity with the
 * confirmation URL, then closes this screen. The activity owns the request queue and stops it in
 * onDestroy.
 */
package com.dev.alamin;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DepositKonfirmasiActivity extends AppCompatActivity {
    private Spinner spinner;
    private EditText txtNominal,txtKeterangan;
    private Button btnCancel, btnNext;
    private ProgressBar progressBar;
    private ArrayList<String> desc;
    private SessionManager session;
    /**
     * Raw account array from the bank response; it is handed to getDescription to build the
     * spinner labels.
     */
    private JSONArray result;
    private createMessageDialog messageDialog;
    /**
     * Stays null until the next button builds a form body.
     */
    private String postData=null;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_konfirmasi);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Konfirmasi");

        session = new SessionManager(getApplicationContext());
        desc = new ArrayList<String>();
        messageDialog = new createMessageDialog(this);

        progressBar = findViewById(R.id.progressBar);
        btnCancel = findViewById(R.id.btn_cancel);
        btnNext = findViewById(R.id.btn_next);
        spinner = findViewById(R.id.spinner);
        txtNominal = findViewById(R.id.editText);
        txtKeterangan = findViewById(R.id.textKeterangan);

        // Created before getBank, because getBank adds its request to this queue.
        requestQueue = Volley.newRequestQueue(this);
        getBank();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int selectedPosition = spinner.getSelectedItemPosition();
                String nominal = txtNominal.getText().toString();
                // Only emptiness is checked; the amount is neither trimmed nor parsed as a number
                // here.
                if (nominal.length()<1){
                    messageDialog.createErrorDialog("Input Nominal Transfer").show();
                    return;
                }
                // The position is negative when the spinner has no items, for example when the
                // bank list failed to load or came back empty.
                if (selectedPosition < 0) {
                    messageDialog.createErrorDialog("Pilih rekening tujuan").show();
                    return;
                }
                // The account sent is the whole label built in getDescription, not a separate
                // account number.
                String rekening = spinner.getSelectedItem().toString();
                String keterangan = txtKeterangan.getText().toString();

                try {
                    // Each value is URL-encoded as UTF-8 and joined with & into a form body of the
                    // shape username=...&kodeagen=.... If encoding fails, the exception is printed
                    // and postData keeps its earlier value.
                    postData = "username="+ URLEncoder.encode(session.getUserLogin().getPhone(),"UTF-8")+
                            "&kodeagen="+URLEncoder.encode(session.getUserLogin().getKode_agen(),"UTF-8")+
                            "&nominal="+URLEncoder.encode(nominal,"UTF-8")+
                            "&rekening="+URLEncoder.encode(rekening,"UTF-8")+
                            "&keterangan="+URLEncoder.encode(keterangan,"UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // WebPostActivity receives the title, target URL and body as extras. finish closes
                // this screen, so Back from the web view skips it.
                Intent intent = new Intent(DepositKonfirmasiActivity.this, WebPostActivity.class);
                intent.putExtra("title","Konfirmasi Deposit");
                intent.putExtra("postUrl","http://203.0.113.10:82/appservicepayment/request/konfirmasideposit");
                intent.putExtra("postData",postData);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers before the activity is torn down.
        requestQueue.stop();
        super.onDestroy();
    }

    private void getBank() {
        String url ="http://203.0.113.10:82/appservicepayment/request/getrekening/AAC";

        // A StringRequest built with only a URL is a GET, and Volley delivers its listeners on the
        // main thread, so they can update views directly.
        StringRequest strReq = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                JSONObject jsonObject;
                try {
                    System.out.println("responsegetData:"+response);
                    jsonObject = new JSONObject(response);
                    // Expects a top-level object with a rekening array. A missing key or non-JSON
                    // body goes to the catch, which hides the progress bar and shows the parse
                    // message.
                    result = jsonObject.getJSONArray("rekening");
                    getDescription(result);

                } catch (JSONException e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                    messageDialog.createErrorDialog(e.getMessage()).show();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP error the spinner stays empty, which the next button then
                // reports as no account chosen.
                progressBar.setVisibility(View.GONE);
                messageDialog.createErrorDialog("Gagal terhubung ke server").show();
            }
        });
        requestQueue.add(strReq);
    }

    /**
     * Builds each label as bank, a space and hyphen, the account number, a/n, then the holder
     * name. For example bank X, norek 123 and nama Y give 'X -123 a/n Y'. Entries missing a key
     * are skipped, so spinner positions follow only the accounts that parsed.
     */
    private void getDescription(JSONArray j) {
        //Traversing through all the items in the json array
        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);
                System.out.println("jsonjson:"+json);
                //Adding the bank account description to array list
                desc.add(json.getString("bank")+" -"+json.getString("norek")+""+" a/n "+json.getString("nama"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Setting adapter to show the items in the spinner
        spinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, desc));
        // Hidden here on success and on each failure path in getBank, so the bar only disappears
        // once loading has ended.
        progressBar.setVisibility(View.GONE);
    }
}
