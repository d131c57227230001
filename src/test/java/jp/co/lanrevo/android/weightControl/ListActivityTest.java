/*
 * Tests the monthly list that the record screen opens for a result. row() builds a day's row
 * straight from the adapter, and cell() reads a text field out of it. openList() clicks the list
 * button and builds the ListActivity from the intent the record screen started. The request intent
 * is handed back so a test can later return the list's result to the record screen with
 * returnTo(). Records are stored with put() before the record screen opens.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.RecordActivityTest.daysAgo;
import static jp.co.lanrevo.android.weightControl.RecordActivityTest.idle;
import static jp.co.lanrevo.android.weightControl.RecordActivityTest.put;
import static jp.co.lanrevo.android.weightControl.RecordActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The monthly list: a row per day, month stepping, and the date it gives back. */
@RunWith(RobolectricTestRunner.class)
public class ListActivityTest {

    /**
     * Position 0 is day 1. getView inflates a new row each time, so it does not depend on the
     * ListView having been laid out.
     */
    static View row(ListActivity l, int day) {
        ListView lv = l.findViewById(R.id.calendar_list);
        return lv.getAdapter().getView(day - 1, null, lv);
    }

    static String cell(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The caller's array receives the request intent, because returning the list's result to the
     * record screen needs the same intent.
     */
    static ActivityController<ListActivity> openList(ActivityController<RecordActivity> c, Intent[] req) {
        c.get().findViewById(R.id.btn_list).performClick();
        idle();
        req[0] = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        ActivityController<ListActivity> l = Robolectric.buildActivity(ListActivity.class, req[0]).setup();
        idle();
        return l;
    }

    @Test
    public void monthStepsBackAndFinishMovesTheRecordScreen() throws Exception {
        RecordActivityTest.register(false);
        // Setting the date to 1 before going back a month fixes the day as 1, so y and m name the
        // previous month and its first day can be used safely.
        Calendar prev = Calendar.getInstance();
        prev.set(Calendar.DATE, 1);
        prev.add(Calendar.MONTH, -1);
        int y = prev.get(Calendar.YEAR), m = prev.get(Calendar.MONTH);
        // Day 10 holds 73.00 and day 11 holds 72.50, so day 11 shows a -0.50 change with the down
        // arrow. Body fat 240 is stored in tenths and shows as 24.0.
        put(new int[] {y, m, 10}, "WEIGHT", 7300);
        put(new int[] {y, m, 11}, "WEIGHT", 7250);
        put(new int[] {y, m, 11}, "BODYFAT", 240);
        ActivityController<RecordActivity> c = RecordActivityTest.open();
        Intent[] req = new Intent[1];
        ListActivity l = openList(c, req).get();

        int[] t = daysAgo(0);
        ListView lv = l.findViewById(R.id.calendar_list);
        // The adapter holds one more item than the month has days.
        assertEquals(Calendar.getInstance().getActualMaximum(Calendar.DATE) + 1, lv.getAdapter().getCount());
        View today = row(l, t[2]);
        assertEquals("70.00", cell(today, R.id.weight));
        assertEquals("25.0", cell(today, R.id.fat));
        assertEquals("24.2", cell(today, R.id.bmi));
        assertEquals(String.format("%04d/%02d", t[0], t[1] + 1), text(l, R.id.TextViewDate));
        assertEquals(View.INVISIBLE, l.findViewById(R.id.ButtonDateNext).getVisibility());
        // Next is hidden on the current month. Clicking it anyway must leave the month shown as it
        // is.
        l.findViewById(R.id.ButtonDateNext).performClick(); // no month after this one
        idle();
        assertEquals(String.format("%04d/%02d", t[0], t[1] + 1), text(l, R.id.TextViewDate));

        l.findViewById(R.id.ButtonDateBack).performClick();
        idle();
        assertEquals(String.format("%04d/%02d", y, m + 1), text(l, R.id.TextViewDate));
        assertEquals(prev.getActualMaximum(Calendar.DATE) + 1, lv.getAdapter().getCount());
        View d11 = row(l, 11);
        assertEquals("11", cell(d11, R.id.date));
        assertEquals("72.50", cell(d11, R.id.weight));
        assertEquals("-0.50", cell(d11, R.id.compare));
        assertEquals(R.drawable.arrow_down,
                shadowOf(((ImageView) d11.findViewById(R.id.arrow)).getDrawable()).getCreatedFromResId());
        assertEquals("24.0", cell(d11, R.id.fat));
        assertEquals("25.1", cell(d11, R.id.bmi));
        // A day without a record shows "--" in its weight cell.
        assertEquals("--", cell(row(l, 12), R.id.weight));

        l.findViewById(R.id.ButtonFinish).performClick();
        idle();
        RecordActivityTest.returnTo(c, req[0], l);
        // The record screen moves to today's day number in the previous month, limited to that
        // month's length. For example, the 31st when the previous month has 30 days gives day 30.
        int day = Math.min(t[2], prev.getActualMaximum(Calendar.DATE));
        assertEquals(String.format("%04d/%02d/%02d", y, m + 1, day), text(c.get(), R.id.txt1));
    }

    @Test
    public void twoADayRowsShowMorningAndEvening() throws Exception {
        RecordActivityTest.register(true);
        int[] t = daysAgo(0);
        // The morning 70.00 comes from register(true) and the evening weight is 69.50. The change
        // is therefore -0.50 with the down arrow, and evening fat 245 shows as 24.5.
        put(t, "EVENING_WEIGHT", 6950);
        put(t, "EVENING_BODYFAT", 245);
        ActivityController<RecordActivity> c = RecordActivityTest.open();
        ListActivity l = openList(c, new Intent[1]).get();
        View today = row(l, t[2]);
        assertEquals("70.00", cell(today, R.id.weightMorning));
        assertEquals("69.50", cell(today, R.id.weightEvening));
        assertEquals("-0.50", cell(today, R.id.compareEvening));
        assertEquals(R.drawable.arrow_down,
                shadowOf(((ImageView) today.findViewById(R.id.arrowEvening)).getDrawable()).getCreatedFromResId());
        assertEquals("24.5", cell(today, R.id.fatEvening));
        assertEquals("24.0", cell(today, R.id.bmiEvening));

        l.findViewById(R.id.Button01).performClick(); // the header's back
        idle();
        // The expected EXTRA_DATE uses daysAgo's month exactly as it is, without the +1 applied to
        // the header above. For example, t = {y, 0, 5} gives "y/00/05".
        assertEquals(String.format("%04d/%02d/%02d", t[0], t[1], t[2]),
                shadowOf(l).getResultIntent().getStringExtra(ListActivity.EXTRA_DATE));
    }
}
