/*
 * Reuses the deposit form with its own layout and endpoint, adding a downline code and a request
 * type to the body. getParams checks the downline field before anything else. An empty field shows
 * a dialog and returns null, so the parent's submit handler sends nothing.
 */
package com.dev.alamin;

import android.widget.EditText;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Moves deposit to a downline (request "transfer") or takes it back from one (request "tarik").
 */
public class TransferDepositActivity extends DepositTopupActivity {

    @Override
    protected int getLayout() {
        return R.layout.activity_transfer_deposit;
    }

    @Override
    protected String getUrl() {
        return "http://203.0.113.10:82/appservicepayment/request/transferdeposit";
    }

    @Override
    protected JSONObject getParams(String nominal, String pin) throws JSONException {
        String tujuan = ((EditText) findViewById(R.id.kodeDownline)).getText().toString().trim();
        if (tujuan.length() < 1) {
            messageDialog.createErrorDialog("Cek Kode Downline").show();
            return null;
        }
        // The parent fills kodeagen, nominal and pin, and the two extra fields are added on top.
        JSONObject js = super.getParams(nominal, pin);
        js.put("tujuan", tujuan);
        // If the "request" extra is absent, put with null leaves the key out of the body.
        js.put("request", getIntent().getStringExtra("request"));
        return js;
    }
}
