/*
 * Supplies the constants and lookups the weight graph draws with: day counts per display mode,
 * body-fat threshold rows by sex and age band, event icon bitmaps, day-of-week labels and a date
 * ordering test. Event kinds join the icon methods. getSelectedEvent turns a chosen Event into a
 * kind from 1 to 10, with 0 meaning no record, and getIcon(int, ...) turns that kind into a bitmap
 * from the arrays built by getIcon(Context) and getHalfIcon. Icon sizes are read from
 * SplashActivity.SCALE at the moment those arrays are built. Body-fat rows are fetched by passing
 * the result of getAgeIndex to getPercentValue.
 */
package jp.co.lanrevo.android.weightControl.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.SplashActivity;
import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout;
import jp.co.lanrevo.android.weightControl.view.graph.GraphDataView;

public final class GraphUtils {
    //カレンダーの日数
    public static final int DATE_NUM_MODE_WEEK = 7;
    /**
     * getDateNum returns one of these four counts for the matching GraphDataView mode, so they set
     * how many days a graph page spans.
     */
    public static final int DATE_NUM_MODE_MONTH = 30;
    public static final int DATE_NUM_MODE_THREE_MONTH = 90;
    public static final int DATE_NUM_MODE_SIX_MONTH = 180;
    /**
     * getSelectedEvent starts from this value, and getIcon(int, ...) returns null for it because
     * it matches none of the kind cases.
     */
    public static final int NO_RECORD = 0;        // 記録が無い場合(表示処理で使用)
    // アイコンの種類(0は記録なし)
    public static final int EVENT_ICON_KIND_1 = 1;
    public static final int EVENT_ICON_KIND_2 = 2;
    public static final int EVENT_ICON_KIND_3 = 3;
    public static final int EVENT_ICON_KIND_4 = 4;
    public static final int EVENT_ICON_KIND_5 = 5;
    public static final int EVENT_ICON_KIND_6 = 6;
    public static final int EVENT_ICON_KIND_7 = 7;
    public static final int EVENT_ICON_KIND_8 = 8;
    public static final int EVENT_ICON_KIND_9 = 9;
    public static final int EVENT_ICON_KIND_10 = 10;
    
    /**
     * Must match the ten bitmaps loaded by getIcon and getHalfIcon; kind k is read from index k-1,
     * so kinds 1 to 10 use indices 0 to 9.
     */
    public static final int EVENT_ICON_KIND_NUM = 10;
    
    public static float END_POS_X_RATE = 0.7728f;
    
    /**
     * Each row holds five ascending body-fat percentage values for one age band, and the row
     * number is the band index from getAgeIndex. From row to row, each value rises by one or two.
     */
    private static final int[][] MEN_BODY_FAT_PER_VAL = new int[][] {{11,17,22,27,9999},
                                                                   {12,18,23,28,9999},
                                                                   {14,20,25,30,9999}};
                    
    /**
     * Laid out like the men's table, with every value higher than the one in the same position
     * there.
     */
    private static final int[][] WOMEN_BODY_FAT_PER_VAL = new int[][] {{21,28,35,40,9999},
                                                                     {22,29,36,41,9999},
                                                                     {23,30,37,42,9999}};
    /**
     * 現在の年齢から体脂肪率テーブルの参照インデックスを取得
     * @param age 年齢
     * @return インデックス
     */
    public static int getAgeIndex(int age) {
        // Bands are under 40, 40 to 59, and 60 and over. Ages 39, 40, 59 and 60 give 0, 1, 1 and
        // 2, and a negative age falls into band 0.
        return age < 40 ? 0 : age < 60 ? 1 : 2;
    }
    
    public static int[] getPercentValue(int sex, int ageIndex) {
        // ageIndex must be 0, 1 or 2, or the row lookup throws ArrayIndexOutOfBoundsException. Any
        // sex value other than MALE gets the women's row. The table row itself is returned, so
        // writing into it changes the values every later caller sees.
        return sex == WeightDB.BasicInfo.MALE ? MEN_BODY_FAT_PER_VAL[ageIndex] : WOMEN_BODY_FAT_PER_VAL[ageIndex];
    }
    
    /**
     * 日付の表示数を取得
     * @param mode グラフの表示モード
     * @return 日数
     */
    public static int getDateNum(final int mode) {
        // Unknown modes leave ret at 0, so the caller gets zero days rather than an error. For
        // example, MODE_THREE_MONTH gives 90.
        int ret = 0;
        switch (mode) {
            case GraphDataView.MODE_WEEK :
                ret = DATE_NUM_MODE_WEEK;
                break;
            case GraphDataView.MODE_MONTH :
                ret = DATE_NUM_MODE_MONTH;
                break;
            case GraphDataView.MODE_THREE_MONTH :
                ret = DATE_NUM_MODE_THREE_MONTH;
                break;
            case GraphDataView.MODE_SIX_MONTH :
                ret = DATE_NUM_MODE_SIX_MONTH;
                break;
        }
        return ret;
    }
    
