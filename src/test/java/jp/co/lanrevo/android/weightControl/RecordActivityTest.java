/*
 * Robolectric tests of the record screen. register stores a basic-info record and put stores daily
 * values, both directly through WeightDB, and open starts the screen from the launch intent and
 * runs the main looper. The tests then click views and compare the shown texts and the stored
 * daily rows. returnTo hands a finished MeasureActivity's result back around the caller's pause
 * and resume. day and TextStyle reach into the calendar drawing, and popup walks the
 * started-activity queue for the dialog types 4 to 7. Weights are kept in hundredths of a kilogram
 * and body fat in tenths of a percent, so 7000 is shown as 70.00 and 250 as 25.0.
 */
package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightPreference;
import jp.co.lanrevo.android.weightControl.view.DateView;

/** The record screen: calendar, panels, morning/evening, daily entries, event icons, pop-ups. */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {

    /** Registers the basic info (170 cm man, 70.00 kg, 25.0 %, target 60.00 kg) as the settings screen does. */
    static void register(boolean twice, String birth) {
        Context c = RuntimeEnvironment.getApplication();
        // Closed before writing, so the values below go to a fresh preference instance.
        WeightPreference.getInstance(c).close(); // the app's singleton outlives a test
        ContentValues v = new ContentValues();
        v.put("SEX", 1);
        v.put("BIRTH_DATE", birth);
        v.put("EARLY_WEIGHT", 7000);
        v.put("HEIGHT", 170);
        v.put("TARGET_WEIGHT", 6000);
        v.put("EARLY_BODY_FAT_PERCENTAGE", 250);
        // True turns on separate morning and evening records, which makes the morning/evening
        // selector visible.
        v.put("RECORD_SETTING", twice);
        WeightDB.updateTempBasicInfo(c, v);
        WeightDB.commitTempBasicInfo(c);
        // Target weight first, then the start weight, both in hundredths of a kilogram.
        WeightDB.targetDirectionSetting(c, 6000, 7000);
        // Marks the basic info as fully registered, so starting the app opens the record screen.
        WeightDB.setBasicInfoConfirmPreference(c, "REGIST_ALL", true);
    }

    /** A birthday half a year away, so its pop-up stays out of the way. */
    static void register(boolean twice) {
        // Calendar months are zero-based, so (month + 6) % 12 + 1 is the one-based month six
        // months ahead. For example in March, month 2 gives 8 % 12 + 1 = 9, September; in October,
        // month 9 gives 15 % 12 + 1 = 4, April.
        register(twice, "1980-" + ((Calendar.getInstance().get(Calendar.MONTH) + 6) % 12 + 1) + "-10");
    }

    /** Starts the app from its launcher; registered, it opens the record screen. */
    static ActivityController<RecordActivity> open() throws Exception {
        ActivityController<RecordActivity> c =
                Robolectric.buildActivity(RecordActivity.class, StartApp.launch()).setup();
        idle();
        return c;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void put(int[] ymd, String col, Object value) {
        // ymd holds year, zero-based month and day, as daysAgo returns them, and the value is
        // stored as a string.
        ContentValues v = WeightDB.obtainContentValues(ymd[0], ymd[1], ymd[2]);
        v.put(col, value.toString());
        WeightDB.updateDaily(RuntimeEnvironment.getApplication(), v);
    }

    static int[] daysAgo(int n) {
        Calendar c = Calendar.getInstance();
        // Calendar.add carries the date across month and year ends; the returned month is
        // zero-based, so callers add 1 where a date is formatted for display.
        c.add(Calendar.DATE, -n);
        return new int[] {c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE)};
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Feeds a finished screen's result back to the screen that started it, around its pause and resume. */
    static void returnTo(ActivityController<?> caller, Intent request, android.app.Activity done) {
        // Pausing first, then delivering the result, then resuming matches the order a real return
        // takes, so the screen's result handling runs before its resume.
        caller.pause();
        shadowOf(caller.get()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
        caller.resume();
        idle();
    }

    static DateView day(View v, int date) {
        // A depth-first search that returns the first DateView with the given day number, or null
        // if there is none.
        if (v instanceof DateView && ((DateView) v).getDate() == date) {
            return (DateView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                DateView d = day(((ViewGroup) v).getChildAt(i), date);
                if (d != null) {
                    return d;
                }
            }
        }
        return null;
    }

    /** A canvas that keeps the paint style of the text drawn last. */
    static class TextStyle extends Canvas {
        /**
         * Stays null until text is drawn; drawText only records the paint's style and draws
         * nothing.
         */
        Paint.Style style;

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            style = paint.getStyle();
        }
    }

    @Test
    public void calendarPicksDayAndTodayButtonReturns() throws Exception {
        register(false);
        Calendar prev = Calendar.getInstance();
        // The first of the previous month, so days 14 and 15 always exist in that month.
        prev.set(Calendar.DATE, 1);
        prev.add(Calendar.MONTH, -1);
        int[] d14 = {prev.get(Calendar.YEAR), prev.get(Calendar.MONTH), 14};
        int[] d15 = {d14[0], d14[1], 15};
        put(d14, "WEIGHT", 7300);
        put(d15, "WEIGHT", 7200);
        put(d15, "BODYFAT", 240);
        RecordActivity a = open().get();
        // With a single record a day, the morning/evening selector is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.RecordSelect).getVisibility());
        assertEquals("70.00", text(a, R.id.TextViewWeight));
        // Today's 70.00 kg against the 60.00 kg target.
        assertEquals("10.00", text(a, R.id.TextViewTargetDiff));
        assertEquals("25.0", text(a, R.id.TextViewBodyFatPercentage));
        // Button03 returns to today, so it stays disabled while today is shown.
        assertFalse(a.findViewById(R.id.Button03).isEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.btn2).getVisibility());

        // btn1 moves the calendar back a month; after that btn2 is shown.
        a.findViewById(R.id.btn1).performClick();
        idle();
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn2).getVisibility());
        day(a.findViewById(R.id.calendar), 15).performClick();
        idle();
        // The picked day is shown with its month made one-based.
        assertEquals(String.format("%d/%02d/15", d15[0], d15[1] + 1), text(a, R.id.txt1));
        // the framed day keeps a filled number from one drawing to the next
        TextStyle drawn = new TextStyle();
        // Drawn twice, so the style checked is the one left after a redraw.
        day(a.findViewById(R.id.calendar), 15).draw(drawn);
        day(a.findViewById(R.id.calendar), 15).draw(drawn);
        assertEquals(Paint.Style.FILL, drawn.style);
        assertEquals("72.00", text(a, R.id.TextViewWeight));
        // 72.00 on day 15 against 73.00 on day 14 gives -1.00; against the target it is 72.00 -
        // 60.00 = 12.00.
        assertEquals("-1.00", text(a, R.id.TextViewWeightDiff));
        assertEquals("12.00", text(a, R.id.TextViewTargetDiff));
        assertEquals("24.0", text(a, R.id.TextViewBodyFatPercentage));
        assertTrue(a.findViewById(R.id.Button03).isEnabled());

        a.findViewById(R.id.Button03).performClick();
        idle();
        assertEquals("70.00", text(a, R.id.TextViewWeight));
        assertFalse(a.findViewById(R.id.Button03).isEnabled());

        a.findViewById(R.id.btn_list).performClick();
        idle();
        // The list screen is started for a result.
        Intent list = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(ListActivity.class.getName(), list.getComponent().getClassName());
        int[] t = daysAgo(0);
        // The assertion expects today's date with the zero-based month in EXTRA_DATE.
        assertEquals(String.format("%04d/%02d/%02d", t[0], t[1], t[2]), list.getStringExtra("EXTRA_DATE"));
    }

    @Test
    public void morningAndEveningButtonsSwitchTheDay() throws Exception {
        register(true);
        // Today gets only an evening weight, 70.80 kg.
        put(daysAgo(0), "EVENING_WEIGHT", 7080);
        RecordActivity a = open().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.RecordSelect).getVisibility());
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // The evening tab is the default from 15:00 to 02:59, and the morning button is enabled
        // only while the evening tab is shown; at 16:00, for example, it is enabled.
        boolean evening = hour < 3 || 15 <= hour;
        assertEquals(evening, a.findViewById(R.id.weight_morning_button).isEnabled());

        a.findViewById(R.id.weight_morning_button).performClick();
        // With no morning entry today, the morning tab shows 70.00.
        assertEquals("70.00", text(a, R.id.TextViewWeight));
        assertFalse(a.findViewById(R.id.weight_morning_button).isEnabled());
        a.findViewById(R.id.weight_evening_button).performClick();
        assertEquals("70.80", text(a, R.id.TextViewWeight));
        // no earlier record: the evening weight is compared with the same morning
        assertEquals("0.80", text(a, R.id.TextViewWeightDiff));
        assertTrue(a.findViewById(R.id.weight_morning_button).isEnabled());
    }

    @Test
    public void weightEnteredForThePreviousDayShowsThere() throws Exception {
        register(false);
        ActivityController<RecordActivity> c = open();
        RecordActivity a = c.get();
        // The weight panel starts MeasureActivity for a result, which is then built from that same
        // request intent.
        a.findViewById(R.id.weightPanel).performClick();
        idle();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class, req).setup().get();
        idle();
        assertEquals("70.0", text(m, R.id.ValueTextView));
        // One step adds 0.1 kg: 70.0 becomes 70.1.
        m.findViewById(R.id.ButtonPlusWeight).performClick();
        idle();
        assertEquals("70.1", text(m, R.id.ValueTextView));
        // Moves the entry date back to yesterday.
        m.findViewById(R.id.ButtonDateBack).performClick();
        idle();
        int[] y = daysAgo(1);
        String ymd = String.format("%04d/%02d/%02d", y[0], y[1] + 1, y[2]);
        assertEquals(ymd, text(m, R.id.TextViewDate));
        m.findViewById(R.id.Button_OK).performClick();
        idle();
        assertTrue(m.isFinishing());
        // After the result comes back, the record screen shows the day that was entered.
        returnTo(c, req, m);

        assertEquals(ymd, text(a, R.id.txt1));
        assertEquals("70.10", text(a, R.id.TextViewWeight));
        // 7010 is stored for yesterday, and today's morning weight is still 7000.
        assertEquals(7010, WeightDB.getDaily(a, y[0], y[1], y[2]).getMorningWeight(a));
        assertEquals(7000, WeightDB.getDaily(a, daysAgo(0)[0], daysAgo(0)[1], daysAgo(0)[2]).getMorningWeight(a));
    }

    @Test
    public void fiftyGramStepsWorkWhereACommaIsTheDecimalPoint() throws Exception {
        register(false);
        Context ctx = RuntimeEnvironment.getApplication();
        ContentValues v = WeightDB.getBasicInfo(ctx);
        // Switches the weight steps to 50 g.
        v.put("KEY_50G_SETTING", true);
        WeightDB.updateTempBasicInfo(ctx, v);
        WeightDB.commitTempBasicInfo(ctx);
        Locale locale = Locale.getDefault();
        // The German locale writes decimals with a comma; the old default is put back in the
        // finally block.
        Locale.setDefault(Locale.GERMANY);
        try {
            RecordActivity a = open().get();
            a.findViewById(R.id.weightPanel).performClick();
            idle();
            Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
            MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class, req).setup().get();
            idle();
            m.findViewById(R.id.ButtonPlusWeight).performClick();
            idle();
            m.findViewById(R.id.Button_OK).performClick();
            idle();
            int[] t = daysAgo(0);
            // One 50 g step from 70.00 kg gives 7005 hundredths of a kilogram.
            assertEquals(7005, WeightDB.getDaily(a, t[0], t[1], t[2]).getMorningWeight(a));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void eveningBodyFatIsSavedApart() throws Exception {
        register(true);
        ActivityController<RecordActivity> c = open();
        RecordActivity a = c.get();
        // The evening tab is picked first, so the body-fat request carries the evening flag.
        a.findViewById(R.id.weight_evening_button).performClick();
        a.findViewById(R.id.fatPanel).performClick();
        idle();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        assertTrue(req.getBooleanExtra(AbstractRecordActivity.KEY_EVENING_FLG, false));
        MeasureActivity m = Robolectric.buildActivity(MeasureActivity.class, req).setup().get();
        idle();
        ImageView title = m.findViewById(R.id.ImageViewPageTitle);
        // The measure screen shows the evening body-fat title.
        assertEquals(R.drawable.title_fat_per_night, shadowOf(title.getDrawable()).getCreatedFromResId());
        assertEquals("25.0", text(m, R.id.ValueTextView));
        // One step raises body fat from 25.0 to 25.1, stored as 251.
        m.findViewById(R.id.ButtonPlusWeight).performClick();
        idle();
        m.findViewById(R.id.Button_OK).performClick();
        idle();
        returnTo(c, req, m);
        // the return sets the date again, which puts back the time-of-day default tab
        a.findViewById(R.id.weight_evening_button).performClick();
        assertEquals("25.1", text(a, R.id.TextViewBodyFatPercentage));
        int[] t = daysAgo(0);
        assertEquals(251, WeightDB.getDaily(a, t[0], t[1], t[2]).getEveningBodyFat());
        // The morning body fat keeps its 250.
        assertEquals(250, WeightDB.getDaily(a, t[0], t[1], t[2]).getMorningBodyFat());
        a.findViewById(R.id.weight_morning_button).performClick();
        assertEquals("25.0", text(a, R.id.TextViewBodyFatPercentage));
    }

    @Test
    public void atMostThreeEventIconsAreSavedWithTheDay() throws Exception {
        register(false);
        RecordActivity a = open().get();
        // After three icons are picked, the remaining ones are disabled, while picked ones stay
        // enabled so they can be taken off again.
        a.findViewById(R.id.ButtonEvent1).performClick();
        a.findViewById(R.id.ButtonEvent3).performClick();
        a.findViewById(R.id.ButtonEvent5).performClick();
        idle();
        assertFalse(a.findViewById(R.id.ButtonEvent7).isEnabled());
        assertTrue(a.findViewById(R.id.ButtonEvent3).isEnabled());
        int[] t = daysAgo(0);
        // The picked icons are stored with the day as their names joined by slashes.
        assertEquals("Event1/Event3/Event5", WeightDB.getDaily(a, t[0], t[1], t[2]).getEventIcons());

        // Clicking a picked icon again removes it, which enables the others again.
        a.findViewById(R.id.ButtonEvent3).performClick();
        idle();
        assertEquals("Event1/Event5", WeightDB.getDaily(a, t[0], t[1], t[2]).getEventIcons());
        assertTrue(a.findViewById(R.id.ButtonEvent7).isEnabled());

        // A new record screen draws the icons from the stored row: Event5 on, Event3 off.
        RecordActivity again = open().get();
        assertEquals(R.drawable.selector_event_icon_5,
                shadowOf(again.findViewById(R.id.ButtonEvent5).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.selector_event_icon_3_off,
                shadowOf(again.findViewById(R.id.ButtonEvent3).getBackground()).getCreatedFromResId());
    }

    /** Opens the record screen and returns the pop-up (types 4 to 7) it starts, or null. */
    static Intent popup() throws Exception {
        RecordActivity a = open().get();
        Intent i;
        // Takes started activities off the queue until it finds a MyDialog of type 4 to 7,
        // skipping all others.
        while ((i = shadowOf(a).getNextStartedActivity()) != null) {
            int type = i.getIntExtra("EXTRA_DIALOG_TYPE", 0);
            if (MyDialog.class.getName().equals(i.getComponent().getClassName()) && 4 <= type && type <= 7) {
                return i;
            }
        }
        return null;
    }

    static String dialogText(Intent i) {
        MyDialog d = Robolectric.buildActivity(MyDialog.class, i).setup().get();
        // The message text is the first child of the grandparent view of Button01.
        return ((TextView) ((ViewGroup) d.findViewById(R.id.Button01).getParent().getParent()).getChildAt(0))
                .getText().toString();
    }

    @Test
    public void popUpsForYearsStandardWeightAndBirthday() throws Exception {
        register(false);
        Context c = RuntimeEnvironment.getApplication();
        // A start date 800 days ago falls in the second year of records, so the years pop-up says
        // 2 years.
        WeightDB.setStartDate(c, System.currentTimeMillis() - 800L * 24 * 60 * 60 * 1000);
        put(daysAgo(0), "WEIGHT", 7000);
        Intent years = popup();
        assertEquals(4, years.getIntExtra("EXTRA_DIALOG_TYPE", 0));
        assertEquals("記録をはじめて2年になりました！", dialogText(years));
        // A second start shows the same pop-up no more.
        assertEquals(null, popup());

        put(daysAgo(0), "WEIGHT", 6360); // the standard weight of a 170 cm man
        Intent standard = popup();
        assertEquals(6, standard.getIntExtra("EXTRA_DIALOG_TYPE", 0));
        assertTrue(dialogText(standard).contains("標準体重"));

        Calendar now = Calendar.getInstance();
        // Registers again with today as the birthday.
        register(false, "1980-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DATE));
        Intent birthday = popup();
        assertEquals(7, birthday.getIntExtra("EXTRA_DIALOG_TYPE", 0));
        assertTrue(dialogText(birthday).contains("誕生日"));
        // The birthday pop-up, too, shows only once.
        assertEquals(null, popup());
    }

    @Test
    public void targetReachedShowsCongratulationsOnlyAtOrBelowTarget() throws Exception {
        register(false);
        // 60.10 kg is still above the 60.00 kg target, so the congratulation image stays hidden.
        put(daysAgo(0), "WEIGHT", 6010);
        RecordActivity a = open().get();
        assertEquals(View.GONE, a.findViewById(R.id.ImageView08).getVisibility());

        // Exactly at the target, the images show and the difference is 0.00.
        put(daysAgo(0), "WEIGHT", 6000);
        a = open().get();
        assertEquals(View.VISIBLE, a.findViewById(R.id.ImageView08).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.ImageView09).getVisibility());
        assertEquals("0.00", text(a, R.id.TextViewTargetDiff));
    }

    @Test
    public void threeDayStreakUpToYesterdayShowsTheDaysPopUp() throws Exception {
        register(false);
        Context c = RuntimeEnvironment.getApplication();
        // A start date six days ago leaves room for the streak.
        WeightDB.setStartDate(c, System.currentTimeMillis() - 6L * 24 * 60 * 60 * 1000);
        put(daysAgo(1), "WEIGHT", 6900);
        put(daysAgo(2), "WEIGHT", 6950);
        assertEquals(null, popup()); // two days only

        // Records on the three days before today make a three-day streak, so the days pop-up (type
        // 5) comes with EXTRA_DAYS 3.
        put(daysAgo(3), "WEIGHT", 6980);
        Intent days = popup();
        assertEquals(5, days.getIntExtra("EXTRA_DIALOG_TYPE", 0));
        assertEquals(3, days.getIntExtra("EXTRA_DAYS", 0));
        MyDialog d = Robolectric.buildActivity(MyDialog.class, days).setup().get();
        assertTrue(d.findViewById(R.id.Button02) != null);
        // The days pop-up shows only once.
        assertEquals(null, popup());
    }
}
