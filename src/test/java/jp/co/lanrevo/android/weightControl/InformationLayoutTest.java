/*
 * Checks the record screen's rotating information strip by moving Robolectric's main looper clock
 * forward five seconds at a time. The tests prepare different records first: the registration day,
 * an evening weight without a morning one, and a drop in weight. Each then looks at which messages
 * the strip cycles through.
 */
package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

/** The information strip of the record screen turns its messages every 5 s and starts over. */
@RunWith(RobolectricTestRunner.class)
public class InformationLayoutTest {

    @Test
    public void messagesTurnEveryFiveSecondsAndWrapToTheFirst() throws Exception {
        RecordActivityTest.register(false);
        RecordActivity a = RecordActivityTest.open().get();
        // on the first day the strip holds two messages, 27 then 20
        String first = a.getString(R.string.information_27);
        String second = a.getString(R.string.information_20);
        assertEquals(first, RecordActivityTest.text(a, R.id.TextViewInformation));
        // idleFor moves the looper clock forward by 5 s and runs the delayed work that falls due,
        // so each call turns the strip once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(second, RecordActivityTest.text(a, R.id.TextViewInformation));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The third turn comes back to the first message, which shows that the two messages are
        // the whole cycle.
        assertEquals(first, RecordActivityTest.text(a, R.id.TextViewInformation));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(second, RecordActivityTest.text(a, R.id.TextViewInformation));
    }

    @Test
    public void eveningWeightWithoutAMorningOneAsksToWeighTwiceADay() throws Exception {
        RecordActivityTest.register(true);
        // A morning weight of 0 counts as no entry, while the evening weight of 6950 is 69.50 kg.
        RecordActivityTest.put(RecordActivityTest.daysAgo(0), "WEIGHT", 0); // no morning weight today
        RecordActivityTest.put(RecordActivityTest.daysAgo(0), "EVENING_WEIGHT", 6950);
        RecordActivity a = RecordActivityTest.open().get();
        a.findViewById(R.id.weight_evening_button).performClick();
        RecordActivityTest.idle();
        // Over six turns, each message shown must be information_71 or the distance-to-target
        // message. No other kind may appear.
        for (int i = 0; i < 6; i++) {
            String shown = RecordActivityTest.text(a, R.id.TextViewInformation);
            assertTrue(shown, shown.equals(a.getString(R.string.information_71)) || shown.startsWith("目標体重との差は"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        }
    }

    @Test
    public void dropAboveTheTargetShowsTheDistanceThenADropMessage() throws Exception {
        RecordActivityTest.register(false);
        // Setting the start date five days back moves the screen past its first day, whose
        // messages the first test shows.
        WeightDB.setStartDate(RuntimeEnvironment.getApplication(), System.currentTimeMillis() - 5L * 24 * 60 * 60 * 1000);
        // Weight goes from 70.00 yesterday to 68.50 today, a drop of 1.50 kg, which falls in the
        // 1-2 kg range the messages below cover.
        RecordActivityTest.put(RecordActivityTest.daysAgo(1), "WEIGHT", 7000);
        RecordActivityTest.put(RecordActivityTest.daysAgo(0), "WEIGHT", 6850);
        RecordActivity a = RecordActivityTest.open().get();
        // 22 with the distance filled in comes first, then one of 57-59 (fell 1-2 kg above the target)
        assertEquals("目標体重との差は8.50kgです。", RecordActivityTest.text(a, R.id.TextViewInformation));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(Arrays.asList(a.getString(R.string.information_57), a.getString(R.string.information_58),
                a.getString(R.string.information_59)).contains(RecordActivityTest.text(a, R.id.TextViewInformation)));
    }
}
