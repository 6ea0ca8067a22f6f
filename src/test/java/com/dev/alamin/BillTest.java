/*
 * Drives the bill screens against the PaymentServer, each test signing in agent AAC0001 first.
 * Inquiries, BPJS directly and Telkom through the home menu's fragment, are judged by the
 * PaymentPayActivity intent they start. Payment tests build PaymentPayActivity from the extras
 * such an inquiry carries and answer its PIN dialog. They then check the screen that follows and
 * the server's bills, deposit and transactions. Refusals are read from the app's plain error
 * dialog.
 */
package com.dev.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import paymentserver.PaymentServer;

/** BPJS inquiry, Telkom inquiry from the home menu, paying a bill. */
public class BillTest extends AppTestBase {

    /**
     * Waits until the top dialog is exactly a Dialog, neither a ProgressDialog nor an AlertDialog,
     * which is how these screens show their errors, and returns its text.
     */
    static String error() throws Exception {
        until(() -> ShadowDialog.getLatestDialog().getClass() == Dialog.class);
        return dialogMessage();
    }

    /**
     * Depth-first search for the first EditText in a view tree; returns null when there is none.
     * The loop condition checks ViewGroup before the cast, so a leaf view never enters the loop.
     */
    static EditText edit(View v) {
        if (v instanceof EditText) return (EditText) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            EditText e = edit(((ViewGroup) v).getChildAt(i));
            if (e != null) return e;
        }
        return null;
    }

    /**
     * The server's bill for a customer id; get() throws NoSuchElementException when no bill has
     * that id, which fails the test.
     */
    static PaymentServer.Bill bill(String id) {
        return server.bills.stream().filter(b -> b.idpelanggan.equals(id)).findFirst().get();
    }

    /**
     * Opens the confirmation screen with the same extras the BPJS inquiry passes, presses pay,
     * types the PIN into the first EditText of the "Input Pin" dialog and confirms. It returns
     * without waiting, so callers read the outcome with next() or error().
     */
    static PaymentPayActivity pay(String id, String pin) {
        Intent i = new Intent().putExtra("judul", "Konfirmasi Pembayaran").putExtra("rc", "0000")
                .putExtra("respon", "Nama: Hendra Gunawan").putExtra("produk", "BPJS").putExtra("idpelanggan", id);
        PaymentPayActivity a = Robolectric.buildActivity(PaymentPayActivity.class, i).setup().get();
        a.findViewById(R.id.btnBayar).performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Input Pin", ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        edit(d.getWindow().getDecorView()).setText(pin);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return a;
    }

    static BpjsActivity bpjs() {
        return Robolectric.buildActivity(BpjsActivity.class, new Intent().putExtra("title", "BPJS")).setup().get();
    }

    @Test
    public void bpjsInquiryOpensPaymentConfirmation() throws Exception {
        signIn("AAC0001");
        BpjsActivity activity = bpjs();
        // A 13-digit id that the server holds as an unpaid bill.
        type(activity, R.id.msisdn, "0001234567890");
        activity.findViewById(R.id.btn_submit).performClick();
        Intent intent = next();
        assertEquals(PaymentPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("BPJS", intent.getStringExtra("produk"));
        assertEquals("0001234567890", intent.getStringExtra("idpelanggan"));
        assertEquals("Konfirmasi Pembayaran", intent.getStringExtra("judul"));
        assertTrue(intent.getStringExtra("respon").contains("Hendra Gunawan"));
        // 85000 is the amount due: paying it later takes the deposit from 150000 to 65000.
        assertTrue(intent.getStringExtra("respon").contains("85000"));
    }

    @Test
    public void bpjsInquiryRefusesShortUnknownAndPaidIds() throws Exception {
        signIn("AAC0001");
        BpjsActivity activity = bpjs();
        type(activity, R.id.msisdn, "00012345");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Cek Nomor Tujuan", error());
        // Exactly one dialog has been shown, so the length check answered directly, with no
        // progress dialog before it.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        type(activity, R.id.msisdn, "0001112223334");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("ID pelanggan 0001112223334 tidak terdaftar untuk produk BPJS", error());
        type(activity, R.id.msisdn, "0009876543210");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Tagihan BPJS 0009876543210 a/n Sri Wahyuni periode 2024-05 sudah lunas", error());
        // None of the three refusals started an activity.
        assertNull(nextStarted());
    }

    @Test
    public void telkomFromHomeMenuInquiresAndBackReturnsToMenu() throws Exception {
        signIn("AAC0001");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.list);
        // Finds the Telkom row by scanning the adapter's items; that position serves as both
        // position and id in the click.
        int p = 0;
        while (!"Telkom".equals(list.getAdapter().getItem(p))) p++;
        list.performItemClick(list.getAdapter().getView(p, null, list), p, p);
        // The fragment is put in the container asynchronously, so the looper runs until it is
        // there.
        until(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof TrxTelkomFragment);
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals("TELKOM", fragment.getArguments().getString("title"));
        // The menu list is hidden while the fragment is shown.
        assertEquals(View.GONE, list.getVisibility());
        TextView msisdn = fragment.getView().findViewById(R.id.msisdn);
        msisdn.setText("0215551");
        fragment.getView().findViewById(R.id.btn_submit).performClick();
        // A 7-digit number gets the same refusal as a short BPJS id; the 12-digit number below
        // passes.
        assertEquals("Cek Nomor Tujuan", error());
        msisdn.setText("021555123456");
        fragment.getView().findViewById(R.id.btn_submit).performClick();
        Intent intent = next();
        assertEquals(PaymentPayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("TELKOM", intent.getStringExtra("produk"));
        assertEquals("021555123456", intent.getStringExtra("idpelanggan"));
        // Back removes the fragment and the menu list becomes visible again.
        activity.onBackPressed();
        until(() -> list.getVisibility() == View.VISIBLE);
    }

    @Test
    public void payingWithPinShowsReceiptAndChargesDeposit() throws Exception {
        signIn("AAC0001");
        // Transaction count before paying, so the new transaction is found at this index.
        int trx = server.transaksi.size();
        PaymentPayActivity activity = pay("0001234567890", "4321");
        assertEquals("Nama: Hendra Gunawan", ((TextView) activity.findViewById(R.id.textRespon)).getText().toString());
        Intent intent = next();
        assertEquals(ResponPulsaActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("0001", intent.getStringExtra("rc"));
        assertTrue(intent.getStringExtra("respon").contains("Hendra Gunawan"));
        ResponPulsaActivity respon = Robolectric.buildActivity(ResponPulsaActivity.class, intent).setup().get();
        assertEquals("0001", ((TextView) respon.findViewById(R.id.txtRc)).getText().toString());
        assertEquals(intent.getStringExtra("respon"), ((TextView) respon.findViewById(R.id.txtRespon)).getText().toString());
        respon.findViewById(R.id.btn_close).performClick();
        assertTrue(respon.isFinishing());
        // The 150000 starting deposit less the 85000 bill.
        assertEquals(65000, server.agent("AAC0001").deposit);
        assertTrue(bill("0001234567890").paid);
        assertEquals(trx + 1, server.transaksi.size());
        PaymentServer.Trx t = server.transaksi.get(trx);
        assertEquals("AAC0001 0001234567890 Sukses", t.kodeagen + " " + t.tujuan + " " + t.status);
    }

    @Test
    public void paymentRefusesWrongPinAndWarnsOfLowDepositTowardTopUp() throws Exception {
        signIn("AAC0001");
        int trx = server.transaksi.size();
        // A wrong PIN is refused and leaves the bill unpaid.
        pay("0001234567890", "9999");
        assertEquals("PIN salah, transaksi dibatalkan", error());
        assertFalse(bill("0001234567890").paid);
        // This bill costs more than the deposit holds, so the server refuses it.
        pay("0005555666677", "4321");
        assertTrue(error().startsWith("Saldo deposit tidak cukup"));
        assertFalse(bill("0005555666677").paid);
        // Neither attempt charged the deposit, recorded a transaction or started an activity.
        assertEquals(150000, server.agent("AAC0001").deposit);
        assertEquals(trx, server.transaksi.size());
        assertNull(nextStarted());
        // The low-deposit dialog's positive button leads to the top-up screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.positive_button).performClick();
        assertEquals(DepositTopupActivity.class.getName(), next().getComponent().getClassName());
    }
}
