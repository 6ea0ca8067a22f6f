/*
 * Lets a logged-in agent set one global markup amount. The form collects a nominal and a PIN, and
 * a confirmation dialog asks before anything is sent; only its Yes button starts markupDownline.
 * markupDownline runs a background task that posts the agent code, markup and PIN as JSON and
 * parses the reply into a GenericResp. The result leads to one of three outcomes: an error dialog
 * when the request or parsing threw, a jump to ResponPulsaActivity on success, or an information
 * dialog with the server's message otherwise.
 */
package com.dev.alamin;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkupDownlineActivity extends AppCompatActivity {
    private SessionManager session;
    private ProgressBar progressBar;
    private EditText inputPin, inputMarkup;
    private Button btn_submit;

    private JSONArray result;

    /**
     * The click handler refreshes s_nominal and s_pin before each confirmation, and the Yes
     * listener reads them when it is pressed.
     */
    String s_nominal,s_pin,s_status;

    private createMessageDialog messageDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markup_downline);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar only returns the toolbar after setSupportActionBar has installed it,
        // so these two calls must stay after the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ubah Markup");

        session = new SessionManager(getApplicationContext());
        progressBar = findViewById(R.id.progressBar);

        inputPin = findViewById(R.id.pin);
        inputMarkup = findViewById(R.id.nominalMarkup);

        btn_submit = findViewById(R.id.btn_simpan);

        messageDialog = new createMessageDialog(this);
// The toolbar's up arrow acts like the system back button and closes this screen.
toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_pin = inputPin.getText().toString();
                s_nominal = inputMarkup.getText().toString();
                // Checks run in order, so an empty markup is reported before an empty PIN; only
                // emptiness is checked here.
                if(s_nominal.length()<1){
                    messageDialog.createErrorDialog("Cek nominal markup...").show();
                }else if(s_pin.length()<1){
                    messageDialog.createErrorDialog("Cek PIN...").show();
                }else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MarkupDownlineActivity.this);
                    builder.setTitle("Konfirmasi");
                    // The typed amount is shown verbatim, so typing 500 gives "Rp.500 ?".
                    builder.setMessage("Anda akan melakukan set markup global sebesar Rp."+s_nominal+" ?");
                    builder.setCancelable(true);

                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // The agent code is read from the session when Yes is pressed,
                                    // not when the form was filled.
                                    markupDownline(session.getUserLogin().getKode_agen(), s_nominal, s_pin);

                                }
                            });

                    builder.setNegativeButton("No",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    System.out.println("cancel trx");
                                }
                            });

                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();
                }
            }
        });

    }





    /**
     * Wraps the request in a local AsyncTask so the network call runs off the main thread, while
     * onPreExecute and onPostExecute touch views on it. Arguments pass through execute and are
     * read back by position: 0 agent code, 1 markup, 2 PIN.
     */
    private void markupDownline(final String kodeAgen, final String nominal, final String pin){
        class Proses extends AsyncTask<String,Void,GenericResp> {
            /**
             * Set only when doInBackground catches an exception, so it is meaningful only when the
             * result is null.
             */
            String pesanError;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected GenericResp doInBackground(String... params) {

                try {
                    // Creating data in JSONObject form. With the help of put() function we put data into JSONObject.
                    JSONObject postDataParams = new JSONObject();
                    // Here we put data into JSON Object
                    try {
                        postDataParams.put("kodeagen", params[0]);
                        postDataParams.put("markup", params[1]);
                        postDataParams.put("pin", params[2]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Here we called POST method and pass URL string and JSONObject data into it.
                    String response = ApiOkhttp.POST(params[0], "http://203.0.113.10:82/appservicepayment/request/markupglobal",
                            postDataParams.toString());
                    // The raw response is logged before Gson maps the JSON body onto GenericResp.
                    System.out.println("response:" + response.trim());

                    Gson gson = new Gson();
                    return gson.fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    // Any failure, network or parsing, collapses into a null result, and its
                    // message is kept for the error dialog.
                    pesanError=e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp result) {
                progressBar.setVisibility(View.GONE);
                // A null result means doInBackground threw, and the stored exception message
                // becomes the dialog text.
                if (result == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (result.isSuccess()) {
                    System.out.println("isSuccess:" + result.getData());
                    System.out.println("startService:");

                    Intent rcIntent = new Intent(MarkupDownlineActivity.this, ResponPulsaActivity.class);
                    // Success expects rc and message in the data map, and both are passed on as
                    // strings. finish then removes this form, so going back from the result screen
                    // does not return to it.
                    rcIntent.putExtra("rc", result.getData().get("rc").toString());
                    rcIntent.putExtra("respon", result.getData().get("message").toString());
                    startActivity(rcIntent);
                    finish();

                } else {
                    // A non-success response still reads message from the data map and shows it in
                    // a dialog that only OK can close.
                    String errMessage = result.getData().get("message").toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(MarkupDownlineActivity.this);
                    builder.setTitle("Informasi");
                    builder.setMessage(errMessage);
                    builder.setCancelable(false);

                    builder.setNegativeButton("OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });

                    AlertDialog alertDialog = builder.create();

                    alertDialog.show();
                }
            }
        }
        new Proses().execute(kodeAgen, nominal, pin);
    }

}
