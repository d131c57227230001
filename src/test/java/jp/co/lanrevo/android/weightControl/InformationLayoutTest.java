package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(second, RecordActivityTest.text(a, R.id.TextViewInformation));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(first, RecordActivityTest.text(a, R.id.TextViewInformation));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(second, RecordActivityTest.text(a, R.id.TextViewInformation));
    }
}
