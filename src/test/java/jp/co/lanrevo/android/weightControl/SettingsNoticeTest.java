/*
 * Tests for notices the app shows from its settings and record screens: a device date before 2009
 * brings up the out-of-date dialog, and after a version change the info notice shows once. The
 * tests use the helpers imported statically from BasicInfoTest, and fresh runs before and after
 * each test. versionUpDialog walks the queue of started activities for the info dialog.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.BasicInfoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class SettingsNoticeTest {

    /**
     * The same reset runs before and after each test.
     */
    @Before @org.junit.After
    public void reset() {
        fresh();
    }

    /** Instrumenting the app lets Robolectric's clock stand in for the device's: it reads 1970. */
    @Test
    @Config(instrumentedPackages = "jp.co.lanrevo.android.weightControl")
    public void aDeviceDateBefore2009ShowsTheOutOfDateDialogAndCloses() throws Exception {
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        Activity dialog = next(basic);
        // The dialog started by the settings screen carries the out-of-date type.
        assertEquals(MyDialog.TYPE_OUT_OF_DATE, dialog.getIntent().getIntExtra(MyDialog.EXTRA_DIALOG_TYPE, 0));
        click(dialog, R.id.Button01);
        answer(basic, dialog);
        // After the dialog's answer is handed back, the settings screen finishes.
        assertTrue(basic.isFinishing());
    }

    static Intent versionUpDialog(Activity a) {
        // Takes started activities off the queue until one has TYPE_INFO; returns null if none
        // has.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getIntExtra(MyDialog.EXTRA_DIALOG_TYPE, 0) == MyDialog.TYPE_INFO) return i;
        return null;
    }

    @Test
    public void afterAVersionChangeTheNoticeShowsOnce() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        register("0");
        // Stores version 11 as the app's version.
        WeightDB.setAppVersion(c, 11, false);
        Intent next = StartApp.launch();
        ActivityController<?> record = Robolectric.buildActivity(RecordActivity.class, next).setup();
        idle();
        Activity dialog = open(versionUpDialog(record.get()));
        click(dialog, R.id.Button01);
        assertTrue(dialog.isFinishing());
        // Pausing and resuming after the notice was closed starts no second info dialog.
        record.pause().resume();
        idle();
        assertNull(versionUpDialog(record.get()));
    }
}
