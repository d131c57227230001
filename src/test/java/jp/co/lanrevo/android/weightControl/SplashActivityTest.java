/*
 * Checks where the app goes on launch under Robolectric: StartApp.launch runs the manifest's
 * launcher activity until it starts another screen, and open builds that screen from the returned
 * intent. With nothing stored, the first screen is BasicInfoActivity with its rows unset. After
 * RecordActivityTest.register(false) runs, it is RecordActivity with today's date and the weights.
 * The preference holder is closed before and after each test so stored state cannot carry over.
 */
package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

import jp.co.lanrevo.android.weightControl.db.WeightPreference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    @After
    public void forgetPreferences() {
        // The preference holder is process-wide: drop it so the next test reads its own.
        WeightPreference.getInstance(RuntimeEnvironment.getApplication()).close();
    }

    /**
     * Resolves the activity class named by the intent's component and runs it through setup()
     * (create, start, resume). A null intent, which launch returns when no screen was started,
     * fails here.
     */
    private static Activity open(Intent next) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    @Test
    public void firstRunOpensBasicInfoWithItsRows() throws Exception {
        Activity basic = open(StartApp.launch());
        assertEquals(BasicInfoActivity.class, basic.getClass());
        assertEquals("未設定", ((TextView) basic.findViewById(R.id.TextView_Sex)).getText().toString());
        assertEquals("---.--kg", ((TextView) basic.findViewById(R.id.TextView_TargetWeight)).getText().toString());
        assertFalse(basic.findViewById(R.id.Button_Update).isEnabled());
    }

    @Test
    public void registeredUserOpensRecordShowingTodayAndTarget() throws Exception {
        RecordActivityTest.register(false);

        Activity record = open(StartApp.launch());
        assertEquals(RecordActivity.class, record.getClass());
        String today = new SimpleDateFormat("yyyy/MM/dd").format(new Date());
        assertEquals(today, ((TextView) record.findViewById(R.id.txt1)).getText().toString());
        // The panel starts from the stored starting weight: 70.00 kg against the 60.00 kg target.
        assertEquals("70.00", ((TextView) record.findViewById(R.id.TextViewWeight)).getText().toString());
        // The difference 70.00 − 60.00, shown with two decimals.
        assertEquals("10.00", ((TextView) record.findViewById(R.id.TextViewTargetDiff)).getText().toString());
    }
}
