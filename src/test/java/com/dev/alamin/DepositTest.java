/*
 * Checks the deposit screens against the PaymentServer as agent AAC0001. It covers the deposit
 * menu's rows and where each leads, with and without the sales preference, a top up and its
 * refusals, and the deposit confirmation form. The menu is read through rows(), which opens the
 * list screen and clicks every row but the first. Confirmation ends on a web screen, so that test
 * checks the intent's URL and form data. It then sends the same form itself with post(), after
 * creating a pending top up the same way.
 */
package com.dev.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.alamin.sessionmanagement.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import paymentserver.PaymentServer;

/** Deposit menu, top up, deposit confirmation. */
public class DepositTest extends AppTestBase {
    /**
     * The app's request base; requests to it reach the PaymentServer through the proxy properties
     * AppTestBase sets.
     */
    static final String BASE = "http://203.0.113.10:82/appservicepayment/request/";

    /**
     * Returns the menu as text. Index 0 holds every row label joined with commas. Each later index
     * holds the started activity's class without its package, a colon and its "request" extra, for
     * example "TransferDepositActivity:transfer". A missing extra shows as "null", and the first
     * row is never clicked.
     */
    static String[] rows() {
        ListView list = Robolectric.buildActivity(DepositListActivity.class).setup().get().findViewById(R.id.list);
        String[] rows = new String[list.getAdapter().getCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.item)).getText().toString();
        }
        // All labels are read before index 0 is overwritten, so the join still starts with the
        // first label.
        rows[0] = String.join(",", rows);
        for (int i = 1; i < rows.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // Takes the started intent off the queue, so each click sees only its own.
            Intent next = nextStarted();
            rows[i] = next.getComponent().getClassName().replace("com.dev.alamin.", "") + ":" + next.getStringExtra("request");
        }
        return rows;
    }

    /**
     * Sends a form POST straight to the server, outside the app, and returns the response body
     * decoded as UTF-8.
     */
    static String post(String url, String data) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(data.getBytes());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    @Test
    public void depositMenuListsItemsAndOpensTransfer() {
        signIn("AAC0001");
        String[] rows = rows();
        assertEquals("Tambah Deposit,Konfirmasi,Transfer ke Downline,Tukar Bonus,Riwayat Deposit", rows[0]);
        // Index 2 is the third row, Transfer ke Downline.
        assertEquals("TransferDepositActivity:transfer", rows[2]);
        assertEquals("TukarBonusActivity:null", rows[3]);
    }

    @Test
    public void salesMenuAddsTarikDepositAndKeepsTheOthers() {
        signIn("AAC0001");
        // With the sales preference set, Tarik Deposit is inserted as the fourth row and opens the
        // same transfer screen with request "tarik"; the rows after it move down by one.
        new SessionManager(RuntimeEnvironment.getApplication()).setPref("sales", "aktif");
        String[] rows = rows();
        assertEquals("Tambah Deposit,Konfirmasi,Transfer ke Downline,Tarik Deposit,Tukar Bonus,Riwayat Deposit", rows[0]);
        assertEquals("TransferDepositActivity:tarik", rows[3]);
        assertEquals("TukarBonusActivity:null", rows[4]);
        assertEquals("DataDepositActivity:null", rows[5]);
    }

    @Test
    public void topupKeepsAPendingTopupAndShowsTheAnswer() throws Exception {
        signIn("AAC0001");
        DepositTopupActivity activity = Robolectric.buildActivity(DepositTopupActivity.class).setup().get();
        assertEquals("Tambah Deposit", activity.getSupportActionBar().getTitle().toString());
        type(activity, R.id.nominal, "100000");
        type(activity, R.id.pin, "4321");
        activity.findViewById(R.id.btn_submit).performClick();
        Intent next = next();
        assertEquals(ResponPulsaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0000", next.getStringExtra("rc"));
        assertTrue(next.getStringExtra("respon").contains("100000"));
        // The top up stays pending on the server rather than adding to the deposit; the
        // confirmation test settles one.
        assertEquals(1, server.topups.size());
        assertEquals("AAC0001", server.topups.get(0).kodeagen);
        assertEquals(100000, server.topups.get(0).penambahan);
    }

    @Test
    public void topupRefusesWrongPinEmptyNominalAndShortPin() throws Exception {
        signIn("AAC0001");
        DepositTopupActivity activity = Robolectric.buildActivity(DepositTopupActivity.class).setup().get();
        type(activity, R.id.nominal, "100000");
        // A PIN of valid length that the server refuses; served() waits past the progress dialog
        // for the answer.
        type(activity, R.id.pin, "1234");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("PIN salah", served());
        // The empty nominal and then the 3-digit PIN are refused on the phone, since their
        // messages are read at once without running the looper. The nominal is checked even though
        // the PIN field still holds the refused PIN.
        type(activity, R.id.nominal, "");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Cek Nominal", dialogMessage());
        type(activity, R.id.nominal, "100000");
        type(activity, R.id.pin, "432");
        activity.findViewById(R.id.btn_submit).performClick();
        assertEquals("Cek PIN.. \nPin minimal 4 digit.", dialogMessage());
        assertTrue(server.topups.isEmpty());
        assertNull(nextStarted());
    }

    @Test
    public void konfirmasiPostsTheDepositAndSettlesThePendingTopup() throws Exception {
        PaymentServer.Agent agent = signIn("AAC0001");
        DepositKonfirmasiActivity activity = Robolectric.buildActivity(DepositKonfirmasiActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        // The spinner is filled asynchronously; the test waits for its three entries before
        // filling in the form.
        until(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == 3);
        type(activity, R.id.editText, "50000");
        type(activity, R.id.textKeterangan, "Transfer BCA pagi");
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = nextStarted();
        assertEquals(WebPostActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Konfirmasi Deposit", next.getStringExtra("title"));
        assertEquals(BASE + "konfirmasideposit", next.getStringExtra("postUrl"));
        String data = next.getStringExtra("postData");
        assertTrue(data, data.contains("kodeagen=AAC0001") && data.contains("nominal=50000"));

        // The web screen is built only to check its title; the form itself is posted by the test.
        WebPostActivity web = Robolectric.buildActivity(WebPostActivity.class, next).setup().get();
        assertEquals("Konfirmasi Deposit", web.getSupportActionBar().getTitle().toString());
        // Creates the pending top up of 50000 that the confirmation settles.
        post(BASE + "topupdeposit", "kodeagen=AAC0001&nominal=50000&pin=4321");
        assertEquals(1, server.topups.size());
        String page = post(next.getStringExtra("postUrl"), data);
        assertTrue(page, page.contains("Rp 50000") && page.contains("top up diselesaikan"));
        // The 150000 starting deposit plus the confirmed 50000.
        assertEquals(200000, agent.deposit);
        PaymentServer.Deposit last = server.deposits.get(server.deposits.size() - 1);
        assertEquals("AAC0001 50000 Transfer BCA pagi", last.kodeagen + " " + last.penambahan + " " + last.keterangan);
        // The confirmation removed the pending top up.
        assertTrue(server.topups.isEmpty());
    }

    @Test
    public void konfirmasiWithoutNominalStartsNothing() throws Exception {
        signIn("AAC0001");
        DepositKonfirmasiActivity activity = Robolectric.buildActivity(DepositKonfirmasiActivity.class).setup().get();
        Spinner spinner = activity.findViewById(R.id.spinner);
        until(() -> spinner.getAdapter() != null);
        // Pressing next with no nominal is refused at once, with nothing started.
        activity.findViewById(R.id.btn_next).performClick();
        assertEquals("Input Nominal Transfer", dialogMessage());
        assertNull(nextStarted());
    }
}
