/*
 * Drives the basic info screen and each of its pickers under Robolectric, passing results between
 * screens by hand. A row's button starts a child screen for a result, the test taps buttons in the
 * child, and answer() hands the child's result back and resumes the parent before the row's text
 * is read. register() seeds a user who has already registered, for tests that start from the
 * record screen. Values are stored in hundredths of a kilogram and tenths of a percent, so the
 * rows shown and the numbers stored differ by those factors.
 */
package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicInfoTest {

    /** WeightPreference keeps one instance for the process: each test starts and leaves a fresh one. */
    @org.junit.Before @org.junit.After
    public void reset() {
        fresh();
    }

    static void fresh() {
        jp.co.lanrevo.android.weightControl.db.WeightPreference.getInstance(org.robolectric.RuntimeEnvironment.getApplication()).close();
    }

    static void drain(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) { }
        while (shadowOf(a).getNextStartedActivityForResult() != null) { }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Finds the target class from the intent's component name, so any screen the app starts can be
     * built with its extras.
     */
    static Activity open(Intent i) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
    }

    /**
     * Idles so the click's start is recorded, then builds the screen that was last started for a
     * result.
     */
    static Activity next(Activity from) throws Exception {
        idle();
        return open(shadowOf(from).getNextStartedActivityForResult().intent);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    /**
     * Requires the child to have finished, then delivers its result code and result intent to the
     * parent against the child's own start intent.
     */
    static void answer(Activity from, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(from).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
        // Resumes the parent, as returning from the child would, before the looper is idled and
        // its rows are read.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(from);
        idle();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Sends one drag of dy pixels: a press at y 100, ten moves of dy/10 each over 100 ms (for dy
     * 200: 120, 140 … 300), then a release at 100 + dy at 200 ms.
     */
    static void drag(ListView l, int dy) {
        long t = SystemClock.uptimeMillis();
        l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 10; i++)
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10, 100 + dy * i / 10, 0));
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 100 + dy, 0));
        // Fifty idles give the list 5 s of looper time to finish scrolling and settle on a row.
        for (int i = 0; i < 50; i++) idle();
    }

    /** A user who registered before: a woman of 160 cm, 60 kg, 25 % fat, aiming at 55 kg. */
    static void register(String pass) {
        // SEX -1 is the woman of the doc comment; 6000 and 5500 are 60 and 55 kg, and 250 is 25.0
        // %.
        android.content.Context c = org.robolectric.RuntimeEnvironment.getApplication();
        android.content.ContentValues v = WeightDB.obtainBasicInfo();
        v.put("SEX", -1);
        v.put("BIRTH_DATE", "1980-4-15");
        v.put("HEIGHT", 160);
        v.put("EARLY_WEIGHT", 6000);
        v.put("EARLY_BODY_FAT_PERCENTAGE", 250);
        v.put("TARGET_WEIGHT", 5500);
        // The passcode is stored as the given text; the record-screen test passes "0".
        v.put("PASSCORD_LOCK", pass);
        WeightDB.updateTempBasicInfo(c, v);
        WeightDB.commitTempBasicInfo(c);
        // The values are committed from the temporary copy, and the REGIST_ALL confirmation is
        // set, so the user counts as registered.
        WeightDB.setBasicInfoConfirmPreference(c, WeightDB.REGIST_ALL, true);
    }

    /** Opens the screen behind a row's button, taps through it and returns what the row shows. */
    static String set(Activity basic, int button, int row, int... taps) throws Exception {
        // Opens the child, applies the listed taps in order, returns its result, and reads the
        // row.
        click(basic, button);
        Activity child = next(basic);
        for (int id : taps) click(child, id);
        answer(basic, child);
        return text(basic, row);
    }

    @Test
    public void firstRunRegistersEachValueAndOpensTheRecordScreen() throws Exception {
        // No user is registered, so every row starts from its default.
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        assertEquals("女性", set(basic, R.id.Button_Sex, R.id.TextView_Sex, R.id.Button_Select_Female));

        click(basic, R.id.Button_BirthDate);
        Activity drum = next(basic);
        // the picker sets its screen up once, so it listens for the app's end once
        assertEquals(1, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(w -> w.getBroadcastReceiver() == ((BaseActivity) drum).allFinishReceiver).count());
        // Child 1 of the year drum is read as the selected year before and after the drag.
        ListView years = (ListView) drum.findViewById(R.id.Drum_Y);
        int year = Integer.parseInt(((TextView) years.getChildAt(1)).getText().toString());
        drag(years, 200);
        // A 200-pixel downward drag moves the drum 21 years back.
        year -= 21;
        assertEquals(year + "", ((TextView) years.getChildAt(1)).getText().toString());
        // The age shown is the current year minus the chosen year.
        assertEquals(String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) - year),
                text(drum, R.id.AgeTextView));
        click(drum, R.id.Button_OK);
        answer(basic, drum);
        // Month and day stay at their first values, so the row reads year/1/1.
        assertEquals(year + "/1/1", text(basic, R.id.TextView_BirthDate));

        // One tap of ButtonPlusWeight gives 156 cm, one step above where the height ruler starts.
        assertEquals("156cm", set(basic, R.id.Button_Height, R.id.TextView_Height, R.id.ButtonPlusWeight, R.id.Button_OK));
        // OK without any taps keeps the default of 53.50 kg.
        assertEquals("53.50kg", set(basic, R.id.Button_EarlyWeight, R.id.TextView_EarlyWeight, R.id.Button_OK));
        // One minus tap lowers body fat by a tenth, to 19.9 %.
        assertEquals("19.9%", set(basic, R.id.Button_EarlyBodyFatPercentage, R.id.TextView_EarlyBodyFatPercentage,
                R.id.ButtonMinusWeight, R.id.Button_OK));
        // Update stays disabled while the target weight is unset.
        assertFalse(basic.findViewById(R.id.Button_Update).isEnabled());
        // 53.40 is 0.10 kg below the 53.50 early weight; before 50 g input is turned on, the
        // weight steps by 0.1 kg.
        assertEquals("53.40kg", set(basic, R.id.Button_TargetWeight, R.id.TextView_TargetWeight, R.id.ButtonMinusWeight, R.id.Button_OK));
        // BMI is 53.5 / (1.56 × 1.56) ≈ 21.98, shown as 22.0.
        assertEquals("22.0", text(basic, R.id.TextViewBMI));
        assertEquals("51.10kg", text(basic, R.id.TextViewStandardWeight));
        assertTrue(basic.findViewById(R.id.Button_Update).isEnabled());

        assertEquals("表示しない", set(basic, R.id.Button_Popup, R.id.TextView_Popup, R.id.Button_Select_InVisible));
        assertEquals("表示しない", set(basic, R.id.Button_Message, R.id.TextView_Message, R.id.Button_Select_InVisible));
        assertEquals("2回（朝・夜）", set(basic, R.id.Button_RecordSetting, R.id.TextView_recordSetting, R.id.Button_Select_Twice));
        assertEquals("ON", set(basic, R.id.Button_50g_Setting, R.id.TextView_50g_Setting, R.id.Button_Select_50g_ON));
        // with 50 g input on, the weight steps by 0.05 kg
        assertEquals("53.55kg", set(basic, R.id.Button_EarlyWeight, R.id.TextView_EarlyWeight, R.id.ButtonPlusWeight, R.id.Button_OK));

        // Update saves, starts the record screen and finishes the basic info screen.
        click(basic, R.id.Button_Update);
        assertEquals(RecordActivity.class.getName(),
                shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
        assertTrue(basic.isFinishing());
        android.content.ContentValues v = WeightDB.getBasicInfo(basic);
        // Stored as hundredths and tenths: 53.55 kg is 5355, 19.9 % is 199 and 53.40 kg is 5340;
        // POPUP false matches the hidden popup row.
        assertEquals("-1 5355 199 5340 false true", v.getAsInteger("SEX") + " " + v.getAsInteger("EARLY_WEIGHT") + " "
                + v.getAsInteger("EARLY_BODY_FAT_PERCENTAGE") + " " + v.getAsInteger("TARGET_WEIGHT") + " "
                + v.getAsBoolean("POPUP") + " " + v.getAsBoolean("KEY_50G_SETTING"));
    }

    @Test
    public void settingsChangedFromTheRecordScreenAskBeforeLeaving() throws Exception {
        register("0");
        Activity record = Robolectric.buildActivity(RecordActivity.class).setup().get();
        // The record screen's Button04 opens basic info with a plain start, not for a result.
        click(record, R.id.Button04);
        Activity basic = open(shadowOf(record).getNextStartedActivity());
        assertEquals("表示する", text(basic, R.id.TextView_Popup));
        assertEquals("表示しない", set(basic, R.id.Button_Popup, R.id.TextView_Popup, R.id.Button_Select_InVisible));

        click(basic, R.id.Button01); // back
        // Going back with an unsaved change opens a dialog of type 12 instead of leaving.
        Activity dialog = next(basic);
        assertEquals(12, dialog.getIntent().getIntExtra(MyDialog.EXTRA_DIALOG_TYPE, 0));
        click(dialog, R.id.Button02); // no: stay
        answer(basic, dialog);
        // Choosing to stay keeps the screen open with the change still pending.
        assertFalse(basic.isFinishing());

        click(basic, R.id.Button01);
        dialog = next(basic);
        click(dialog, R.id.Button01); // yes: leave without saving
        answer(basic, dialog);
        assertEquals(RecordActivity.class.getName(),
                shadowOf(basic).getNextStartedActivity().getComponent().getClassName());
        // Leaving without saving keeps the stored popup setting true, although the screen had
        // shown it as hidden.
        assertTrue(WeightDB.getPopup(basic));
    }

    @Test
    public void theRulerStopsAtItsLimits() throws Exception {
        // Only the temporary basic info is set, and the screen opens on height 230 and body fat
        // 1.0 % (10 tenths).
        android.content.ContentValues v = WeightDB.obtainBasicInfo();
        v.put("HEIGHT", 230);
        v.put("EARLY_BODY_FAT_PERCENTAGE", 10);
        WeightDB.updateTempBasicInfo(org.robolectric.RuntimeEnvironment.getApplication(), v);
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        // Plus at 230 cm stays at 230, and minus at 1.0 % stays at 1.0 %, so both rulers stop at
        // their ends.
        assertEquals("230cm", set(basic, R.id.Button_Height, R.id.TextView_Height, R.id.ButtonPlusWeight, R.id.Button_OK));
        assertEquals("1.0%", set(basic, R.id.Button_EarlyBodyFatPercentage, R.id.TextView_EarlyBodyFatPercentage,
                R.id.ButtonMinusWeight, R.id.Button_OK));
    }

    @Test
    public void aBlobInTheBasicInfoComesBackWhole() throws Exception {
        // A byte array, including a negative byte, must come back from the temporary basic info
        // unchanged.
        android.content.ContentValues v = WeightDB.obtainBasicInfo();
        v.put("PHOTO", new byte[] {1, -2, 3});
        WeightDB.updateTempBasicInfo(org.robolectric.RuntimeEnvironment.getApplication(), v);
        assertArrayEquals(new byte[] {1, -2, 3},
                WeightDB.getTempBasicInfo(org.robolectric.RuntimeEnvironment.getApplication()).getAsByteArray("PHOTO"));
    }
}
