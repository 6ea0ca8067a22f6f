/*
 * Checks the downline screens against the PaymentServer as agent AAC0001: registering a downline,
 * turning the sales feature on and off, and storing a global or a per-product markup. Registration
 * and markup requests first show a confirmation AlertDialog that answer() presses. Server refusals
 * come back in an AlertDialog titled "Informasi". Field checks on the phone show the app's plain
 * dialog and send nothing. Accepted requests end on the ResponPulsaActivity receipt, which
 * respon() returns.
 */
package com.dev.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.dev.alamin.sessionmanagement.SessionManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paymentserver.PaymentServer;

/** Add a downline, sales feature, global and specific markup. */
public class DownlineTest extends AppTestBase {

    /**
     * Signs in before building the activity, so the session is filled when the screen is created.
     */
    static <T extends Activity> T start(Class<T> c) {
        signIn("AAC0001");
        return Robolectric.buildActivity(c).setup().get();
    }

    /**
     * Presses a button of the top AlertDialog; until(() -> true) then idles the main looper once,
     * so the work the click posts runs.
     */
    static void answer(int button) throws Exception {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        until(() -> true);
    }

    /**
     * Confirms the request and expects the receipt screen with rc 0000, returning its intent.
     */
    static Intent respon() throws Exception {
        answer(DialogInterface.BUTTON_POSITIVE);
        Intent next = next();
        assertEquals(ResponPulsaActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("0000", next.getStringExtra("rc"));
        return next;
    }

    /**
     * Waits for the AlertDialog titled "Informasi", in which these screens show server refusals.
     */
    static void informasi() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString().equals("Informasi"));
    }

    static void fillDownline(Activity a, String nama, String phone, String alamat, String pin) {
        type(a, R.id.nama, nama);
        type(a, R.id.phone, phone);
        type(a, R.id.alamat, alamat);
        type(a, R.id.pin, pin);
        a.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void addDownlineRegistersANewAgentUnderTheSignedInAgent() throws Exception {
        AddDownlineActivity a = start(AddDownlineActivity.class);
        fillDownline(a, "Dewi Lestari", "081355556666", "Jl. Melati 5", "9999");
        Intent next = respon();
        // Looked up by phone number, since the new agent's code is known only from the answer.
        PaymentServer.Agent d = server.agent("081355556666");
        assertEquals("AAC0001", d.upline);
        assertEquals("Dewi Lestari", d.nama);
        // The receipt quotes the code the server gave the new agent.
        assertEquals("Registrasi downline berhasil. Kode agen: " + d.kode + ", nama: Dewi Lestari, HP: 081355556666, upline: AAC0001", next.getStringExtra("respon"));
    }

    @Test
    public void addDownlineTakenPhoneShowsItsHolderAndClearsThePhone() throws Exception {
        AddDownlineActivity a = start(AddDownlineActivity.class);
        int agents = server.agents.size();
        // This phone number already belongs to agent AAC0002.
        fillDownline(a, "Dewi Lestari", "081298765432", "Jl. Melati 5", "9999");
        answer(DialogInterface.BUTTON_POSITIVE);
        informasi();
        assertEquals("No Hp sudah terdaftar sebelumnya.\nKode: AAC0002\nNama: Siti Aminah", dialogMessage());
        // Dismissing the notice with the negative button empties the phone field; no agent was
        // added.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", ((TextView) a.findViewById(R.id.phone)).getText().toString());
        assertEquals(agents, server.agents.size());
    }

    @Test
    public void addDownlineChecksEachFieldAndSendsNothing() throws Exception {
        AddDownlineActivity a = start(AddDownlineActivity.class);
        int agents = server.agents.size();
        // Each row is name, phone, address, PIN and the expected message. Each breaks one field,
        // cutting it to one character or the PIN to three digits, while the other three keep
        // values that pass.
        String[][] cases = {{"D", "0813", "Jl", "9999", "Cek Nama"}, {"Dewi", "0", "Jl", "9999", "Cek No HP"},
                {"Dewi", "0813", "J", "9999", "Cek Alamat"}, {"Dewi", "0813", "Jl", "999", "Cek PIN.. \nPin minimal 4 digit."}};
        for (String[] c : cases) {
            fillDownline(a, c[0], c[1], c[2], c[3]);
            // Idles the looper once; the top dialog must then be the plain error dialog, not the
            // confirmation AlertDialog, so nothing was sent.
            until(() -> true);
            assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertEquals(c[4], dialogMessage());
        }
        assertEquals(agents, server.agents.size());
    }

    @Test
    public void salesFeatureTurnsOnWithThePinThenOff() throws Exception {
        AktivasiSalesActivity a = start(AktivasiSalesActivity.class);
        SessionManager session = new SessionManager(a);
        type(a, R.id.passLama, "4321");
        a.findViewById(R.id.btn_reset_password).performClick();
        // The screen finishes once the server accepts the PIN; both the local preference and the
        // server's agent then have the feature on.
        until(a::isFinishing);
        assertEquals("aktif", session.getPref("sales"));
        assertTrue(server.agent("AAC0001").sales);

        // A new screen reads the stored preference and offers to turn the feature off.
        a = Robolectric.buildActivity(AktivasiSalesActivity.class).setup().get();
        Button button = a.findViewById(R.id.btn_reset_password);
        assertEquals("Non Aktifkan", button.getText().toString());
        // Turning off needs no PIN; it clears the local preference at once and answers with an OK
        // dialog.
        button.performClick();
        assertEquals("", session.getPref("sales"));
        assertEquals("OK", dialogMessage());

        // The same button, now with a PIN, turns the feature on again.
        type(a, R.id.passLama, "4321");
        button.performClick();
        until(a::isFinishing);
        assertEquals("aktif", session.getPref("sales"));
    }

    @Test
    public void salesRefusesAWrongOrEmptyPin() throws Exception {
        AktivasiSalesActivity a = start(AktivasiSalesActivity.class);
        // An empty PIN is refused with a toast and no request; a wrong one is refused by the
        // server.
        a.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("Masukkan PIN.", ShadowToast.getTextOfLatestToast());
        type(a, R.id.passLama, "1111");
        a.findViewById(R.id.btn_reset_password).performClick();
        assertEquals("PIN salah", served());
        assertFalse(a.isFinishing());
        assertEquals("", new SessionManager(a).getPref("sales"));
        assertFalse(server.agent("AAC0001").sales);
    }

    /**
     * Fills the markup amount and PIN and presses save; used by both the global and the
     * per-product screens.
     */
    static void markup(Activity a, String nominal, String pin) {
        type(a, R.id.nominalMarkup, nominal);
        type(a, R.id.pin, pin);
        a.findViewById(R.id.btn_simpan).performClick();
    }

    @Test
    public void globalMarkupIsStored() throws Exception {
        MarkupDownlineActivity a = start(MarkupDownlineActivity.class);
        markup(a, "250", "4321");
        assertEquals("Markup global Rp 250 untuk semua downline AAC0001 berhasil disimpan", respon().getStringExtra("respon"));
        assertEquals(250, server.agent("AAC0001").markup);
    }

    @Test
    public void globalMarkupRefusesAWrongPinAndEmptyFields() throws Exception {
        MarkupDownlineActivity a = start(MarkupDownlineActivity.class);
        // The empty amount and empty PIN are refused on the phone with plain dialogs. The wrong
        // PIN passes the confirmation and comes back as an Informasi notice.
        markup(a, "", "4321");
        assertEquals("Cek nominal markup...", dialogMessage());
        markup(a, "250", "");
        assertEquals("Cek PIN...", dialogMessage());
        markup(a, "250", "1111");
        answer(DialogInterface.BUTTON_POSITIVE);
        informasi();
        assertEquals("PIN salah", dialogMessage());
        // The markup keeps its previous 100, since every attempt was refused.
        assertEquals(100, server.agent("AAC0001").markup);
    }

    /**
     * Waits until the spinner has an adapter and has laid out at least one item view, that is, its
     * entries arrived.
     */
    static Spinner loaded(Activity a, int id) throws Exception {
        Spinner s = a.findViewById(id);
        until(() -> s.getAdapter() != null && s.getChildCount() > 0);
        return s;
    }

    /**
     * Selects a position, then idles the looper once so the selection callback and whatever it
     * starts can run.
     */
    static void select(Spinner s, int position) throws Exception {
        s.setSelection(position);
        until(() -> true);
    }

    @Test
    public void specificMarkupIsStoredForTheDownlineOperatorAndProduct() throws Exception {
        MarkupperProdukActivity a = start(MarkupperProdukActivity.class);
        Spinner downline = loaded(a, R.id.spinner), operator = loaded(a, R.id.spinnerProvider);
        // Reports a user interaction to the activity before the spinners change, as a touch on the
        // screen would.
        a.onUserInteraction();
        select(downline, 1);
        select(operator, 1);
        // The product spinner is waited for only after an operator is chosen. Positions 1, 1 and 2
        // give downline AAC0002, operator TELKOMSEL and product S10 in the answer below.
        select(loaded(a, R.id.spinnerKode), 2);
        markup(a, "300", "4321");
        assertEquals("Markup Rp 300 untuk downline AAC0002, operator TELKOMSEL, produk S10 berhasil disimpan", respon().getStringExtra("respon"));
        // Per-product markups are keyed by downline/operator/product.
        assertEquals(Long.valueOf(300), server.agent("AAC0001").markups.get("AAC0002/TELKOMSEL/S10"));
    }

    @Test
    public void specificMarkupNeedsADownlineAndAnOperator() throws Exception {
        MarkupperProdukActivity a = start(MarkupperProdukActivity.class);
        Spinner downline = loaded(a, R.id.spinner);
        loaded(a, R.id.spinnerProvider);
        // With nothing chosen the downline is refused first; after one is chosen, the operator is
        // still unchosen and is refused next.
        markup(a, "300", "4321");
        assertEquals("pilih downline..", dialogMessage());
        select(downline, 1);
        markup(a, "300", "4321");
        assertEquals("pilih operator...", dialogMessage());
        // A plain dialog, not the confirmation AlertDialog, so no request was made and no markup
        // stored.
        assertFalse(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertTrue(server.agent("AAC0001").markups.isEmpty());
    }
}
