/*
 * Tests setting, removing and asking for the passcode. Each test starts from the screen that
 * reaches the code, and type() sets the code field's text and then idles so the screen can act on
 * it. Helpers from BasicInfoTest move between screens: next and open build the activity that was
 * started, answer passes a finished screen's result back to the screen that started it, and fresh
 * clears state around each test. backWaitsForTheRestore works with BaseActivity.endRestore, a
 * static flag shared by these screens.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.BasicInfoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PassCordTest {

    @org.junit.Before @org.junit.After
    public void reset() {
        fresh();
    }

    static void type(Activity a, String code) {
        ((EditText) a.findViewById(R.id.EditTextPassCord)).setText(code);
        // idle() runs the work the screen posts in response to the text, such as changing page or
        // starting a dialog.
        idle();
    }

    static int dot(android.view.View page, int id) {
        // Returns the resource id behind a box image, used to tell a filled box from an empty one.
        return shadowOf(((ImageView) page.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void turningTheLockOnAsksTwiceAndShowsAMismatch() throws Exception {
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        click(basic, R.id.Button_PassCord);
        Activity pass = next(basic);
        ViewFlipper pages = (ViewFlipper) pass.findViewById(R.id.ViewFlipper);
        // Two digits fill only the first two boxes: box 2 shows a dot and box 3 stays empty.
        type(pass, "12");
        assertEquals(R.drawable.pass_box_dot, dot(pages.getChildAt(0), R.id.ImageViewPass2));
        assertEquals(R.drawable.pass_box, dot(pages.getChildAt(0), R.id.ImageViewPass3));
        // Four digits move on to page 1 to confirm the code, and a mismatching confirm moves to
        // page 2. Entering 1234 again and then confirming it completes the setting and starts a
        // TYPE_PASSCORD_SETTING dialog.
        type(pass, "1234");
        assertEquals(1, pages.getDisplayedChild());
        type(pass, "1243");
        assertEquals(2, pages.getDisplayedChild());
        type(pass, "1234");
        type(pass, "1234");
        assertEquals(MyDialog.TYPE_PASSCORD_SETTING,
                shadowOf(pass).getNextStartedActivity().getIntExtra(MyDialog.EXTRA_DIALOG_TYPE, 0));
        answer(basic, pass);
        assertEquals("設定中", text(basic, R.id.TextView_PassCord));
    }

    /** Back while a restore runs: the screen waits behind a dialog and closes once the restore ends. */
    static void backWaitsForTheRestore(Activity a) throws Exception {
        // The latch lets the test release the restore as soon as its checks are done. Counting it
        // down in finally makes sure the thread ends even if an assertion fails.
        java.util.concurrent.CountDownLatch checked = new java.util.concurrent.CountDownLatch(1);
        // While endRestore is false, back must show a waiting dialog rather than finish. When the
        // thread sets it to true, the screen closes and the dialog goes away, which waitUntil
        // polls for.
        BaseActivity.endRestore = false;
        // the restore ends once the screen has been checked, or after 5 s if back holds the UI thread
        new Thread(() -> {
            try {
                checked.await(5, java.util.concurrent.TimeUnit.SECONDS);
            } catch (InterruptedException e) {
            }
            BaseActivity.endRestore = true;
        }).start();
        try {
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
            assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
            assertFalse(a.isFinishing());
        } finally {
            checked.countDown();
        }
        PushRegistrationTest.waitUntil(a::isFinishing);
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void backWhileARestoreRunsWaitsOnBothCodeScreens() throws Exception {
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        click(basic, R.id.Button_PassCord);
        // The first run uses the screen that sets the lock, since no code exists yet. After
        // register("1234"), the same button leads to UnRegisterPassCordActivity, which is checked
        // the same way.
        backWaitsForTheRestore(next(basic));
        register("1234");
        basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        click(basic, R.id.Button_PassCord);
        Activity off = next(basic);
        assertEquals(UnRegisterPassCordActivity.class, off.getClass());
        backWaitsForTheRestore(off);
    }

    @Test
    public void turningTheLockOffTakesTheStoredCode() throws Exception {
        register("1234");
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        assertEquals("設定中", text(basic, R.id.TextView_PassCord));
        click(basic, R.id.Button_PassCord);
        Activity off = next(basic);
        assertEquals(UnRegisterPassCordActivity.class, off.getClass());
        // Entering the stored code is enough to turn the lock off, and basic info's status text
        // changes once the result is answered.
        type(off, "1234");
        answer(basic, off);
        assertEquals("未設定", text(basic, R.id.TextView_PassCord));
    }

    @Test
    public void tenWrongCodesCloseTheApp() throws Exception {
        register("1234");
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        click(basic, R.id.Button_PassCord);
        Activity off = next(basic);
        // Nine wrong codes start nothing for a result. The tenth starts a TYPE_PASSCORD_ERROR
        // dialog, and confirming it finishes both the code screen and basic info.
        for (int i = 0; i < 9; i++) type(off, "0000");
        assertNull(shadowOf(off).getNextStartedActivityForResult());
        type(off, "0000");
        Activity dialog = next(off);
        assertEquals(MyDialog.TYPE_PASSCORD_ERROR, dialog.getIntent().getIntExtra(MyDialog.EXTRA_DIALOG_TYPE, 0));
        click(dialog, R.id.Button01);
        answer(off, dialog);
        assertTrue(off.isFinishing());
        assertTrue(basic.isFinishing());
    }

    @Test
    public void comingBackWithTheLockOnAsksForTheCode() throws Exception {
        register("1234");
        ActivityController<RecordActivity> c = Robolectric.buildActivity(RecordActivity.class).setup();
        Activity record = c.get();
        idle();
        drain(record);
        // Driving the lifecycle out and back in acts out returning to the app. With a code stored,
        // the record screen starts AuthenticationActivity for a result.
        c.pause().stop().restart().start().resume();
        idle();
        Intent i = shadowOf(record).getNextStartedActivityForResult().intent;
        assertEquals(AuthenticationActivity.class.getName(), i.getComponent().getClassName());
        Activity lock = open(i);
        type(lock, "1111");
        type(lock, "2222");
        // After the second wrong entry, the count text shows the running count of mistakes.
        assertEquals("パスコードが違います（2回目）。10回間違えるとアプリを終了します", text(lock, R.id.TextViewErrorCount));
        type(lock, "1234");
        assertTrue(lock.isFinishing());
        drain(record);
        // The result of authentication is delivered before the next pause and resume. After that
        // the record screen stays open and does not ask for the code again.
        shadowOf(record).receiveResult(i, Activity.RESULT_CANCELED, null);
        c.pause().resume();
        idle();
        assertFalse(record.isFinishing());
        assertNull(shadowOf(record).getNextStartedActivityForResult());
    }
}
