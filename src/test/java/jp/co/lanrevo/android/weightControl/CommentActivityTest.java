/*
 * Follows one day's comment from the record screen to the comment editor and back, using
 * RecordActivityTest's helpers to register, open the record screen and return a child's result. It
 * checks that a comment that is too long puts an error on the field and keeps the editor open. An
 * accepted comment must be shown and stored for today, and reopening passes the saved text in
 * while the return button cancels.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.RecordActivityTest.daysAgo;
import static jp.co.lanrevo.android.weightControl.RecordActivityTest.idle;
import static jp.co.lanrevo.android.weightControl.RecordActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/** The comment of a day: edited on its own screen, shown and saved by the record screen. */
@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {

    @Test
    public void longCommentStaysAndShortOneIsSavedWithTheDay() throws Exception {
        RecordActivityTest.register(false);
        ActivityController<RecordActivity> c = RecordActivityTest.open();
        RecordActivity a = c.get();
        // With no comment for the day, the comment area is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.RelativeLayoutComment).getVisibility());
        a.findViewById(R.id.ButtonComment).performClick();
        idle();
        Intent req = shadowOf(a).getNextStartedActivityForResult().intent;
        // The editor is handed the day's current comment, empty here.
        assertEquals("", req.getStringExtra("comment"));

        CommentActivity ca = Robolectric.buildActivity(CommentActivity.class, req).setup().get();
        EditText et = ca.findViewById(R.id.EditTextComment);
        shadowOf(ca).setCurrentFocus(et);
        // Sets 111 copies of あ; the error on the field quotes that length.
        et.setText(new String(new char[111]).replace('\0', 'あ'));
        assertTrue(et.getError().toString().contains("111文字"));
        ca.findViewById(R.id.Button04).performClick(); // the header's OK
        idle();
        // OK while the error is showing keeps the editor open.
        assertFalse(ca.isFinishing());

        et.setText("朝ジョギング");
        assertEquals(null, et.getError());
        ca.findViewById(R.id.Button04).performClick();
        idle();
        assertTrue(ca.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ca).getResultCode());
        // Hands the editor's result back to the record screen.
        RecordActivityTest.returnTo(c, req, ca);

        assertEquals("朝ジョギング", text(a, R.id.TextViewComment));
        assertEquals(View.VISIBLE, a.findViewById(R.id.RelativeLayoutComment).getVisibility());
        int[] t = daysAgo(0);
        // The comment is saved with today's record; daysAgo(0) gives its year, month and day.
        assertEquals("朝ジョギング", WeightDB.getDaily(a, t[0], t[1], t[2]).getComment());

        a.findViewById(R.id.ButtonComment).performClick();
        idle();
        req = shadowOf(a).getNextStartedActivityForResult().intent;
        // Reopening passes the saved comment to the editor.
        assertEquals("朝ジョギング", req.getStringExtra("comment"));
        ca = Robolectric.buildActivity(CommentActivity.class, req).setup().get();
        shadowOf(ca).setCurrentFocus(ca.findViewById(R.id.EditTextComment));
        // The return button finishes with RESULT_CANCELED, so nothing is handed back to save.
        ca.findViewById(R.id.info_button_return).performClick();
        assertTrue(ca.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ca).getResultCode());
    }
}
