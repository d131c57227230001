/*
 * Tests the information screen opened from the record screen's header. It checks the asset page
 * the screen loads, and that its links go through a MyDialog confirmation unless popups are off.
 * It also checks that coming back from the browser asks for the passcode only when the lock is on.
 * fresh() resets stored state around each test, and register() sets the passcode before a screen
 * is opened.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.BasicInfoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InformationTest {

    @Before @org.junit.After
    public void reset() {
        fresh();
    }

    /**
     * drain() is run on the record screen before the click so that its pending startup work does
     * not get in the way. The next started intent is then built into a real InformationActivity.
     */
    static Activity information() throws Exception {
        Activity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        drain(record);
        click(record, R.id.Button01);
        Activity info = open(shadowOf(record).getNextStartedActivity());
        assertEquals(InformationActivity.class, info.getClass());
        return info;
    }

    @Test
    public void linksAskBeforeOpeningTheBrowserOrMarket() throws Exception {
        register("0");
        Activity info = information();
        assertEquals("file:///android_asset/html/information.html",
                shadowOf((WebView) info.findViewById(R.id.webView1)).getLastLoadedUrl());
        // Opening and closing the asset throws if html/information.html is missing, so this proves
        // the loaded URL points at a real file.
        info.getAssets().open("html/information.html").close();

        // The link does not start the browser directly. It starts a TYPE_WEB_TO dialog, and only
        // that dialog's Button01 sends the ACTION_VIEW intent.
        click(info, R.id.ButtonNestle);
        Activity dialog = open(shadowOf(info).getNextStartedActivity());
        assertEquals(MyDialog.TYPE_WEB_TO, dialog.getIntent().getIntExtra(MyDialog.EXTRA_DIALOG_TYPE, 0));
        click(dialog, R.id.Button01);
        Intent web = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://localhost:8080/nestle", web.getDataString());

        click(info, R.id.ButtonApps);
        dialog = open(shadowOf(info).getNextStartedActivity());
        assertEquals(MyDialog.TYPE_MARKET_TO, dialog.getIntent().getIntExtra(MyDialog.EXTRA_DIALOG_TYPE, 0));
        // Cancelling must finish the dialog without starting any activity.
        click(dialog, R.id.Button02); // cancel
        assertTrue(dialog.isFinishing());
        assertNull(shadowOf(dialog).getNextStartedActivity());
    }

    /** Opens the first link of the information screen in the browser and comes back to the screen. */
    static Intent backFromTheBrowser() throws Exception {
        Activity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        drain(record);
        click(record, R.id.Button01);
        // Unlike information(), the screen is built with a controller so that its lifecycle can be
        // driven after the browser has been launched.
        ActivityController<InformationActivity> info = Robolectric.buildActivity(InformationActivity.class,
                shadowOf(record).getNextStartedActivity()).setup();
        click(info.get(), R.id.ButtonNestle);
        click(open(shadowOf(info.get()).getNextStartedActivity()), R.id.Button01);
        drain(info.get());
        // Going through pause, stop, restart, start and resume acts out leaving for the browser
        // and coming back. A set lock is seen on resume, and the screen then starts authentication
        // for a result.
        info.pause().stop().restart().start().resume();
        idle();
        org.robolectric.shadows.ShadowActivity.IntentForResult asked = shadowOf(info.get()).getNextStartedActivityForResult();
        // Returns null when nothing was started for a result, which is the lock-off case.
        return asked == null ? null : asked.intent;
    }

    @Test
    public void comingBackFromTheBrowserAsksTheCodeOnlyWithTheLockOn() throws Exception {
        register("0");
        assertNull(backFromTheBrowser());
        // fresh() clears the first registration so that register("1234") starts from an empty
        // store.
        fresh();
        register("1234");
        assertEquals(AuthenticationActivity.class.getName(), backFromTheBrowser().getComponent().getClassName());
    }

    @Test
    public void withPopupsOffALinkOpensAtOnce() throws Exception {
        register("0");
        // POPUP is staged through the temporary basic info and then committed before the screen
        // opens, so the screen reads it as off.
        android.content.ContentValues v = jp.co.lanrevo.android.weightControl.db.WeightDB.getBasicInfo(
                org.robolectric.RuntimeEnvironment.getApplication());
        v.put("POPUP", false);
        jp.co.lanrevo.android.weightControl.db.WeightDB.updateTempBasicInfo(org.robolectric.RuntimeEnvironment.getApplication(), v);
        jp.co.lanrevo.android.weightControl.db.WeightDB.commitTempBasicInfo(org.robolectric.RuntimeEnvironment.getApplication());
        Activity info = information();
        click(info, R.id.ButtonEntry);
        Activity dialog = open(shadowOf(info).getNextStartedActivity());
        // With popups off, the dialog finishes right away and has already started the browser
        // intent.
        assertTrue(dialog.isFinishing());
        assertEquals("http://localhost:8080/ouen", shadowOf(dialog).getNextStartedActivity().getDataString());
    }
}
