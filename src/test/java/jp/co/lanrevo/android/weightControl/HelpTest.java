/*
 * Pages through the help screen opened from the basic info header. It checks the page counter, the
 * prev and next buttons at both ends, and that each of the twenty pages loads different asset
 * HTML.
 */
package jp.co.lanrevo.android.weightControl;

import static jp.co.lanrevo.android.weightControl.BasicInfoTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Calling fresh() both before and after each test keeps stored state from leaking into the
     * next test.
     */
    @Before @org.junit.After
    public void reset() {
        fresh();
    }

    /** The page the help screen shows, read from the app's assets. */
    static String page(Activity help) throws Exception {
        String url = shadowOf((WebView) help.findViewById(R.id.HelpMainView)).getLastLoadedUrl();
        // The WebView is given asset URLs. Removing the asset prefix leaves the relative path that
        // AssetManager.open expects, and the bytes are decoded as UTF-8 so the text checks below
        // can match.
        return new String(help.getAssets().open(url.replace("file:///android_asset/", "")).readAllBytes(), "UTF-8");
    }

    @Test
    public void helpFromTheHeaderPagesThroughTwentyScreens() throws Exception {
        Activity basic = Robolectric.buildActivity(BasicInfoActivity.class).setup().get();
        click(basic, R.id.Button02);
        Activity help = open(shadowOf(basic).getNextStartedActivity());
        assertEquals("1/20", text(help, R.id.TextViewPage));
        assertEquals(View.INVISIBLE, help.findViewById(R.id.ButtonPrev).getVisibility());
        HashSet<String> pages = new HashSet<String>();
        pages.add(page(help));
        for (int i = 2; i <= 20; i++) {
            click(help, R.id.ButtonNext);
            assertEquals(i + "/20", text(help, R.id.TextViewPage));
            // HashSet.add returns false for a duplicate, so this fails if any page shows the same
            // content as an earlier one.
            assertTrue(pages.add(page(help)));
        }
        // The twentieth page is the last, so next is hidden there, and one prev step leads back to
        // 19 with next shown again.
        assertTrue(page(help).contains("お知らせ"));
        assertEquals(View.INVISIBLE, help.findViewById(R.id.ButtonNext).getVisibility());
        click(help, R.id.ButtonPrev);
        assertEquals("19/20", text(help, R.id.TextViewPage));
        assertEquals(View.VISIBLE, help.findViewById(R.id.ButtonNext).getVisibility());
    }
}
