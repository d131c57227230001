/*
 * Tests that rotating the record screen or the list to landscape shows a graph. The graph is then
 * checked by what it draws. rotate() applies the landscape qualifiers and feeds the new
 * configuration to the activity. draw() renders the GraphDataView onto an off-screen bitmap and
 * returns Robolectric's canvas shadow, whose history holds the circles, lines, bitmaps and text
 * that were drawn. texts() and res() turn that history and the ImageViews into values the
 * assertions can compare. Records are stored with RecordActivityTest's put() before the screen
 * opens, so the graph reads them when it is built.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.RecordActivityTest.daysAgo;
import static jp.co.lanrevo.android.weightControl.RecordActivityTest.idle;
import static jp.co.lanrevo.android.weightControl.RecordActivityTest.put;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyCanvas;

import jp.co.lanrevo.android.weightControl.view.graph.GraphDataView;

/** Turning the record screen or the list to landscape shows the graph. */
@RunWith(RobolectricTestRunner.class)
public class GraphLandscapeTest {

    /**
     * setQualifiers changes only the resources, so configurationChange is needed to hand the new
     * configuration to the activity and bring up its landscape layout. visible() then attaches the
     * views so they can be found and drawn, and idle() runs the work the change posted.
     */
    static void rotate(ActivityController<?> c, String q) {
        RuntimeEnvironment.setQualifiers(q);
        c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        c.visible();
        idle();
    }

    /**
     * The 800x400 bitmap gives the view a landscape-shaped surface to draw on. The extracted
     * shadow keeps a record of each draw call made on this canvas, so each call to draw() starts a
     * fresh history.
     */
    static ShadowLegacyCanvas draw(Activity a) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(800, 400, Bitmap.Config.ARGB_8888));
        ((GraphDataView) a.findViewById(R.id.graph)).draw(canvas);
        return (ShadowLegacyCanvas) Shadow.extract(canvas);
    }

    /**
     * Joins every drawn string in call order, each followed by a space. This is why the axis
     * checks compare a suffix such as "(kg) 74 70 66 62 58 ", trailing space included.
     */
    static String texts(ShadowLegacyCanvas s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.getTextHistoryCount(); i++) {
            b.append(s.getDrawnTextEvent(i).text).append(' ');
        }
        return b.toString();
    }

    /**
     * getCreatedFromResId gives the resource id the ImageView's drawable was inflated from, so it
     * can be compared with an R.drawable constant.
     */
    static int res(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void recordScreenTurnsToTheWeekGraphAndBack() throws Exception {
        RecordActivityTest.register(false);
        // Weights are stored in hundredths, so 7100 is 71.00 kg. The icon value holds two names
        // split by "/", and the graph must draw the event_icon2 and event_icon4 images.
        put(daysAgo(1), "WEIGHT", 7100);
        put(daysAgo(1), "ICON", "Event2/Event4");
        ActivityController<RecordActivity> c = RecordActivityTest.open();
        rotate(c, "+land");
        RecordActivity a = c.get();
        // The week view is where the record screen lands. Its button is disabled because it is the
        // current view, and next is hidden because the week shown already ends today.
        assertFalse(a.findViewById(R.id.graph_btn_week).isEnabled());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.graph_btn_next).getVisibility());
        ShadowLegacyCanvas s = draw(a);
        assertTrue(s.getDescription().contains("drawable/event_icon2_graph"));
        assertTrue(s.getDescription().contains("drawable/event_icon4_graph"));
        // Two points are drawn: yesterday's 71.00 and today's registered weight, which the
        // portrait check at the end shows as 70.00.
        assertEquals(2, s.getCirclePaintHistoryCount()); // yesterday and today
        assertEquals(2, s.getLinePaintHistoryCount()); // the target line
        int target = a.getResources().getColor(R.color.graph_line_target);
        assertEquals(target, s.getDrawnLine(0).paint.getColor());
        assertTrue(texts(s).endsWith("(kg) 74 70 66 62 58 "));

        // Stepping one week back makes next visible again. The earlier week holds no records, so
        // it draws no points.
        a.findViewById(R.id.graph_btn_before).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.graph_btn_next).getVisibility());
        assertEquals(0, draw(a).getCirclePaintHistoryCount());
        a.findViewById(R.id.graph_btn_next).performClick();
        assertEquals(View.INVISIBLE, a.findViewById(R.id.graph_btn_next).getVisibility());

        a.findViewById(R.id.graph_btn_six_month).performClick();
        assertFalse(a.findViewById(R.id.graph_btn_six_month).isEnabled());
        assertTrue(a.findViewById(R.id.graph_btn_week).isEnabled());
        assertFalse(draw(a).getDescription().contains("event_icon")); // icons only on the week

        // Switching to body fat flips the ViewSwitcher to child 1 and swaps the title and frame
        // images. The next draw is then checked for its percent axis.
        a.findViewById(R.id.ButtonGraphFatPer).performClick();
        assertEquals(1, ((ViewSwitcher) a.findViewById(R.id.ViewSwitcherGraphChange)).getDisplayedChild());
        assertEquals(R.drawable.headline_fat_per, res(a, R.id.ImageViewGraphTitle));
        assertEquals(R.drawable.graph_window_fat_per, res(a, R.id.ImageViewGraphEtc));
        s = draw(a);
        assertTrue(texts(s).endsWith("(%) 29 28 27 26 25 "));
        // The target line is known only by its colour, so every line drawn on the body-fat graph
        // is checked against it.
        for (int i = 0; i < s.getLinePaintHistoryCount(); i++) {
            assertTrue(target != s.getDrawnLine(i).paint.getColor()); // no target line for body fat
        }
        a.findViewById(R.id.ButtonGraphWeight).performClick();
        assertEquals(R.drawable.headline_weight, res(a, R.id.ImageViewGraphTitle));

        // Rotating back to portrait must bring the record screen back with today's weight still
        // filled in.
        rotate(c, "+port");
        assertEquals("70.00", RecordActivityTest.text(a, R.id.TextViewWeight));
    }

    @Test
    public void listTurnsToTheMonthGraph() throws Exception {
        RecordActivityTest.register(false);
        ActivityController<RecordActivity> c = RecordActivityTest.open();
        // openList returns its request intent through the one-element array. This test does not
        // use it.
        ActivityController<ListActivity> l = ListActivityTest.openList(c, new Intent[1]);
        rotate(l, "+land");
        ListActivity a = l.get();
        // Opened from the list, the graph starts on the month view, with a single point for the
        // one registered weight.
        assertFalse(a.findViewById(R.id.graph_btn_month).isEnabled());
        assertEquals(1, draw(a).getCirclePaintHistoryCount());
        a.findViewById(R.id.graph_btn_week).performClick();
        assertFalse(a.findViewById(R.id.graph_btn_week).isEnabled());
        assertTrue(a.findViewById(R.id.graph_btn_month).isEnabled());
    }
}