    /**
     * アイコンを取得
     * @param context コンテキスト
     * @return アイコン
     */
    public static Bitmap[] getIcon(final Context context) {
        // Every call decodes all ten drawables again and makes new scaled bitmaps, so the cost is
        // paid on each call. The result is meant to be kept and passed to getIcon(int, ...).
        Bitmap[] icons = new Bitmap[EVENT_ICON_KIND_NUM];
        final Resources resources = context.getResources();
        // アイコンのサイズ調整をするためのスケール値を作成
        final int height = (int)(38 * SplashActivity.SCALE);
        final int width = (int)(42 * SplashActivity.SCALE);
        icons[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon0_graph), width, height, true);
        icons[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon1_graph), width, height, true);
        icons[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon2_graph), width, height, true);
        icons[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon3_graph), width, height, true);
        icons[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon4_graph), width, height, true);
        icons[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon5_graph), width, height, true);
        icons[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon6_graph), width, height, true);
        icons[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon7_graph), width, height, true);
        icons[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon8_graph), width, height, true);
        icons[9] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon9_graph), width, height, true);
        
        return icons;
    }
    
    /**
     * 半人前アイコンを取得
     * @param context コンテキスト
     * @return アイコン
     */
    public static Bitmap[] getHalfIcon(final Context context) {
        Bitmap[] halfIcons = new Bitmap[EVENT_ICON_KIND_NUM];
        final Resources resources = context.getResources();
        // アイコンのサイズ調整をするためのスケール値を作成(通常の3分の2)
        final int height = (int)(38 * SplashActivity.SCALE) * 2 / 3;
        // The multiply comes before the integer divide. Writing the factor as 2 / 3 on its own
        // would be integer 0 and give zero-size bitmaps. With SCALE 1.5 the full size is 57 by 63,
        // so the reduced size is 114 / 3 = 38 by 126 / 3 = 42.
        final int width = (int)(42 * SplashActivity.SCALE) * 2 / 3;
        halfIcons[0] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon0_graph), width, height, true);
        halfIcons[1] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon1_graph), width, height, true);
        halfIcons[2] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon2_graph), width, height, true);
        halfIcons[3] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon3_graph), width, height, true);
        halfIcons[4] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon4_graph), width, height, true);
        halfIcons[5] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon5_graph), width, height, true);
        halfIcons[6] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon6_graph), width, height, true);
        halfIcons[7] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon7_graph), width, height, true);
        halfIcons[8] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon8_graph), width, height, true);
        halfIcons[9] = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(
                resources, R.drawable.event_icon9_graph), width, height, true);
        return halfIcons;
    }

    /**
     * アイコンの種類に対応するアイコンを取得
     * @param iconKind アイコンの種類
     * @param halfFlg　半人前フラグ
     * @param icons 通常のアイコン郡
     * @param halfIcons 半人前のアイコン郡
     * @return　アイコン(該当なしの場合はnull)
     */
    public static Bitmap getIcon(final int iconKind, final boolean halfFlg, final Bitmap[] icons, final Bitmap[] halfIcons) {
        // Kinds outside 1 to 10, including NO_RECORD, return null. Only the array selected by
        // halfFlg is read, and that array needs at least ten entries.
        Bitmap bitmap = null;
        
        switch (iconKind) {
        // For example, kind 3 with halfFlg false returns icons[2], and with halfFlg true it
        // returns halfIcons[2].
        case GraphUtils.EVENT_ICON_KIND_1 :
            bitmap = halfFlg ? halfIcons[0] : icons[0];
            break;
        case GraphUtils.EVENT_ICON_KIND_2 :
            bitmap = halfFlg ? halfIcons[1] : icons[1];
            break;
        case GraphUtils.EVENT_ICON_KIND_3 :
            bitmap = halfFlg ? halfIcons[2] : icons[2];
            break;
        case GraphUtils.EVENT_ICON_KIND_4 :
            bitmap = halfFlg ? halfIcons[3] : icons[3];
            break;
        case GraphUtils.EVENT_ICON_KIND_5 :
            bitmap = halfFlg ? halfIcons[4] : icons[4];
            break;
        case GraphUtils.EVENT_ICON_KIND_6 :
            bitmap = halfFlg ? halfIcons[5] : icons[5];
            break;
        case GraphUtils.EVENT_ICON_KIND_7 :
            bitmap = halfFlg ? halfIcons[6] : icons[6];
            break;
        case GraphUtils.EVENT_ICON_KIND_8 :
            bitmap = halfFlg ? halfIcons[7] : icons[7];
            break;
        case GraphUtils.EVENT_ICON_KIND_9 :
            bitmap = halfFlg ? halfIcons[8] : icons[8];
            break;
        case GraphUtils.EVENT_ICON_KIND_10 :
            bitmap = halfFlg ? halfIcons[9] : icons[9];
            break;
        }
        return bitmap;
    }
    
    /**
     * 選択されたイベントの種類を取得
     * @param selectedEvent 選択されたイベント
     * @return イベントの種類
     */
    public static int getSelectedEvent(final EventIconsLayout.Event selectedEvent) {
        // Each EventN maps to kind N+1, so Event4 gives 5, and any other constant leaves 0. A null
        // selectedEvent throws NullPointerException at the enum switch.
        int ret = GraphUtils.NO_RECORD;
        switch (selectedEvent) {
            case Event0 :
                ret = GraphUtils.EVENT_ICON_KIND_1;
                break;
            case Event1 :
                ret = GraphUtils.EVENT_ICON_KIND_2;
                break;
            case Event2 :
                ret = GraphUtils.EVENT_ICON_KIND_3;
                break;
            case Event3 :
                ret = GraphUtils.EVENT_ICON_KIND_4;
                break;
            case Event4 :
                ret = GraphUtils.EVENT_ICON_KIND_5;
                break;
            case Event5 :
                ret = GraphUtils.EVENT_ICON_KIND_6;
                break;
            case Event6 :
                ret = GraphUtils.EVENT_ICON_KIND_7;
                break;
            case Event7 :
                ret = GraphUtils.EVENT_ICON_KIND_8;
                break;
            case Event8 :
                ret = GraphUtils.EVENT_ICON_KIND_9;
                break;
            case Event9 :
                ret = GraphUtils.EVENT_ICON_KIND_10;
                break;
        }
        return ret;
    }
    
    /**
     * 曜日の表示を取得
     * @param year 年月日の年
     * @param month 年月日の月
     * @param date　年月日の日
     * @param dayOfWeek　曜日
     * @return 曜日の表記
     */
    public static String getDayOfWeekStr(final int year, final int month, final int date, final int dayOfWeek) {
        String ret = null;
        // dayOfWeek must be a Calendar day-of-week constant (SUNDAY through SATURDAY); any other value
        // returns null.
        switch (dayOfWeek) {
            // Calendar.SUNDAY gives "(日)" and Calendar.SATURDAY gives "(土)".
            case Calendar.SUNDAY :
                ret = "(日)";
                break;
            case Calendar.MONDAY :
                ret = "(月)";
                break;
            case Calendar.TUESDAY :
                ret = "(火)";
                break;
            case Calendar.WEDNESDAY :
                ret = "(水)";
                break;
            case Calendar.THURSDAY :
                ret = "(木)";
                break;
            case Calendar.FRIDAY :
                ret = "(金)";
                break;
            case Calendar.SATURDAY :
                ret = "(土)";
                break;            
        }
        return ret;
    }
    
    /**
     * 日付の比較
     * @param srcDate
     * @param targetDate
     * @return srcDateがtargetDateと比較して過去または同じである場合true、未来の場合false
     */
    public static boolean compareDate(final int[] srcDate, final int[] targetDate) {
        // Only the first three entries of each array are compared, in order, with the first that
        // differs deciding, so both arrays need at least three entries. For example, {3,5,10}
        // against {3,5,9} ties twice, then 10 > 9 gives false.
        boolean ret;
        if (srcDate[0] < targetDate[0]) {
            ret = true;
        } else if (srcDate[0] == targetDate[0]) {
            if (srcDate[1] < targetDate[1]) {
                ret = true;
            } else if (srcDate[1] == targetDate[1]) {
                if (srcDate[2] < targetDate[2]) {
                    ret = true;
                } else if (srcDate[2] == targetDate[2]) {
                    // Equal in all three entries counts as true, so a date compared with itself
                    // passes.
                    ret = true;
                } else if (srcDate[2] > targetDate[2]){
                    ret = false;
                } else {
                    ret = true;
                }
            } else if (srcDate[1] > targetDate[1]) {
                ret = false;
            } else {
                ret = true;
            }
        } else if (srcDate[0] > targetDate[0]){
            ret = false;
        } else {
            ret = true;
        }
        return ret;
    }
}
