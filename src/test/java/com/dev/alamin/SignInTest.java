package com.dev.alamin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.dev.alamin.service.FcmRegistrationIntentService;
import com.dev.alamin.sessionmanagement.SessionManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import paymentserver.PaymentServer;

/** Start and sign in, sign up, install referrer, complete agent data. */
public class SignInTest extends AppTestBase {

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static <T extends Activity> T open(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    static MasukActivity login(String phone, String pin) {
        MasukActivity a = open(MasukActivity.class, null);
        type(a, R.id.phone, phone);
        type(a, R.id.password, pin);
        a.findViewById(R.id.btn_login).performClick();
        return a;
    }

    static DaftarActivity daftar(String phone, String pin) {
        DaftarActivity a = open(DaftarActivity.class, null);
        type(a, R.id.nama, "Dewi Lestari");
        type(a, R.id.phone, phone);
        type(a, R.id.alamat, "Jl. Mawar 1");
        type(a, R.id.password, pin);
        type(a, R.id.refcode, "AAC0001");
        a.findViewById(R.id.sign_up_button).performClick();
        return a;
    }

    static UpdateDataActivity update(String alamat, String pin) {
        new SessionManager(app()).createLoginSession("AAC0001", "081234567890", "Budi Santoso");
        UpdateDataActivity a = open(UpdateDataActivity.class, new Intent().putExtra("kodeagen", "AAC0001").putExtra("nama", "Budi Santoso"));
        type(a, R.id.alamat, alamat);
        type(a, R.id.pin, pin);
        a.findViewById(R.id.btn_submit).performClick();
        return a;
    }

    @Test
    public void startSignsInThenAsksForTheAgentsData() throws Exception {
        assertTrue(open(MainActivity.class, null).isFinishing());
        assertEquals(MasukActivity.class.getName(), nextStarted().getComponent().getClassName());
        login("081234567890", "4321");
        Intent intent = next();
        assertEquals(UpdateDataActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("AAC0001", intent.getStringExtra("kodeagen"));
        assertEquals("Budi Santoso", intent.getStringExtra("nama"));
        SessionManager session = new SessionManager(app());
        assertEquals("AAC0001", session.getUserLogin().getKode_agen());
        assertFalse(session.isStatusUser());
    }

    @Test
    public void signInWithCompleteDataOpensHome() throws Exception {
        signIn("AAC0001");
        login("081234567890", "4321");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void signInRefusals() throws Exception {
        login("", "4321");
        assertEquals("Masukkan Nomor HP!", dialogMessage());
        login("081234567890", "");
        assertEquals("Masukkan PIN!", dialogMessage());
        login("081234567890", "9999");
        assertEquals("PIN salah", served());
        assertNull(nextStarted());
        assertEquals("", new SessionManager(app()).getPref("kode_agen"));
    }

    @Test
    public void signUpCreatesTheAgentAndKeepsThePushToken() throws Exception {
        DaftarActivity daftar = daftar("081355550000", "9999");
        assertEquals("Pendaftaran berhasil", served());
        assertNull(nextStarted());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(MasukActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(daftar.isFinishing());
        PaymentServer.Agent agent = server.agent("081355550000");
        assertEquals("Dewi Lestari", agent.nama);
        assertEquals("AAC0001", agent.upline);
        assertEquals("9999", agent.pin);
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(FcmRegistrationIntentService.class.getName(), service.getComponent().getClassName());
        assertEquals(agent.kode, service.getStringExtra("kodeagen"));
        Robolectric.buildIntentService(FcmRegistrationIntentService.class, service).create().startCommand(0, 1);
        SessionManager session = new SessionManager(app());
        until(() -> !session.getPref("token").isEmpty());
        assertEquals(FirebaseInstanceId.getInstance().getToken(), session.getPref("token"));
    }

    @Test
    public void signUpChecksAndTakenPhone() throws Exception {
        daftar("", "9999");
        assertEquals("Masukkan Nama!", dialogMessage());
        daftar("081355550000", "999");
        assertEquals("Pin terlalu pendek, Masukkan minimal 4 karakter!", dialogMessage());
        daftar("081234567890", "9999");
        until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Nomor HP 081234567890 sudah terdaftar", ShadowToast.getTextOfLatestToast());
        assertEquals(4, server.agents.size());
        assertNull(nextStarted());
    }

    @Test
    public void installReferrerFillsTheReferralCode() throws Exception {
        DaftarActivity activity = open(DaftarActivity.class, null);
        assertFalse(MyApplication.isReferrerDetected(app()));
        app().sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "AAC0001"));
        TextView refcode = activity.findViewById(R.id.refcode);
        until(() -> refcode.getText().toString().equals("AAC0001"));
        assertTrue(MyApplication.isReferrerDetected(app()));
        assertEquals("AAC0001", MyApplication.getReferrerDataRaw(app()));
    }

    @Test
    public void updateDataCompletesTheAgentAndOpensHome() throws Exception {
        update("Jl. Melati 7", "4321");
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(new SessionManager(app()).isStatusUser());
        assertEquals("Jl. Melati 7", server.agent("AAC0001").alamat);
        assertEquals(FirebaseInstanceId.getInstance().getToken(), server.agent("AAC0001").token);
    }

    @Test
    public void updateDataChecksAndRefusal() throws Exception {
        update("", "4321");
        assertEquals("Alamat tidak boleh kosong", dialogMessage());
        update("Jl. Melati 7", "432");
        assertEquals("Pin transaksi tidak boleh kurang dari 4 digit", dialogMessage());
        String alamat = server.agent("AAC0001").alamat;
        update("Jl. Melati 7", "9999");
        assertEquals(MasukActivity.class.getName(), next().getComponent().getClassName());
        assertFalse(new SessionManager(app()).isStatusUser());
        assertEquals(alamat, server.agent("AAC0001").alamat);
    }
}
