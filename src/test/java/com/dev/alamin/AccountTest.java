/*
 * Robolectric tests for the profile, transaction history and browser screens, using AppTestBase's
 * signIn, until, type, text and server. Each test signs in with an agent code and builds the
 * activity through setup. Where the result arrives asynchronously, the test polls with until
 * before asserting on views. Two tests run inside a block synchronized on server, which keeps the
 * server's answer back until the block ends and so fixes the order of events.
 */
package com.dev.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Transaction history, profile, web page. */
public class AccountTest extends AppTestBase {

    /**
     * The expected values are the AAC0001 account on the test server: deposit 150000, bonus 25000,
     * two downlines and four transactions.
     */
    @Test
    public void profileShowsTheAgentsAccount() throws Exception {
        signIn("AAC0001");
        final ProfileActivity activity = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        final TextView kode = activity.findViewById(R.id.tvKode);
        // Only tvKode is awaited. Once it is filled, the other fields are asserted without
        // waiting, on the assumption that they are set together.
        until(() -> kode.length() > 0);
        assertEquals("AAC0001", kode.getText().toString());
        assertEquals("Budi Santoso", ((TextView) activity.findViewById(R.id.tvUser)).getText().toString());
        assertEquals("150000", ((TextView) activity.findViewById(R.id.tvDeposit)).getText().toString());
        assertEquals("25000", ((TextView) activity.findViewById(R.id.tvBonus)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.tvDownline)).getText().toString());
        assertEquals("4", ((TextView) activity.findViewById(R.id.tvjmltrx)).getText().toString());
    }

    @Test
    public void profileLeftDuringItsRequestClosesTheProgressDialog() throws Exception {
        signIn("AAC0001");
        synchronized (server) { // the server answers once the screen is gone
            ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).setup();
            // Right after setup, the latest dialog is the progress dialog of the still-pending
            // profile request.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The controller drives pause, stop and destroy in lifecycle order while the request
            // is still unanswered.
            controller.pause().stop().destroy();
            assertFalse(progress.isShowing());
        }
    }

    /**
     * A search started while the first load is pending must leave only the search result: one row
     * for 031777654321, not the four-row full list.
     */
    @Test
    public void historySearchDuringTheFirstLoadShowsOnlyTheSearch() throws Exception {
        signIn("AAC0001");
        HistoryTrxActivity activity;
        synchronized (server) { // the first load is still waiting for the server
            activity = Robolectric.buildActivity(HistoryTrxActivity.class).setup().get();
            type(activity, R.id.txtTanggal, "2024-05-10");
            ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
            activity.findViewById(R.id.btn_submit).performClick();
        }
        RecyclerView list = activity.findViewById(R.id.rvTransaksi);
        // findViewHolderForAdapterPosition stays null until the row is laid out, so the wait
        // covers both the adapter and the bound first row.
        until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("031777654321", text(list, 0, R.id.tvTujuan));
    }

    /**
     * First checks the four-row full list, then filters by 2024-05-10 and status entry 1 for one
     * Sukses row, then by status entry 2 for a single "Not Found" row.
     */
    @Test
    public void historyListsTheAgentsTransactionsThenFiltersByDateAndStatus() throws Exception {
        signIn("AAC0001");
        HistoryTrxActivity activity = Robolectric.buildActivity(HistoryTrxActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rvTransaksi);
        until(() -> list.getAdapter() != null && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("087812345678", text(list, 0, R.id.tvTujuan));

        activity.findViewById(R.id.txtTanggal).performClick();
        until(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // updateDate takes a 0-based month, so 4 means May, and the field must read 2024-05-10.
        picker.updateDate(2024, 4, 10);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TextView tanggal = activity.findViewById(R.id.txtTanggal);
        until(() -> tanggal.length() > 0);
        assertEquals("2024-05-10", tanggal.getText().toString());
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        activity.findViewById(R.id.btn_submit).performClick();
        until(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertEquals("031777654321", text(list, 0, R.id.tvTujuan));
        assertEquals("Sukses", text(list, 0, R.id.tvStatus));

        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(2);
        activity.findViewById(R.id.btn_submit).performClick();
        // When nothing matches, the list shows one "Not Found" row rather than none, so the count
        // stays 1.
        until(() -> list.findViewHolderForAdapterPosition(0) != null && text(list, 0, R.id.tvTujuan).equals("Not Found"));
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void browserOpensTheGivenPage() {
        Intent intent = new Intent().putExtra("url", "http://203.0.113.10:82/appservicepayment/");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        // The shadow records the URL the WebView last loaded, which must equal the url extra.
        assertEquals("http://203.0.113.10:82/appservicepayment/", shadowOf(webView).getLastLoadedUrl());
    }
}
