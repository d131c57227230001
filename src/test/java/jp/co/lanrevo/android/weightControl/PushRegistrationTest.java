/*
 * Tests for the push-message dialog RecordActivity shows on first start and for the registration
 * of the GCM id on a local PushServer. A test answers the dialog, runs the GCMIntentService intent
 * this starts, and then lets the background AsyncTask that contacts the server finish. waitUntil
 * polls until a condition holds, and drainAsyncTasks waits until every task queued so far is done.
 * setUp starts the server and stores a complete basic-info record, and tearDown stops the server.
 * Tests that restart the server stop the old one first, so the port is free again.
 */
package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Looper;

import com.google.android.gcm.GCMRegistrar;

import java.net.BindException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import pushserver.PushServer;

/** Job 1: the first-start dialog of RecordActivity and the registration on the push server. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    /**
     * Replaced when a test restarts the server.
     */
    private PushServer server;
    private Application app;

    /** Starts the push server stand-in on the registration_url port, waiting while another run holds it. */
    static PushServer startServer(String account, String password) throws Exception {
        // A BindException means the port is still held. The loop retries every 100 ms and rethrows
        // on the 302nd failure, after about 30 seconds of waiting.
        for (int i = 0; ; i++) {
            try {
                return PushServer.start(PushServer.PORT, account, password);
            } catch (BindException e) {
                if (i > 300) throw e;
                Thread.sleep(100);
            }
        }
    }

    /** Runs the service intent that the app (or the GCM stand-in) started last. */
    static void runStartedService(Application app) {
        // Takes the oldest started service off the queue and checks that it is GCMIntentService
        // before running it.
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), intent.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread.
        Robolectric.buildIntentService(GCMIntentService.class, intent).create().handleIntent();
    }

    /** Lets background AsyncTasks and the main looper run until the condition holds. */
    static void waitUntil(BooleanSupplier condition) throws Exception {
        // At most 250 rounds of 20 ms, about 5 seconds. Each round runs the main looper so
        // AsyncTask results are delivered; the final assertion fails if the condition never held.
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Waits for the AsyncTasks queued so far (execute() runs them one after another) to finish. */
    static void drainAsyncTasks() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks in queue order, so this latch task runs only after all
        // earlier ones are done.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Runs the onPostExecute callbacks those tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // WeightPreference keeps one instance for the process: each test opens its own.
        WeightPreference.getInstance(app).close();
        server = startServer(PushServer.ACCOUNT, PushServer.PASSWORD);
        // A full basic-info record, stored through the temporary copy and then committed.
        ContentValues v = WeightDB.obtainBasicInfo();
        v.put("SEX", 1); v.put("BIRTH_DATE", "1980-1-1"); v.put("EARLY_WEIGHT", 700);
        v.put("HEIGHT", 1700); v.put("EARLY_BODY_FAT_PERCENTAGE", 200); v.put("TARGET_WEIGHT", 650);
        WeightDB.updateTempBasicInfo(app, v);
        WeightDB.commitTempBasicInfo(app);
    }

    @After
    public void tearDown() {
        server.stop();
        WeightPreference.getInstance(app).close();
    }

    private AlertDialog startRecordAndGetDialog() {
        // setup runs the whole start-up. The latest-dialog lookup returns null when no dialog was
        // shown.
        Robolectric.buildActivity(RecordActivity.class).setup();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    private void answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs the work the button's listener posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void allowOnFirstStartRegistersOnServer() throws Exception {
        AlertDialog dialog = startRecordAndGetDialog();
        assertEquals(app.getString(R.string.push_title_dialog), shadowOf(dialog).getTitle().toString());
        assertEquals(app.getString(R.string.allow_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        answer(dialog, AlertDialog.BUTTON_POSITIVE);
        // Allowing starts GCMIntentService; running it gets an id and starts the registration on
        // the server.
        runStartedService(app);
        waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(server.tokens().contains(GCMRegistrar.getRegistrationId(app)));

        // Clears the latest dialog, so a null result shows the second start asked nothing.
        ShadowAlertDialog.reset();
        assertNull(startRecordAndGetDialog());
        // Once registered on the server, a later start starts no service.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void allowOnADeviceWithoutPushKeepsTheRecordScreen() throws Exception {
        AlertDialog dialog = startRecordAndGetDialog();
        int sdk = Build.VERSION.SDK_INT;
        // Lowered to 7 only while the answer is handled, and put back in the finally block so
        // later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 7); // older than push messaging
        try {
            answer(dialog, AlertDialog.BUTTON_POSITIVE);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(GCMRegistrar.isRegistered(app));
    }

    @Test
    public void rejectRegistersNothingAndIsNotAskedAgain() throws Exception {
        // Rejecting on the first start.
        answer(startRecordAndGetDialog(), AlertDialog.BUTTON_NEGATIVE);
        ShadowAlertDialog.reset();
        assertNull(startRecordAndGetDialog());
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(GCMRegistrar.isRegistered(app));
        // The server stored no token.
        assertTrue(server.tokens().isEmpty());
    }

    @Test
    public void laterStartResendsIdWhileServerHasNotTakenIt() throws Exception {
        // With the server down the registration fails: the device holds an id, but the server-side
        // flag stays false.
        server.stop();
        answer(startRecordAndGetDialog(), AlertDialog.BUTTON_POSITIVE);
        runStartedService(app);
        drainAsyncTasks();
        assertTrue(GCMRegistrar.isRegistered(app));
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        server = startServer(PushServer.ACCOUNT, PushServer.PASSWORD);
        // A new start of the record screen sends the stored id again.
        Robolectric.buildActivity(RecordActivity.class).setup();
        waitUntil(() -> GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(server.tokens().contains(GCMRegistrar.getRegistrationId(app)));
    }

    @Test
    public void onlyStatus000InA200AnswerMarksRegistered() throws Exception {
        // Status "100": the server refuses a missing token.
        GCMIntentService.RegisterId(app, "");
        // Waits for the registration task before checking the flag.
        drainAsyncTasks();
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));

        // 401: the server does not know the app's account.
        server.stop();
        // The server now expects another password than PushServer.PASSWORD, so the request is
        // refused and nothing is stored.
        server = startServer(PushServer.ACCOUNT, "another-pass");
        GCMIntentService.RegisterId(app, "APA91-test");
        drainAsyncTasks();
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertTrue(server.tokens().isEmpty());
    }
}
