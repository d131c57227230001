/*
 * Tests that deliver a push message to GCMIntentService, check the notification it posts, follow a
 * tap through PushNotificationRecievedService to the screen it starts, and check that screen's
 * WebView. The helpers form one chain: push returns the posted notification, tap returns the
 * intent of the activity the tap started, open builds that activity through its whole start-up,
 * and loaded reads the URL its WebView loaded. Each test runs on a fresh application, and the
 * WeightPreference instance is closed before and after every test.
 */
package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import java.util.Collections;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 3: a push message's notification, its tap and the campaign page. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    /**
     * Sent as the message's url extra and expected back as the campaign WebView's last loaded URL.
     */
    private static final String URL = "http://localhost/campaign";
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        WeightPreference.getInstance(app).close();
        // Used to read the notification posted under GCMIntentService.NOTIFICATION_ID and to check
        // later that it was removed.
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        WeightPreference.getInstance(app).close();
    }

    /** Delivers a push message to GCMIntentService as the push service does, and returns its notification. */
    private Notification push(String endDate) {
        // The receive action plus the body, url and end_date extras that the service reads;
        // setClassName sends the intent straight to the service.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .setClassName(app, GCMIntentService.class.getName())
                .putExtra("body", "Campaign now").putExtra("url", URL).putExtra("end_date", endDate);
        // handleIntent runs the service's work on the test thread, so the notification is already
        // posted when the next line reads it.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        // Null when nothing was posted under that id.
        return shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_ID);
    }

    /** Taps the notification: its service tells NotifyReceiver, which opens a screen. */
    private Intent tap(Notification n) {
        // The notification's contentIntent wraps a service intent; getSavedIntent reads it without
        // sending it.
        Intent service = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(PushNotificationRecievedService.class.getName(), service.getComponent().getClassName());
        Robolectric.buildService(PushNotificationRecievedService.class, service).create();
        // Running the main looper delivers whatever the service posted there, so the screen it
        // opens has been started by the time the started-activity queue is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the oldest started activity off the queue; null if none was started.
        return shadowOf(app).getNextStartedActivity();
    }

    private static Activity open(Intent intent) throws Exception {
        // The class comes from the intent's component name, and setup runs create, start and
        // resume, so the screen's start-up work is done before it is checked.
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static String loaded(Activity page) {
        // Null when the WebView has loaded nothing.
        return shadowOf((WebView) page.findViewById(R.id.campaign_view)).getLastLoadedUrl();
    }

    @Test
    public void messageNotifiesAndTapInFrontOpensPage() throws Exception {
        // An end date far in the future keeps the campaign current.
        Notification n = push("2099123123");
        assertEquals("体重管理", shadowOf(n).getContentTitle().toString());
        assertEquals("Campaign now", shadowOf(n).getContentText().toString());
        assertEquals("体重管理からのお知らせ", n.tickerText.toString());
        assertEquals(R.drawable.icon, n.icon);

        // A running task whose top activity is RecordActivity makes the app look like it is in
        // front, so the tap opens the campaign page directly.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, RecordActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent intent = tap(n);
        assertEquals(ShowNotificationActivity.class.getName(), intent.getComponent().getClassName());
        Activity page = open(intent);
        assertEquals(URL, loaded(page));
        // Opening the page clears the saved URL and cancels the notification.
        assertNull(WeightDB.getCampaignUrl(app));
        assertNull(shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_ID));
        page.findViewById(R.id.close_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void tapInBackgroundStartsAppWhoseScreenOpensPage() throws Exception {
        // No task is reported here, so the tap starts the app from SplashActivity.
        Intent intent = tap(push("2099123123"));
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // The splash hands over to the app's first screen, whose resume opens the saved page.
        Activity first = open(StartApp.launch());
        // The first screen's start-up has already started the campaign page, so it is read from
        // that screen's queue.
        Intent page = shadowOf(first).getNextStartedActivity();
        assertEquals(ShowNotificationActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(URL, loaded(open(page)));
    }

    @Test
    public void pastEndDateShowsNothingAndClearsUrlAndNotification() throws Exception {
        // An end date already past; the returned notification is not needed.
        push("2000010100");
        // Opened directly, the page finishes during setup without loading anything.
        Activity page = open(new Intent(app, ShowNotificationActivity.class));
        assertTrue(page.isFinishing());
        assertNull(loaded(page));
        assertNull(WeightDB.getCampaignUrl(app));
        assertNull(shadowOf(nm).getNotification(GCMIntentService.NOTIFICATION_ID));
    }
}
