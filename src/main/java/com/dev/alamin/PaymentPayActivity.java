/*
 * Shows a payment summary passed in by the launching Intent and, after the user enters a PIN,
 * sends the payment to the server and routes the reply. The submit button opens a PIN dialog that
 * stores the `pin` field, and `payment` then posts agent code, sender phone, customer id, product,
 * product name and PIN as JSON on an AsyncTask. `onPostExecute` reads the `rc` code from the
 * parsed `GenericResp` data and picks one of three outcomes: a result screen, an error dialog, or
 * a warning dialog that can open `DepositTopupActivity`. The helpers `getData` (Volley product
 * list into `result`) and `convertCurrency` (rupiah formatting) share no state with that flow.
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
import android.text.InputType;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPayActivity extends AppCompatActivity {

    private String judul;
    /**
     * Filled from Intent extras in onCreate and forwarded unchanged as the customer id, product
     * and product name of the payment request.
     */
    private String produk,namaproduk,idpelanggan;
    /**
     * Read from shared preferences under "kode_agen" and "phone"; the payment call itself takes
     * agent code and phone from `session.getUserLogin()`.
     */
    private String kodeAgen;
    private String username;
    /**
     * Holds the text typed in the PIN dialog; it is written just before `payment` is called and
     * passed on as its last argument.
     */
    private String pin;
    private EditText inputMsisdn;
    private Button btn_submit,btn_cancel;
    /**
     * Set by `getData` to the "produk" array of the product-list reply; it keeps its previous
     * value when parsing fails.
     */
    private JSONArray result;
    private TextView txtRespon;
    SessionManager session;
    /**
     * Builds the error dialogs shown for unmatched or "0005" reply codes.
     */
    private createMessageDialog messageDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_pay);

        messageDialog = new createMessageDialog(this);
        session = new SessionManager(getApplicationContext());
        judul = getIntent().getStringExtra("judul");
        // Any missing extra yields null, and the `respon` text is displayed as-is in `txtRespon`
        // below.
        String respon = getIntent().getStringExtra("respon");
        produk = getIntent().getStringExtra("produk");
        namaproduk = getIntent().getStringExtra("namaproduk");
        idpelanggan = getIntent().getStringExtra("idpelanggan");
        username = SessionManager.getPreferences(PaymentPayActivity.this, "phone");
        kodeAgen = SessionManager.getPreferences(PaymentPayActivity.this, "kode_agen");
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because `setSupportActionBar` has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(judul);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        txtRespon = findViewById(R.id.textRespon);
        btn_submit = findViewById(R.id.btnBayar);
        btn_cancel = findViewById(R.id.btnCancel);
        txtRespon.setText(respon);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new builder and input field are created on each tap, so no PIN text carries
                // over between attempts.
                AlertDialog.Builder builder = new AlertDialog.Builder(PaymentPayActivity.this);
                builder.setTitle("Input Pin");
                // Set up the input
                final EditText input = new EditText(PaymentPayActivity.this);
                input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                builder.setView(input);
                // Set up the buttons
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        pin = input.getText().toString();
                        // Only a PIN of at least two characters sends a request. For example, "7"
                        // closes the dialog silently, while "12" calls `payment`.
                        if (pin.length() > 1){
                            System.out.println("masuk namaproduk="+namaproduk);
                            payment(session.getUserLogin().getKode_agen(),session.getUserLogin().getPhone(),idpelanggan,produk,namaproduk,pin);

                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

                builder.show();

            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    /**
     * Starts the background payment request. Parameters are passed to `execute` in the same order
     * that `doInBackground` reads them as `params[0]` to `params[5]`.
     */
    private void payment(final String kodeAgen,final String noPengirim,final String idPelanggan,final String produk,final String namaProduk,final String pin) {


        // `onPreExecute` and `onPostExecute` run on the UI thread and `doInBackground` runs on a
        // worker thread, so dialogs are shown only in the former two.
        AsyncTask<String, Void, GenericResp> getPostJsnAsyncTask = new AsyncTask<String, Void, GenericResp>() {
            ProgressDialog progressDialog;
            String pesanError;
            @Override
            protected void onPreExecute() {
                // The final `true` makes the progress dialog indeterminate. It stays up until
                // `onPostExecute` dismisses it.
                progressDialog = ProgressDialog.show(PaymentPayActivity.this, "transaksi..",
                        "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... params) {
                try {
                    JSONObject jsnParams = new JSONObject();
                    try {
                        jsnParams.put("kodeagen", params[0]);
                        jsnParams.put("pengirim", params[1]);
                        jsnParams.put("idpelanggan", params[2]);
                        jsnParams.put("produk", params[3]);
                        jsnParams.put("namaproduk", params[4]);
                        jsnParams.put("pin", params[5]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Any exception here, including a null body reaching `trim` below, falls to
                    // the catch, which turns it into a null result.
                    String response = ApiOkhttp.POST(params[0], "http://203.0.113.10:82/appservicepayment/transaksi/paymentppob", jsnParams.toString());
                    System.out.println("masukresponse:"+response.trim());
                    // Gson maps the body onto `GenericResp`; a body that is not valid JSON throws
                    // and is handled by the catch like a network failure.
                    return new Gson().fromJson(response, GenericResp.class);

                } catch (Exception e){


                    System.out.println("response:"+e.getMessage());
                    // Keeps the message for `onPostExecute`, which treats a null result as the
                    // failure signal.
                    pesanError = e.getMessage();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GenericResp result) {
                // Dismissed first so that every branch below runs with the progress dialog gone.
                progressDialog.dismiss();
                if (result == null){

                    Dialog dialog = createResponDialog(pesanError);
                    dialog.show();

                }else{

                    // A successful reply is dispatched on the "rc" entry of its data map; the
                    // "respon" entry becomes the text shown to the user.
                    if(result.isSuccess()){

                        System.out.println("isSuccess:"+result.getData());
                        String rc = result.getData().get("rc").toString();
                        String respon = result.getData().get("respon").toString();
                        System.out.println("respon:"+respon);
                        // For "0001", both values go to `ResponPulsaActivity` and this screen
                        // finishes, so pressing back does not return to the paid form.
                        if (rc.equalsIgnoreCase("0001")){
                            System.out.println("rc:"+rc);
                            Intent i = new Intent(PaymentPayActivity.this, ResponPulsaActivity.class);
                            i.putExtra("rc", result.getData().get("rc").toString());
                            i.putExtra("respon", result.getData().get("respon").toString());
                            startActivity(i);
                            finish();
                        } else if (rc.equalsIgnoreCase("0005")){
                            messageDialog.createErrorDialog(result.getData().get("respon").toString()).show();

                        }else if (rc.equals("0002")){
                            Dialog dialog = createWarningDialog(result.getData().get("respon").toString());
                            dialog.show();
                        } else {

                            // Any code not matched above gets the same error dialog as "0005".
                            messageDialog.createErrorDialog(result.getData().get("respon").toString()).show();
                        }

                    } else{

                        // When the reply is not marked successful, its data map's "error" entry is
                        // shown briefly as a toast.
                        Toast.makeText(PaymentPayActivity.this, result.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }

                }

            }

        };

        getPostJsnAsyncTask.execute(kodeAgen, noPengirim, idPelanggan,produk, namaProduk,pin);
    }


    /**
     * Fetches the product list for a provider with a Volley request. Parse errors are only logged,
     * and network errors are ignored without any message.
     */
    private void getData(String provider) {

        // The provider string is appended as a path segment without encoding.
        StringRequest request = new StringRequest("http://203.0.113.10:82/appservicepayment/request/getprodukprovider/"+provider,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            System.out.println("responsegetData:"+response);
                            JSONObject object = new JSONObject(response);
                            result = object.getJSONArray("produk");



                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });

        // A new request queue is created on each call rather than being shared.
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }


    /**
     * Formats a price by combining the default locale's currency pattern with rupiah symbols. With
     * a two-fraction-digit pattern, 15000 becomes "Rp. 15.000,00".
     */
    private String convertCurrency(int harga) {

        DecimalFormat formatRp = (DecimalFormat) DecimalFormat.getCurrencyInstance();
        // Separators not set below come from the default locale.
        DecimalFormatSymbols formatRpSymbol = new DecimalFormatSymbols();

        formatRpSymbol.setCurrencySymbol("Rp. ");
        formatRpSymbol.setMonetaryDecimalSeparator(',');
        formatRpSymbol.setGroupingSeparator('.');
        formatRp.setDecimalFormatSymbols(formatRpSymbol);

        return formatRp.format(harga);
    }
    /**
     * Builds a borderless, full-screen error dialog from `dialog_error_custom` showing `message`;
     * its close button only dismisses it.
     */
    private Dialog createResponDialog(final String message){

        final Dialog errorDialog = new Dialog(PaymentPayActivity.this);
        // `requestFeature` must come before `setContentView`, otherwise the platform throws at
        // runtime.
        errorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        errorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        errorDialog.setContentView(R.layout.dialog_error_custom);
        // The transparent window background lets the custom layout's own shape show instead of the
        // default dialog frame.
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTv = errorDialog.findViewById(R.id.message);
        messageTv.setText(message);

        errorDialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();

            }
        });
        return errorDialog;
    }
    /**
     * Builds the same kind of borderless dialog from `dialog_warning_custom`, with two actions:
     * close, and a positive button that leads to top-up.
     */
    private Dialog createWarningDialog(final String message){

        final Dialog errorDialog = new Dialog(PaymentPayActivity.this);
        errorDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        errorDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        errorDialog.setContentView(R.layout.dialog_warning_custom);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView messageTv = errorDialog.findViewById(R.id.message);
        messageTv.setText(message);
        errorDialog.findViewById(R.id.positive_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();

                // The top-up screen is opened with fixed rc and respon extras, and this payment
                // screen stays on the back stack under it.
                Intent intent = new Intent(getApplicationContext(), DepositTopupActivity.class);
                intent.putExtra("rc","jj");
                intent.putExtra("respon","bbb");
                startActivity(intent);

            }
        });

        errorDialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorDialog.dismiss();

            }
        });
        return errorDialog;
    }

}
