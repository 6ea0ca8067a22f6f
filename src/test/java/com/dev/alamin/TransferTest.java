package com.dev.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Transfer to / withdraw from a downline, exchange bonus, deposit history. */
public class TransferTest extends AppTestBase {

    static void settle() throws Exception {
        until(() -> { Dialog d = ShadowDialog.getLatestDialog(); return !(d instanceof ProgressDialog && d.isShowing()); });
    }

    static void transfer(String request, String kode, String nominal) throws Exception {
        Intent intent = new Intent().putExtra("judul", "Transfer").putExtra("request", request);
        TransferDepositActivity a = Robolectric.buildActivity(TransferDepositActivity.class, intent).setup().get();
        type(a, R.id.kodeDownline, kode);
        type(a, R.id.nominal, nominal);
        type(a, R.id.pin, "4321");
        a.findViewById(R.id.btn_submit).performClick();
        settle();
    }

    static String ok() {
        Intent i = nextStarted();
        assertEquals(ResponPulsaActivity.class.getName(), i.getComponent().getClassName());
        assertEquals("0000", i.getStringExtra("rc"));
        return i.getStringExtra("respon");
    }

    static String confirm(Activity a) throws Exception {
        a.findViewById(R.id.btn_submit).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = dialogMessage();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        return msg;
    }

    @Test
    public void transferToDownlineThenTarikBack() throws Exception {
        signIn("AAC0001");
        transfer("transfer", "AAC0002", "20000");
        assertTrue(ok().startsWith("Transfer deposit Rp 20000 ke AAC0002"));
        assertEquals(130000, server.agent("AAC0001").deposit);
        assertEquals(70000, server.agent("AAC0002").deposit);
        transfer("tarik", "AAC0002", "30000");
        assertTrue(ok().startsWith("Tarik deposit Rp 30000 dari AAC0002"));
        assertEquals(160000, server.agent("AAC0001").deposit);
        assertEquals(40000, server.agent("AAC0002").deposit);
    }

    @Test
    public void transferRefusalsShowTheErrorAndMoveNothing() throws Exception {
        signIn("AAC0001");
        transfer("transfer", "AAC0004", "20000");
        assertEquals("Kode AAC0004 bukan downline Anda", dialogMessage());
        transfer("tarik", "AAC0002", "60000");
        assertEquals("Saldo deposit AAC0002 tidak cukup (Rp 50000)", dialogMessage());
        transfer("transfer", "", "20000");
        assertEquals("Cek Kode Downline", dialogMessage());
        assertNull(nextStarted());
        assertEquals(150000, server.agent("AAC0001").deposit);
        assertEquals(50000, server.agent("AAC0002").deposit);
        assertEquals(75000, server.agent("AAC0004").deposit);
    }

    @Test
    public void tukarAllBonusMovesItToDeposit() throws Exception {
        signIn("AAC0001");
        TukarBonusActivity a = Robolectric.buildActivity(TukarBonusActivity.class).setup().get();
        TextView bonus = a.findViewById(R.id.textViewBonus);
        until(() -> bonus.getText().toString().equals("Bonus: 25000"));
        type(a, R.id.pin, "4321");
        assertEquals("Anda akan menukar semua bonus ?", confirm(a));
        assertTrue(ok().startsWith("Tukar bonus Rp 25000 ke deposit berhasil"));
        assertEquals(0, server.agent("AAC0001").bonus);
        assertEquals(175000, server.agent("AAC0001").deposit);
    }

    @Test
    public void tukarAmountRefusalsThenPartExchange() throws Exception {
        signIn("AAC0001");
        TukarBonusActivity a = Robolectric.buildActivity(TukarBonusActivity.class).setup().get();
        a.findViewById(R.id.btn_submit).performClick();
        assertEquals("Cek PIN", dialogMessage());
        a.findViewById(R.id.sebagian).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutoption).getVisibility());
        type(a, R.id.msisdn, "30000");
        type(a, R.id.pin, "4321");
        confirm(a);
        assertEquals("Nominal melebihi bonus Anda (Rp 25000)", ShadowToast.getTextOfLatestToast());
        type(a, R.id.msisdn, "5000");
        type(a, R.id.pin, "9999");
        confirm(a);
        assertEquals("PIN salah", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());
        assertEquals(25000, server.agent("AAC0001").bonus);
        type(a, R.id.pin, "4321");
        assertEquals("Anda akan melakukan tukar bonus sebesar 5000 ?", confirm(a));
        ok();
        assertEquals(20000, server.agent("AAC0001").bonus);
        assertEquals(155000, server.agent("AAC0001").deposit);
    }

    @Test
    public void depositHistoryListsNewestFirst() throws Exception {
        signIn("AAC0001");
        RecyclerView list = Robolectric.buildActivity(DataDepositActivity.class).setup().get().findViewById(R.id.rvTransaksi);
        until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("69000", text(list, 0, R.id.tvNominal));
        assertEquals("2024-05-12 11:30:00", text(list, 0, R.id.tvTanggal));
        assertEquals("Transfer BCA 1234567890", text(list, 0, R.id.tvKeterangan));
        assertEquals("2024-04-20 10:05:11", text(list, 2, R.id.tvTanggal));
    }

    @Test
    public void depositHistoryWithoutDepositsShowsNotFound() throws Exception {
        signIn("AAC0003");
        RecyclerView list = Robolectric.buildActivity(DataDepositActivity.class).setup().get().findViewById(R.id.rvTransaksi);
        until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Not Found", text(list, 0, R.id.tvNominal));
    }
}
