/*
 * Lets an agent set a markup for a chosen downline and operator, optionally narrowed to one
 * product code. onCreate wires the form and sends two Volley requests that fill the downline and
 * operator spinners; picking an operator sends a third request that fills the product spinner. The
 * spinner listeners copy the chosen codes into fields, but only after onUserInteraction has
 * recorded a touch. Submit validates, confirms and hands the codes to markupDownline, which posts
 * them in a background task and handles success, refusal or failure.
 */
package com.dev.alamin;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.alamin.adapter.CustomOpAdapter;
import com.dev.alamin.adapter.CustomProdukAdapter;
import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MarkupperProdukActivity extends AppCompatActivity {
    /**
     * Codes sent with the markup request, set by the spinner listeners or by the submit handler's
     * fallbacks.
     */
    private String s_kodeDownline;
    private String s_Operator;
    /**
     * Agent code read once from the session and used for the downline lookup.
     */
    private String kodeAgen;
    private SessionManager session;
    private ProgressBar progressBar;
    private EditText inputPin, inputMarkup;
    private TextInputLayout inputLayoutPin, inputLayoutMarkup;
    private Button btn_submit;

    /**
     * Scratch array reused by each Volley response handler; it holds whichever JSON array was
     * parsed last and is not read after its handler returns.
     */
    private JSONArray result;

    /**
     * Label and code arrays behind the spinners: index i+1 holds the i-th element of the server's
     * array and index 0 is reserved for the placeholder row, so a spinner position maps straight
     * to an array index.
     */
    String[] spinnerNama;
    String[] spinnerNominal;
    String[] spinnerOperator;
    String[] spinnerProduk;
    String[] spinnerKode;
    /**
     * Stays false until the first onUserInteraction. Setting an adapter makes Android fire an
     * initial onItemSelected, and this flag keeps those automatic calls from overwriting the
     * chosen codes or starting a product request.
     */
    private boolean isUserInteracting;


    String s_nominal, s_pin, s_status;
    String s_kodeproduk;
    Spinner mSpinner;
    Spinner mSpinnerKode;
    Spinner mSpinnerOp;


    private createMessageDialog messageDialog;
    /**
     * One Volley queue shared by all three lookups, created near the end of onCreate and stopped
     * in onDestroy.
     */
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_markupper_produk);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Ubah Markup Spesifik");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        session = new SessionManager(getApplicationContext());
        kodeAgen = session.getUserLogin().getKode_agen();
        progressBar = findViewById(R.id.progressBar);

        inputPin = findViewById(R.id.pin);
        inputMarkup = findViewById(R.id.nominalMarkup);

        btn_submit = findViewById(R.id.btn_simpan);

        inputLayoutPin = findViewById(R.id.input_layout_pin);
        inputLayoutMarkup = findViewById(R.id.input_layout_nominal);

        mSpinner = findViewById(R.id.spinner);
        mSpinnerOp = findViewById(R.id.spinnerProvider);
        mSpinnerKode = findViewById(R.id.spinnerKode);

        messageDialog = new createMessageDialog(this);


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                s_pin = inputPin.getText().toString();
                s_nominal = inputMarkup.getText().toString();

                // Position 0 is the placeholder row in each of the three array-backed spinners.
                int i_pro = mSpinner.getSelectedItemPosition();
                int i_op = mSpinnerOp.getSelectedItemPosition();
                int i_kode = mSpinnerKode.getSelectedItemPosition();
                System.out.println("masuk KodeProduk==" + s_kodeproduk);
                System.out.println("masuk i_pro==" + i_pro);


                // Checks run in order: downline, operator, markup, PIN. Each failure shows one
                // error dialog and stops there.
                if (i_pro == 0) {
                    messageDialog.createErrorDialog("pilih downline..").show();
                } else if (i_op == 0) {
                    messageDialog.createErrorDialog("pilih operator...").show();
                } else if (s_nominal.length() < 1) {
                    messageDialog.createErrorDialog("Cek nominal markup...").show();
                } else if (s_pin.length() < 1) {
                    messageDialog.createErrorDialog("Cek PIN...").show();
                } else {

                    if (i_pro == 0) {
                        s_kodeDownline = "semua";
                    }
                    if (i_op == 0) {
                        s_Operator = "semua";
                    }
                    // Position 0 of the product spinner is the "-- Semua Nominal --" row, so
                    // choosing it sends "semua" in place of a product code.
                    if (i_kode == 0) {
                        s_kodeproduk = "semua";
                    }


                    AlertDialog.Builder builder = new AlertDialog.Builder(MarkupperProdukActivity.this);
                    builder.setTitle("Konfirmasi");
                    builder.setMessage("Anda akan melakukan set markup sebesar Rp." + s_nominal + " ?");
                    builder.setCancelable(true);

                    builder.setPositiveButton("Yes",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    // Values are read from the fields when Yes is pressed, and the
                                    // agent code again comes from the session.
                                    markupDownline(session.getUserLogin().getKode_agen(),
                                            s_nominal, s_pin, s_Operator, s_kodeproduk, s_kodeDownline);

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

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes spinnerKode directly, so position 2 picks the kode of the
                // second downline in the server's list.
                if (isUserInteracting) {
                    s_kodeDownline = spinnerKode[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinnerOp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isUserInteracting) {
                    // The operator name at this position is stored and also used as the lookup key
                    // for its products.
                    s_Operator = spinnerOperator[position];

//untuk layput aktif/non aktif bila Semua Operator dipilih
                    if (mSpinnerOp.getSelectedItemPosition() <= 0) {
                        // GONE rather than INVISIBLE, so the hidden fields take no space in the
                        // layout.
                        inputLayoutPin.setVisibility(View.GONE);
                        inputLayoutMarkup.setVisibility(View.GONE);
                        mSpinnerKode.setVisibility(View.GONE);
                    } else {
                        inputLayoutPin.setVisibility(View.VISIBLE);
                        inputLayoutMarkup.setVisibility(View.VISIBLE);
                        mSpinnerKode.setVisibility(View.VISIBLE);
                    }

                    //get produk berdasar operator
                    getProdukOperator(s_Operator);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSpinnerKode.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (isUserInteracting) {
                    // Product codes come from spinnerProduk, whose row 0 holds the all-nominal
                    // placeholder label.
                    s_kodeproduk = spinnerProduk[position];
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });


        // The queue must exist before getData and getOperator enqueue their requests. Both
        // requests are in flight at once, and their responses may arrive in either order.
        requestQueue = Volley.newRequestQueue(MarkupperProdukActivity.this);
        getData(kodeAgen);
        getOperator();

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers, so no further queued requests are processed
        // once the activity is gone.
        requestQueue.stop();
        super.onDestroy();
    }


    /**
     * Fetches the operator list with a GET; the response must hold an operator array of objects
     * that each have a nama field.
     */
    private void getOperator() {

        StringRequest stringRequest = new StringRequest("http://203.0.113.10:82/appservicepayment/request/getoperator",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            System.out.println("responsegetData:" + response);
                            JSONObject jsonObject = new JSONObject(response);
                            result = jsonObject.getJSONArray("operator");
                            // One extra slot is kept for the placeholder: three operators give a
                            // four-entry array, with positions 1 to 3 holding their names.
                            spinnerOperator = new String[result.length() + 1];
                            spinnerOperator[0] = "-- pilih Operator --";

                            for (int i = 0; i < result.length(); i++) {
                                try {
                                    // A malformed element leaves its slot null but does not stop
                                    // the loop.
                                    JSONObject object = result.getJSONObject(i);
                                    spinnerOperator[i + 1] = object.getString("nama");

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Setting the adapter fires an initial selection, which the listener
                            // ignores while isUserInteracting is still false.
                            CustomOpAdapter customSpinnerAdapter = new CustomOpAdapter(MarkupperProdukActivity.this, spinnerOperator);
                            mSpinnerOp.setAdapter(customSpinnerAdapter);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any Volley error, such as a timeout or an HTTP failure status, ends in
                        // the same generic dialog.
                        progressBar.setVisibility(View.GONE);
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }
                });

        //Adding our request to the queue
        requestQueue.add(stringRequest);

    }

    /**
     * Loads the products for one operator; Uri.encode escapes the name so spaces or slashes in it
     * stay inside a single path segment.
     */
    private void getProdukOperator(final String op) {
        StringRequest stringRequest = new StringRequest("http://203.0.113.10:82/appservicepayment/request/getprodukpulsaoperator/" + Uri.encode(op),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {


                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            result = jsonObject.getJSONArray("produk");
                            // Both arrays are sized one larger than the product list. Labels go in
                            // spinnerNominal and codes in spinnerProduk, and CustomProdukAdapter
                            // receives them in that order.
                            spinnerProduk = new String[result.length() + 1];
                            spinnerNominal = new String[result.length() + 1];
                            spinnerProduk[0] = "-- Semua Nominal --";

                            for (int i = 0; i < result.length(); i++) {
                                try {
                                    JSONObject object = result.getJSONObject(i);
                                    spinnerProduk[i + 1] = object.getString("kode");
                                    // A literal ".000" suffix is appended, so a nominal of 10
                                    // displays as "(10.000)".
                                    spinnerNominal[i + 1] = "(" + object.getString("nominal") + ".000)";

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            CustomProdukAdapter customSpinnerAdapterKode = new CustomProdukAdapter(MarkupperProdukActivity.this, spinnerNominal, spinnerProduk);
                            mSpinnerKode.setAdapter(customSpinnerAdapterKode);


                            // The progress bar is hidden only after parsing succeeds; a JSON error
                            // leaves it as it was.
                            progressBar.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }
                });

        //Adding our request to the queue
        requestQueue.add(stringRequest);

    }

    /**
     * Requests the downline list for this agent, with the agent code appended to the path.
     */
    private void getData(final String kodeAgen) {
        //Creating a string request

        StringRequest stringRequest = new StringRequest("http://203.0.113.10:82/appservicepayment/request/getdownline/" + kodeAgen,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            result = jsonObject.getJSONArray("downline");
                            // Turning the array into spinner arrays is left to getDescription.
                            getDescription(result);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressBar.setVisibility(View.GONE);
                        messageDialog.createErrorDialog("Gagal terhubung ke server").show();
                    }
                });

        //Adding our request to the queue
        requestQueue.add(stringRequest);

    }

    /**
     * Builds the downline spinner from names wrapped in parentheses and codes in a parallel array.
     * For example, an entry with nama A and kode K1 becomes "(A)" at the same index as "K1".
     */
    private void getDescription(JSONArray j) {
        //Traversing through all the items in the json array
        spinnerNama = new String[j.length() + 1];
        spinnerKode = new String[j.length() + 1];

        spinnerNama[0] = "-- pilih downline --";
        spinnerKode[0] = "";

        for (int i = 0; i < j.length(); i++) {
            try {
                //Getting json object
                JSONObject json = j.getJSONObject(i);

                //Adding the downline name and code to the arrays
                spinnerNama[i + 1] = "(" + json.getString("nama") + ")";
                spinnerKode[i + 1] = json.getString("kode");

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        //Setting adapter to show the items in the spinner
        CustomProdukAdapter customSpinnerAdapter = new CustomProdukAdapter(MarkupperProdukActivity.this, spinnerNama, spinnerKode);
        mSpinner.setAdapter(customSpinnerAdapter);
        // The progress bar is hidden here once the downline list has been shown.
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Runs the same request flow as markupDownline in MarkupDownlineActivity, with three extra
     * fields. The order of arguments in execute must match the params indexes read in
     * doInBackground: 3 operator, 4 product code, 5 downline code.
     */
    private void markupDownline(final String kodeAgen, final String nominal, final String pin, final String s_Operator,
                                final String s_kodeproduk, final String s_kodeDownline) {
        class Proses extends AsyncTask<String, Void, GenericResp> {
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
                        // The operator name is sent under the key produk, while the product code
                        // goes under kodeproduk.
                        postDataParams.put("produk", params[3]);
                        postDataParams.put("kodeproduk", params[4]);
                        postDataParams.put("kodedownline", params[5]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Here we called POST method and pass URL string and JSONObject data into it.
                    String response = ApiOkhttp.POST(params[0], "http://203.0.113.10:82/appservicepayment/request/markupspesifik",
                            postDataParams.toString());
                    Gson gson = new Gson();
                    return gson.fromJson(response, GenericResp.class);
                } catch (Exception e) {
                    // Any exception, including one from Gson, becomes a null result whose message
                    // onPostExecute shows.
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(GenericResp result) {
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else if (result.isSuccess()) {

                    Intent rcIntent = new Intent(MarkupperProdukActivity.this, ResponPulsaActivity.class);
                    // Success expects rc and message in the data map, and finish removes this form
                    // so going back does not return to it.
                    rcIntent.putExtra("rc", result.getData().get("rc").toString());
                    rcIntent.putExtra("respon", result.getData().get("message").toString());
                    startActivity(rcIntent);
                    finish();

                } else {
                    // A refusal shows the server's message in a dialog that only OK can close.
                    String errMessage = result.getData().get("message").toString();

                    AlertDialog.Builder builder = new AlertDialog.Builder(MarkupperProdukActivity.this);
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
        new Proses().execute(kodeAgen, nominal, pin, s_Operator, s_kodeproduk, s_kodeDownline);
    }

    /**
     * Android calls this for any touch, key or trackball event on this activity. The flag is never
     * reset, so every selection event after the first interaction is handled.
     */
    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        isUserInteracting = true;
    }
}
