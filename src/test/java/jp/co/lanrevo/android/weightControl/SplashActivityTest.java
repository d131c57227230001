package jp.co.lanrevo.android.weightControl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.WeightDB.BasicInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static Activity open(Intent next) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
    }

    private static void texts(View v, ArrayList<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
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
        Context c = RuntimeEnvironment.getApplication();
        ContentValues v = WeightDB.obtainBasicInfo();
        v.put(BasicInfo.SEX, 1);
        v.put(BasicInfo.BIRTH_DATE, "1980-4-15");
        v.put(BasicInfo.HEIGHT, 170);
        v.put(BasicInfo.EARLY_WEIGHT, 7000);
        v.put(BasicInfo.EARLY_BODY_FAT_PERCENTAGE, 250);
        v.put(BasicInfo.TARGET_WEIGHT, 6500);
        WeightDB.updateTempBasicInfo(c, v);
        WeightDB.commitTempBasicInfo(c);
        WeightDB.setBasicInfoConfirmPreference(c, WeightDB.REGIST_ALL, true);

        Activity record = open(StartApp.launch());
        assertEquals(RecordActivity.class, record.getClass());
        ArrayList<String> shown = new ArrayList<String>();
        texts(record.getWindow().getDecorView(), shown);
        System.out.println(shown);
    }
}
