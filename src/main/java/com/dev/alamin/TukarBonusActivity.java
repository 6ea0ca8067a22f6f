/*
 * Lets an agent exchange bonus, either all of it or an entered amount, after confirming with a
 * PIN. onCreate sets up the toolbar, the radio group that switches the all flag and shows or hides
 * the amount layout, and the submit button, then starts getAccount to show the current bonus.
 * Submitting checks the amount and PIN and asks for confirmation in an AlertDialog. Only "Yes"
 * runs tukarbonus, whose AsyncTask posts the request and, on success, opens ResponPulsaActivity
 * with the server's rc and respon and finishes this activity. createResponDialog builds the custom
 * dialog used for validation messages and request failures.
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
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.model.User;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TukarBonusActivity extends AppCompatActivity {

    private Button btn_submit,button;
    private EditText inputNominal,inputPin;
    private RadioGroup radioGroup;
    private ProgressBar progressBar;
    private LinearLayout linearLayout;
    private SessionManager session;
    String kodeAgen,s_pin,s_nominal;
    /**
     * Starts true, so until the radio group reports a change the request sends "all" and the
     * amount field is ignored.
     */
    boolean all=true;
    String phoneNumber;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tukar_bonus);

        session = new SessionManager(getApplicationContext());
        phoneNumber = session.getUserLogin().getPhone();
        // tukarbonus sends this stored preference value as the agent code, while getAccount below
        // uses the kode agen of the session's user object.
        kodeAgen = SessionManager.getPreferences(TukarBonusActivity.this, "kode_agen");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Tukar Bonus");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        linearLayout = findViewById(R.id.layoutoption);
        progressBar = findViewById(R.id.progressBar);
        inputNominal = findViewById(R.id.msisdn);
        inputPin = findViewById(R.id.pin);
        btn_submit = findViewById(R.id.btn_submit);
        radioGroup = findViewById(R.id.myRadioGroup);
        final User user = session.getUserLogin();
        // The token is read once here, and the click listener captures it for later use.
        final String token = session.getPref("token");


        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.all) {
                    all = true;
                    // INVISIBLE keeps the layout's space, so the form does not shift when the
                    // option changes.
                    linearLayout.setVisibility(View.INVISIBLE);
                }
                else {
                    all = false;
                    // Choosing the custom-amount option moves focus to the amount field before the
                    // field's layout becomes visible.
                    inputNominal.requestFocus();
                    linearLayout.setVisibility(View.VISIBLE);
                }
            }

        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("btn_submit click");
                String msg;
                s_pin=inputPin.getText().toString();
                // s_nominal and s_pin are fields set on each click. The "Yes" handler reads them
                // again later, so the request uses the values from the click that opened the
                // dialog.
                if(all){
                    s_nominal="all";
                    msg = "Anda akan menukar semua bonus ?";
                }else{
                    s_nominal=inputNominal.getText().toString();
                    msg = "Anda akan melakukan tukar bonus sebesar "+s_nominal+" ?";
                }

                // With "all" selected, s_nominal is "all" (3 characters), so this check can fail
                // only for an empty custom amount. The amount's content is not checked beyond
                // being non-empty.
                if(s_nominal.length()<1) {
                    createResponDialog("Cek Nominal Transfer").show();
                }else
                    if(s_pin.length()<1) {
                        createResponDialog("Cek PIN").show();
                    }else{

                        AlertDialog.Builder builder = new AlertDialog.Builder(TukarBonusActivity.this);
                        builder.setTitle("Konfirmasi Transaksi");
                        builder.setMessage(msg);
                        builder.setCancelable(true);

                        builder.setPositiveButton(
                                "Yes",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Nothing is sent until the user confirms. "No" only logs,
                                        // and the form keeps its input.
                                        tukarbonus(kodeAgen, s_nominal, s_pin, phoneNumber, token);
                                    }
                                });

                        builder.setNegativeButton(
                                "No",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        System.out.println("cancel trx");
                                    }
                                });

                        AlertDialog alert = builder.create();
                        alert.show();

                    }
            }
        });
        // This runs after all listeners are set, so the form is usable while the bonus loads. The
        // progress bar stays visible until this task finishes.
        getAccount(user.getKode_agen(),"1234",token);


    }

    private void tukarbonus(String KodeAgen, String s_nominal, String s_pin, String phoneNumber, String token) {
        new AsyncTask<String, Void, GenericResp>(){

            // Each task holds its own dialog, so onPostExecute dismisses the dialog shown in
            // onPreExecute.
            ProgressDialog progressDialog;
            // This is set only when doInBackground throws, and onPostExecute shows it in the
            // custom dialog.
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(TukarBonusActivity.this, "request..", "Tukar bonus..", true);
            }

            @Override
            protected GenericResp doInBackground(String... args) {
                try {

                    JSONObject js = new JSONObject();


                    // A JSONException from put is only printed. The request still goes out with
                    // whatever keys were already added.
                    try {
                        js.put("kodeagen", args[0]);
                        js.put("nominal", args[1]);
                        js.put("pin", args[2]);
                        js.put("pengirim", args[3]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String url_request = "http://203.0.113.10:82/appservicepayment/request/tukarbonus";
                    // args[3], the phone number, is sent twice: in the body as pengirim and as the
                    // first POST argument.
                    String respon = ApiOkhttp.POST(args[3], url_request, js.toString());
                    System.out.println("response:" + respon.trim());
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
                    createResponDialog(pesanError).show();
                } else {

                    // Any successful reply leads to the result screen, whatever its rc value, and
                    // ResponPulsaActivity shows the rc and respon. finish() closes this form, so
                    // going back from the result screen does not return to the filled-in amount
                    // and PIN.
                    if (response.isSuccess()) {


                        System.out.println("isSuccess:" + response.getData());

                        System.out.println("startService:");

                        String rc = response.getData().get("rc").toString();
                        System.out.println("respon:" + response.getData().get("respon").toString());
                        System.out.println("rc:" + rc);
                        Intent i = new Intent(TukarBonusActivity.this, ResponPulsaActivity.class);
                        i.putExtra("rc",response.getData().get("rc").toString());
                        i.putExtra("respon",response.getData().get("respon").toString());
                        startActivity(i);
                        finish();

                    } else {
                        // For an unsuccessful reply, the toast shows the "error" entry of the data
                        // map, and the form stays open.
                        Toast.makeText(TukarBonusActivity.this, response.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }.execute(KodeAgen, s_nominal, s_pin, phoneNumber);
    }

    /**
     * Builds a full-screen dialog with no title from dialog_error_custom, with a transparent
     * window background so only the layout's own drawing shows. requestFeature comes before
     * setContentView because Android requires window features to be requested before any content
     * is added. The close button only dismisses the dialog. The dialog is returned without being
     * shown, so callers call show() themselves.
     */
    private Dialog createResponDialog(String message) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_error_custom);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        TextView messageView = dialog.findViewById(R.id.message);
        messageView.setText(message);
        dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        return dialog;
    }


    /**
     * Fetches the agent's account and shows its bonus. Unlike tukarbonus, the task returns the
     * trimmed raw reply instead of a GenericResp and reads data.bonus itself with org.json. The
     * first POST argument is the method's KodeAgen parameter, not a value taken from args.
     */
    private void getAccount(String KodeAgen, String pin, String token){
        new AsyncTask<String, Void, String>(){


            String pesanError;
            // The bonus view is looked up only when a reply arrives.
            TextView txtBonus;

            @Override
            protected void onPreExecute() {
            }

            @Override
            protected String doInBackground(String... args) {
                try {

                    JSONObject js = new JSONObject();


                    try {
                        js.put("kodeagen", args[0]);
                        js.put("pin", args[1]);
                        js.put("token", args[2]);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String url_request = "http://203.0.113.10:82/appservicepayment/request/getaccountagen";
                    String respon = ApiOkhttp.POST(KodeAgen, url_request, js.toString());
                    System.out.println("masuk response:" + respon.trim());
                    return respon.trim();
                }catch (Exception e){
                    pesanError = e.getMessage();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String response) {
                // The progress bar is hidden for every outcome. On a failed request the bonus text
                // stays unchanged and no message is shown.
                progressBar.setVisibility(View.GONE);

                if (response == null) {
                } else {
                    txtBonus = findViewById(R.id.textViewBonus);

                        System.out.println("Respon Sukses");
                        try {
                            // For example, a reply of {"data":{"bonus":"5000"}} displays "Bonus:
                            // 5000". A missing data object or bonus key throws a JSONException
                            // here, which is printed, and the text is left as it was.
                            JSONObject jsonObject = new JSONObject(response);
                            JSONObject result = jsonObject.getJSONObject("data");
                            String bonus=result.getString("bonus");

                           txtBonus.setText("Bonus: "+bonus);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                                        }
            }
        }.execute(KodeAgen, pin,token);
    }
}
