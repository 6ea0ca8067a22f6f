/*
 * Lets an agent enter a destination number for the product passed in the fragment's "title"
 * argument, then asks the server for an inquiry on it. onCreate reads the product code,
 * onCreateView loads the agent's phone number from the session and wires the submit button, and
 * the click handler checks the number before calling inquiry. inquiry runs one AsyncTask: it shows
 * a progress dialog on the UI thread, posts JSON and parses the reply into GenericResp on a worker
 * thread, then back on the UI thread shows an error or opens PaymentPayActivity when the server
 * returns rc "0000".
 */
package com.dev.alamin;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dev.alamin.dto.GenericResp;
import com.dev.alamin.proses.ApiOkhttp;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.dev.alamin.untils_notif.createMessageDialog;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class TrxTelkomFragment extends Fragment {
    private EditText inputMsisdn,inputPin;
    private String s_msisdn,s_pin,s_produk;
    private Button btn_submit;

    private ProgressBar progressBar;
    private createMessageDialog messageDialog;
    private SessionManager session;
    private String phoneNumber;

    private static final String ARG_TITLE = "title";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Every inquiry sends this product code. Without arguments it stays null, and
            // JSONObject.put with a null value drops the key, so the request body then has no
            // produk entry.
            s_produk = getArguments().getString(ARG_TITLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_trx_telkom, container, false);

        session = new SessionManager(getContext());
        // The phone number is read once, when the view is built, and every later submit from this
        // view reuses it.
        phoneNumber = session.getUserLogin().getPhone();
        messageDialog = new createMessageDialog(getActivity());
        progressBar = view.findViewById(R.id.progressBar);
        inputMsisdn = view.findViewById(R.id.msisdn);
        btn_submit = view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                s_msisdn=inputMsisdn.getText().toString();
                // Numbers shorter than nine characters are stopped before any network call. For
                // example, "08123" (5 characters) shows the error dialog, while "081234567" (9
                // characters) goes on to inquiry. The length is the only check made on the number.
                if(s_msisdn.length()<9){
                    messageDialog.createErrorDialog("Cek Nomor Tujuan").show();
                }
                else{

                        System.out.println("masuk getUserLogin()=" + session.getUserLogin().getKode_agen());
                        System.out.println("masuk.s_msisdn()="+s_msisdn);
                        System.out.println("masuk.s_produk()="+s_produk);

                    System.out.println("masuk.phoneNumber()="+phoneNumber);

                    inquiry(session.getUserLogin().getKode_agen(), s_msisdn,s_produk,phoneNumber);
                    // Clearing the field does not change the result screen, because inquiry keeps
                    // the number in its own tujuan parameter and onPostExecute puts that value
                    // into the intent.
                    inputMsisdn.setText("");
                }
            }
        });
        return view;
    }


    private void inquiry(String kodeAgen, String tujuan,String produk, String hp){

        new AsyncTask<String, Void, GenericResp>(){

            // Each task holds its own dialog, so onPostExecute dismisses the same dialog that
            // onPreExecute showed.
            ProgressDialog progressDialog;
            // This is set only when doInBackground throws. onPostExecute shows it when the task
            // result is null.
            String pesanError;

            @Override
            protected void onPreExecute() {
                progressDialog = ProgressDialog.show(getActivity(), "transaksi..", "request to server..", true);
            }

            @Override
            protected GenericResp doInBackground(String... args) {
                // Any exception in this block, such as a failed POST or a reply that is not valid
                // JSON, becomes a null result, and its message is kept in pesanError. The error
                // then reaches the user through onPostExecute instead of ending the worker thread.
                try {

                    JSONObject js = new JSONObject();

                    try {
                        js.put("username", args[0]);
                        js.put("idpelanggan", args[1]);
                        js.put("produk", args[2]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    System.out.println("js.toString():"+js.toString());
                    String url_request = "http://203.0.113.10:82/appservicepayment/transaksi/inquiryppob";
                    // args follow the execute order: agent code, destination, product, phone. The
                    // phone number is passed as the first POST argument and is not put in the
                    // body.
                    String respon = ApiOkhttp.POST(args[3], url_request, js.toString());
                    System.out.println("masukresponse:" + respon.trim());
                    return new Gson().fromJson(respon, GenericResp.class);

                }
                catch (Exception e){
                    System.out.println("response:"+e.getMessage());
                    pesanError = e.getMessage();
                    return null;
                }

            }

            @Override
            protected void onPostExecute(GenericResp response) {
                progressDialog.dismiss();
                if (response == null) {
                    messageDialog.createErrorDialog(pesanError).show();
                } else {
                    // isSuccess decides whether the data map is read at all. The map's rc value
                    // then chooses between the confirmation screen and an error dialog.
                    if (response.isSuccess()) {

                            System.out.println("masukisSuccess:" + response.getData());
                            String rcpel = response.getData().get("rc").toString();
                            System.out.println("masukrespon:" + response.getData().get("respon").toString());

                            // Only rc "0000" moves on to PaymentPayActivity, and letter case is
                            // ignored in the comparison. Any other rc shows the server's respon
                            // text in an error dialog.
                            if(rcpel.equalsIgnoreCase("0000")) {
                                System.out.println("rc:" + rcpel);
                                Intent i = new Intent(getActivity(), PaymentPayActivity.class);
                                i.putExtra("judul", "Konfirmasi Pembayaran");
                                i.putExtra("rc", response.getData().get("rc").toString());
                                i.putExtra("respon", response.getData().get("respon").toString());
                                i.putExtra("produk", response.getData().get("produk").toString());
                                i.putExtra("idpelanggan", tujuan);

                                startActivity(i);
                            }else{
                                messageDialog.createErrorDialog(response.getData().get("respon").toString()).show();
                            }

                        } else {
                            // For an unsuccessful reply, the message shown comes from the "error"
                            // entry of the data map.
                            Toast.makeText(getActivity(), response.getData().get("error").toString(), Toast.LENGTH_SHORT).show();
                        }
                }
            }
        }.execute(kodeAgen, tujuan,produk,hp);




    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
