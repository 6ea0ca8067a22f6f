package com.dev.alamin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.dev.alamin.sessionmanagement.SessionManager;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import paymentserver.PaymentServer;

/**
 * Test helpers: the payment server stand-in behind the app's fixed addresses (JVM proxy settings),
 * a signed-in agent, and running the main looper until something holds.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    static PaymentServer server;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = PaymentServer.start();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }
        server.reset();
    }

    /** Signs the agent into the session, its data complete, as the sign-in screen does. */
    static PaymentServer.Agent signIn(String kode) {
        PaymentServer.Agent agent = server.agent(kode);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        session.createLoginSession(agent.kode, agent.phone, agent.nama);
        session.createStatusUser();
        return agent;
    }

    /** Runs the main looper until cond holds, for 10 s at most. */
    static void until(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.call()) {
                return;
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        assertTrue("timed out", false);
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits for the next activity the app starts, and takes it. */
    static Intent next() throws Exception {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** Waits for the answer's dialog (no progress dialog on top) and returns its message. */
    static String served() throws Exception {
        until(() -> ShadowDialog.getLatestDialog() != null && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        return dialogMessage();
    }

    static String text(RecyclerView list, int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** The message of the dialog on top: the app's own dialogs or an AlertDialog. */
    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = (TextView) dialog.findViewById(R.id.message);
        if (message == null) {
            message = (TextView) dialog.findViewById(android.R.id.message);
        }
        return message.getText().toString();
    }
}
