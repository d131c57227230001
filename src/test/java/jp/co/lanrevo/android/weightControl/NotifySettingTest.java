/*
 * Tests the notification setting reached from the basic info screen's notification row against a
 * local PushServer. tap() opens basic info, clicks the row, builds NotifySettingActivity from the
 * intent started for a result, and clicks list row 0 (ON) or row 1 (OFF). runStartedService then
 * runs the service the screen started. Registration finishes off the UI thread, so waitUntil polls
 * for its outcome. A newly built basic info screen is checked to see whether the stored state
 * changed its label. errorShowing() identifies the error dialog by its title.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.PushRegistrationTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;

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

import pushserver.PushServer;

/** Job 2: the notification setting reached from the basic info screen. */
@RunWith(RobolectricTestRunner.class)
public class NotifySettingTest {
    private PushServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The WeightPreference instance is closed here and again in tearDown, which brackets each
        // test's use of it.
        WeightPreference.getInstance(app).close();
        server = startServer(PushServer.ACCOUNT, PushServer.PASSWORD);
        // Basic info has been registered once, so the notification row shows.
        WeightDB.setBasicInfoConfirmPreference(app, WeightDB.REGIST_ALL, true);
    }

    @After
    public void tearDown() {
        server.stop();
        WeightPreference.getInstance(app).close();
    }

    private static String currentNotify(BasicInfoActivity basic) {
        return ((TextView) basic.findViewById(R.id.current_notify)).getText().toString();
    }

    /** Opens the setting from the basic info screen's notification row and taps a row. */
    private NotifySettingActivity tap(int row) {
        BasicInfoActivity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        basic.findViewById(R.id.row_push).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(basic).getNextStartedActivityForResult().intent;
        NotifySettingActivity setting = Robolectric.buildActivity(NotifySettingActivity.class, intent).setup().get();
        ListView list = (ListView) setting.findViewById(R.id.preferenceListView);
        shadowOf(list).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        return setting;
    }

    private static boolean errorShowing() {
        AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // A dialog counts as the error only if it is the latest one, still showing, and has the
        // error_title title. This rules out the dialog that appears after ON is tapped.
        return d != null && d.isShowing()
                && RuntimeEnvironment.getApplication().getString(R.string.error_title).equals(shadowOf(d).getTitle().toString());
    }

    @Test
    public void onRegistersClosesAndBasicInfoShowsOn() throws Exception {
        BasicInfoActivity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        assertEquals("OFF", currentNotify(basic));
        NotifySettingActivity setting = tap(0);
        ListView list = (ListView) setting.findViewById(R.id.preferenceListView);
        assertEquals("ON", ((TextView) list.getChildAt(0).findViewById(R.id.title_pref)).getText().toString());
        assertEquals("OFF", ((TextView) list.getChildAt(1).findViewById(R.id.title_pref)).getText().toString());
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());

        // The registration runs in the started service and ends on another thread, so the test
        // waits until the screen finishes before reading the result.
        runStartedService(app);
        waitUntil(setting::isFinishing);
        assertTrue(GCMRegistrar.isRegisteredOnServer(app));
        assertFalse(errorShowing());
        assertEquals("ON", currentNotify(Robolectric.buildActivity(BasicInfoActivity.class).setup().get()));
    }

    @Test
    public void offUnregistersAndCloses() throws Exception {
        GCMRegistrar.setRegisteredOnServer(app, true);
        NotifySettingActivity setting = tap(1);
        runStartedService(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
        assertEquals("OFF", currentNotify(Robolectric.buildActivity(BasicInfoActivity.class).setup().get()));
    }

    @Test
    public void failedRegistrationShowsErrorDialog() throws Exception {
        // With the server stopped, registration fails. The error dialog must appear, the screen
        // must stay open, and nothing may be marked as registered.
        server.stop();
        NotifySettingActivity setting = tap(0);
        runStartedService(app);
        waitUntil(NotifySettingTest::errorShowing);
        assertFalse(setting.isFinishing());
        assertFalse(GCMRegistrar.isRegisteredOnServer(app));
    }

    @Test
    public void anErrorFromThePushServiceShowsTheErrorDialog() throws Exception {
        NotifySettingActivity setting = tap(0);
        GCMIntentService service = Robolectric.buildIntentService(GCMIntentService.class).create().get();
        // the service reports on its worker thread, not on the UI thread
        Throwable[] thrown = new Throwable[1];
        // onError is called from a separate thread, just as the service does. Any throwable is
        // stored in the array so that join() can be followed by an assertion that nothing was
        // thrown.
        Thread worker = new Thread(() -> {
            try {
                service.onError(app, "SERVICE_NOT_AVAILABLE");
            } catch (Throwable t) {
                thrown[0] = t;
            }
        });
        worker.start();
        worker.join();
        assertNull(thrown[0]);
        waitUntil(NotifySettingTest::errorShowing);
        assertFalse(setting.isFinishing());
    }

    @Test
    public void noNetworkShowsErrorDialogAtOnce() throws Exception {
        // A null active network means there is no connection. The error shows during tap() itself,
        // and the service and async tasks are then run to prove that nothing was registered and
        // the server got no token.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        NotifySettingActivity setting = tap(0);
        assertTrue(errorShowing());
        runStartedService(app);
        drainAsyncTasks();
        assertFalse(setting.isFinishing());
        assertFalse(GCMRegistrar.isRegistered(app));
        assertTrue(server.tokens().isEmpty());
    }
}
