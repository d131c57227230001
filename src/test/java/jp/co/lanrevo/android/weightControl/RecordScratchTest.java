package jp.co.lanrevo.android.weightControl;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.lanrevo.android.weightControl.db.WeightDB;

@RunWith(RobolectricTestRunner.class)
public class RecordScratchTest {
    static void register(boolean twice) {
        Context c = RuntimeEnvironment.getApplication();
        ContentValues v = new ContentValues();
        v.put("SEX", 1); v.put("BIRTH_DATE", "1980-1-15"); v.put("EARLY_WEIGHT", 7000);
        v.put("HEIGHT", 170); v.put("TARGET_WEIGHT", 6000); v.put("EARLY_BODY_FAT_PERCENTAGE", 250);
        v.put("RECORD_SETTING", twice);
        WeightDB.updateTempBasicInfo(c, v);
        WeightDB.commitTempBasicInfo(c);
        WeightDB.setBasicInfoConfirmPreference(c, "REGIST_ALL", true);
    }

    @Test
    public void graph() throws Exception {
        register(true);
        ActivityController<RecordActivity> ctl = Robolectric.buildActivity(RecordActivity.class, StartApp.launch()).setup();
        RecordActivity a = ctl.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("mb=" + a.findViewById(R.id.weight_morning_button).isEnabled() + " eb=" + a.findViewById(R.id.weight_evening_button).isEnabled() + " vis=" + a.findViewById(R.id.RecordSelect).getVisibility());
        a.findViewById(R.id.weight_morning_button).performClick();
        System.out.println("weight=" + ((TextView) a.findViewById(R.id.TextViewWeight)).getText());
        a.findViewById(R.id.weight_evening_button).performClick();
        System.out.println("weight=" + ((TextView) a.findViewById(R.id.TextViewWeight)).getText());
        RuntimeEnvironment.setQualifiers("+land");
        ctl.configurationChange(a.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("graph=" + a.findViewById(R.id.graph) + " same=" + (ctl.get() == a));
        a.findViewById(R.id.graph_btn_month).performClick();
        a.findViewById(R.id.graph_btn_before).performClick();
        a.findViewById(R.id.ButtonGraphFatPer).performClick();
        System.out.println("next vis=" + a.findViewById(R.id.graph_btn_next).getVisibility());
        jp.co.lanrevo.android.weightControl.view.graph.GraphDataView g = a.findViewById(R.id.graph);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(800, 400, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas cv = new android.graphics.Canvas(bm);
        g.draw(cv);
        System.out.println("canvas=" + shadowOf(cv).getDescription());
        RuntimeEnvironment.setQualifiers("+port");
        ctl.configurationChange(a.getResources().getConfiguration());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("weight=" + ((TextView) a.findViewById(R.id.TextViewWeight)).getText());
    }

    @Test
    public void list() throws Exception {
        register(true);
        Intent ri = StartApp.launch();
        Context c = RuntimeEnvironment.getApplication();
        ContentValues v = WeightDB.obtainContentValues(2026, 11, 16);
        v.put("WEIGHT", 7100); v.put("EVENING_WEIGHT", 7150); v.put("EVENING_BODYFAT", 260); v.put("ICON", "Event2/Event4");
        WeightDB.updateDaily(c, v);
        ActivityController<RecordActivity> ctl = Robolectric.buildActivity(RecordActivity.class, ri).setup();
        RecordActivity a = ctl.get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.btn_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent n = shadowOf(a).getNextStartedActivityForResult().intent;
        ActivityController<ListActivity> lc = Robolectric.buildActivity(ListActivity.class, n).setup();
        ListActivity la = lc.get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView lv = la.findViewById(R.id.calendar_list);
        for (int i = 15; i < 17; i++) { View r = lv.getAdapter().getView(i, null, lv); System.out.println(((TextView) r.findViewById(R.id.date)).getText() + " " + ((TextView) r.findViewById(R.id.weightMorning)).getText() + " " + ((TextView) r.findViewById(R.id.compareMorning)).getText()+ " " + ((TextView) r.findViewById(R.id.weightEvening)).getText()+ " " + ((TextView) r.findViewById(R.id.compareEvening)).getText()+ " " + ((TextView) r.findViewById(R.id.fatEvening)).getText() + " " + ((TextView) r.findViewById(R.id.bmiEvening)).getText()); }
        RuntimeEnvironment.setQualifiers("+land");
        lc.configurationChange(la.getResources().getConfiguration()); lc.visible();
        shadowOf(Looper.getMainLooper()).idle();
        la = lc.get();
        System.out.println("decor=" + la.getWindow().getDecorView() + " root=" + la.findViewById(R.id.graph).getRootView()+ " att=" + la.findViewById(R.id.graph).isAttachedToWindow());
        System.out.println("graph=" + la.findViewById(R.id.graph) + " monthEnabled=" + la.findViewById(R.id.graph_btn_month).isEnabled());
        la.findViewById(R.id.graph_btn_week).performClick();
        jp.co.lanrevo.android.weightControl.view.graph.GraphDataView g = la.findViewById(R.id.graph);
        android.graphics.Bitmap bm = android.graphics.Bitmap.createBitmap(800, 400, android.graphics.Bitmap.Config.ARGB_8888);
        android.graphics.Canvas cv = new android.graphics.Canvas(bm);
        g.draw(cv);
        org.robolectric.shadows.ShadowLegacyCanvas sc = (org.robolectric.shadows.ShadowLegacyCanvas) org.robolectric.shadow.api.Shadow.extract(cv);
        System.out.println("canvas=" + sc.getDescription() + " lines=" + sc.getLinePaintHistoryCount() + " circles=" + sc.getCirclePaintHistoryCount());
        for (int i = 0; i < sc.getLinePaintHistoryCount(); i++) System.out.println("line " + Integer.toHexString(sc.getDrawnLine(i).paint.getColor()));
        for (int i = 0; i < sc.getCirclePaintHistoryCount(); i++) System.out.println("circle " + Integer.toHexString(sc.getDrawnCircle(i).paint.getColor()));
    }

    @Test
    public void open() throws Exception {
        register(false);
        ActivityController<RecordActivity> ctl = Robolectric.buildActivity(RecordActivity.class).setup();
        RecordActivity a = ctl.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("weight=" + ((TextView) a.findViewById(R.id.TextViewWeight)).getText());
        System.out.println("fat=" + ((TextView) a.findViewById(R.id.TextViewBodyFatPercentage)).getText());
        System.out.println("info=" + ((TextView) a.findViewById(R.id.TextViewInformation)).getText());
        System.out.println("txt1=" + ((TextView) a.findViewById(R.id.txt1)).getText());
        Intent n;
        while ((n = shadowOf(a).getNextStartedActivity()) != null) System.out.println("started " + n);
        a.findViewById(R.id.weightPanel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("measure " + n);
        ActivityController<MeasureActivity> mc = Robolectric.buildActivity(MeasureActivity.class, n).setup();
        MeasureActivity m = mc.get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("value=" + ((TextView) m.findViewById(R.id.ValueTextView)).getText()+ " date=" + ((TextView) m.findViewById(R.id.TextViewDate)).getText());
        m.findViewById(R.id.ButtonPlusWeight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("value=" + ((TextView) m.findViewById(R.id.ValueTextView)).getText());
        m.findViewById(R.id.ButtonDateBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("value=" + ((TextView) m.findViewById(R.id.ValueTextView)).getText()+ " date=" + ((TextView) m.findViewById(R.id.TextViewDate)).getText());
        m.findViewById(R.id.ButtonPlusWeight).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        m.findViewById(R.id.Button_OK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing " + m.isFinishing() + " " + shadowOf(m).getResultCode() + " " + shadowOf(m).getResultIntent());
        shadowOf(a).receiveResult(n, shadowOf(m).getResultCode(), shadowOf(m).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("weight=" + ((TextView) a.findViewById(R.id.TextViewWeight)).getText() + " diff=" + ((TextView) a.findViewById(R.id.TextViewWeightDiff)).getText()+ " target=" + ((TextView) a.findViewById(R.id.TextViewTargetDiff)).getText());
        System.out.println("txt1=" + ((TextView) a.findViewById(R.id.txt1)).getText());
        a.findViewById(R.id.ButtonComment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("comment " + n);
        CommentActivity ca = Robolectric.buildActivity(CommentActivity.class, n).setup().get();
        android.widget.EditText et = ca.findViewById(R.id.EditTextComment);
        shadowOf(ca).setCurrentFocus(et);
        et.setText(new String(new char[111]).replace('\0', 'a'));
        System.out.println("err=" + et.getError());
        ca.findViewById(R.id.Button04).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing " + ca.isFinishing());
        et.setText("今日はジョギング");
        ca.findViewById(R.id.Button04).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing " + ca.isFinishing() + " " + shadowOf(ca).getResultIntent().getStringExtra("comment"));
        shadowOf(a).receiveResult(n, shadowOf(ca).getResultCode(), shadowOf(ca).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("comment=" + ((TextView) a.findViewById(R.id.TextViewComment)).getText() + " vis=" + a.findViewById(R.id.RelativeLayoutComment).getVisibility());
        a.findViewById(R.id.ButtonEvent1).performClick();
        a.findViewById(R.id.ButtonEvent3).performClick();
        a.findViewById(R.id.ButtonEvent5).performClick();
        a.findViewById(R.id.ButtonEvent7).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("ev7 enabled=" + a.findViewById(R.id.ButtonEvent7).isEnabled());
        System.out.println("db=" + WeightDB.getDaily(a, 2026, 11, 17).getEventIcons() + " " + WeightDB.getDaily(a, 2026, 11, 17).getCommnet());
        a.findViewById(R.id.btn_list).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        n = shadowOf(a).getNextStartedActivityForResult().intent;
        System.out.println("list " + n + n.getStringExtra("EXTRA_DATE"));
        ActivityController<ListActivity> lc = Robolectric.buildActivity(ListActivity.class, n).setup();
        ListActivity la = lc.get();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.ListView lv = la.findViewById(R.id.calendar_list);
        System.out.println("rows=" + lv.getAdapter().getCount() + " month=" + ((TextView) la.findViewById(R.id.TextViewDate)).getText());
        for (int i = 14; i < 17; i++) { View r = lv.getAdapter().getView(i, null, lv); System.out.println(((TextView) r.findViewById(R.id.date)).getText() + " " + ((TextView) r.findViewById(R.id.weight)).getText() + " " + ((TextView) r.findViewById(R.id.compare)).getText()+ " " + ((TextView) r.findViewById(R.id.fat)).getText()+ " " + ((TextView) r.findViewById(R.id.bmi)).getText()); }
        la.findViewById(R.id.ButtonDateBack).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("rows=" + lv.getAdapter().getCount() + " month=" + ((TextView) la.findViewById(R.id.TextViewDate)).getText());
        la.findViewById(R.id.ButtonFinish).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("finishing " + la.isFinishing() + " " + shadowOf(la).getResultIntent().getStringExtra("EXTRA_DATE"));
        ctl.pause();
        shadowOf(a).receiveResult(n, shadowOf(la).getResultCode(), shadowOf(la).getResultIntent());
        ctl.resume();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("txt1=" + ((TextView) a.findViewById(R.id.txt1)).getText()+ " weight=" + ((TextView) a.findViewById(R.id.TextViewWeight)).getText());
    }
}
