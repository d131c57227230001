/*
 * Chooses which notice strings to show, as a list of string resource ids, from the user's weight
 * statistics. setDate must come first, because refresh reads the day from mDate. refresh then
 * loads the progress, blank and running day counts, the sex, the day-over-day change and the
 * target difference from WeightDB into fields, and the two setters mark whether a morning or
 * evening weight was just entered. getList builds fresh rules, keeps those whose check passes
 * against those fields, and orders them by priority, with random order inside each priority. The
 * inner InformationData class reads the outer fields directly, so refresh must run before getList.
 */
package jp.co.lanrevo.android.weightControl.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;

import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;

/**
 * お知らせ文言のクラス
 */
public class Information {

    /** コンテキスト */
    private final Context mContext;

    /** 夜の入力フラグ */
    private final boolean eveningInputFlg;

    /** 開始日数 */
    private int mDays;

    /** 目標体重差 */
    private int mWeight;

    /** 記録が無い日数 */
    private int mBlank;

    /** 連続で記録している日数 */
    private int mRunning;

    /** 前日比較 */
    private int mComp;

    /** 目標体重比較 */
    private int mTarget;

    /** 目標体重 */
    private int mTargetWeight;

    /** 性別 */
    private int mSex;

    /** 体重入力後判断 */
    private boolean mAfterInputDaily;

    /** 体重入力後判断(夜) */
    private boolean mAfterEveningInputDaily;

    /** 基準日 */
    private int mDate[];

    /**
     * コンストラクタ
     * 
     * @param context
     *            コンテキスト
     * @param eveningInputFlg
     *            夜の入力フラグ
     */
    public Information(Context context, boolean eveningInputFlg) {
        this.mContext = context;
        this.eveningInputFlg = eveningInputFlg;
    }

    /**
     * Setter メソッド
     * 
     * @param afterInputDaily
     *            boolean
     */
    public void setAfterInputDaily(boolean afterInputDaily) {
        mAfterInputDaily = afterInputDaily;
    }

    /**
     * Setter メソッド
     * 
     * @param afterInputDaily
     *            boolean
     */
    public void setAfterEveningInputDaily(boolean afterInputDaily) {
        mAfterEveningInputDaily = afterInputDaily;
    }

    /**
     * SetDate メソッド
     * 
     * @param date
     *            int[]
     */
    public void setDate(int date[]) {
        mDate = date;
    }

    /**
     * お知らせリストを返す
     * 
     * @return お知らせリスト (string id)
     */
    public List<Integer> getList() {
        // With a days count of 1 or less, every rule is skipped and only the start notice 27 and
        // the general notice 20 are returned, in that order.
        List<Integer> resIdList = new ArrayList<Integer>();
        long days = WeightDB.getDays(mContext);
        if (days > 1) {
            // お知らせマスタ情報を取得
            List<InformationData> AllList = this.getInformationDatas();
            // 優先順にソート
            Collections.sort(AllList, new PriorityComparator());

            List<InformationData> checkList = new ArrayList<InformationData>();

            for (InformationData informationData : AllList) {
                if(informationData.check()) {
                    checkList.add(informationData);
                }
            }
            // AllList is cleared and reused to collect the passing rules numbered 51 to 70, which
            // are exactly the INFO_TYPE_INPUT_RESULT rules.
            AllList.clear();

            // The shuffle, seeded with the current time, makes the order of the passing rules
            // random, so which day-over-day notice lands first in AllList is random as well.
            Collections.shuffle(checkList, new Random(System.currentTimeMillis()));

            List<InformationData> resultList = new ArrayList<InformationData>();
            for (InformationData informationData : checkList) {
                if (51 <= informationData.no && informationData.no <=70) {
                    AllList.add(informationData);
                } else {
                    resultList.add(informationData);
                }
            }

            // Only the first passing 51 to 70 rule is kept, so at most one day-over-day notice is
            // shown. For example, if 51, 52 and 53 all pass, one of them is added at random.
            if (AllList.size() > 0) {
                Collections.shuffle(resultList, new Random(System.currentTimeMillis()));
                resultList.add(AllList.get(0));
            }

            // Collections.sort is stable, so this orders by priority while notices that share a
            // priority keep their shuffled order. PRIORITY_0 (notice 27) comes first and
            // PRIORITY_8 (notice 20) comes last.
            Collections.sort(resultList, new PriorityComparator());

            for (InformationData informationData : resultList) {
                resIdList.add(informationData.resId);
            }

        } else {
            resIdList
                    .add(R.string.information_27);
            resIdList
            .add(R.string.information_20);
        }

        return resIdList;
    }

    /**
     * 毎回最新の情報に更新する
     * 
     */
    public void refresh() {
        // 初期データをDBから取得
        Context context = mContext;
        // mDate must already hold the year, month and day from setDate; if mDate is null, the
        // record reads below throw NullPointerException. The basic info supplies the sex here.
        ContentValues basicData = WeightDB.getBasicInfo(context);
        int days = (int) WeightDB.getDays(context);
        // These locals shadow the fields of the same name and are copied into them at the end of
        // refresh.
        int mBlank = WeightDB.getBlankDays(context);
        int mRunning = WeightDB.getRunningDays(context);
        int sex = WeightDB.getSex(basicData);

        // 当日のレコードデータを取得
        WeightRecordData currentData = WeightDB.getDaily(context,
                mDate[0], mDate[1], mDate[2]);

        // 目標体重差を取得
        int targetDelta = WeightDB.getDeltaWeight(context, currentData,
                eveningInputFlg);

        // 前日のレコードデータを取得
        WeightRecordData previousData = WeightDB.getPreviousDailyData(
                context, mDate[0], mDate[1], mDate[2]);

        // 現在の記録体重差を取得
        int[] weights = WeightDB.getWeightDeffData(context,
                eveningInputFlg, currentData, previousData);

        // 今日の体重を取得
        int currentWeight = weights[0];

        // 前日の体重を取得
        int previousWeight = weights[1];

        // 前日記録していない場合は0をセット。する場合は前回体重との差を設定

        int comp = 0;
        // comp stays 0 unless both weights are positive, so a missing weight on either day reads
        // as no change. For example, 652 today and 660 the day before gives -8.
        // recordResultDeffCheck treats 0 as no match.
        if (currentWeight > 0 && previousWeight > 0) {
            comp = currentWeight - previousWeight;
        }

        // メンバ変数に格納
        this.mDays = days;
        // mWeight and mTarget both hold the same target difference. weightTargetDeffCheck reads it
        // in tenths, and check compares it with mTargetWeight.
        this.mWeight = targetDelta;
        this.mBlank = mBlank;
        this.mRunning = mRunning;
        this.mSex = sex;
        this.mComp = comp;
        this.mTarget = targetDelta;
        // The basic info is read a second time to set mTargetWeight, which getInformationDatas
        // passes as the target for notices 21, 22 and 23.
        ContentValues basicInfo = WeightDB.getBasicInfo(mContext);
        mTargetWeight = WeightDB.getTargetWeight(basicInfo);
    }

    /**
     * お知らせ内容
     * 
     * @return InformationData
     */
    private List<InformationData> getInformationDatas() {
        // A new list of rules is built on every call, so each rule given a target of 0 copies
        // mTarget as it stands at this moment.
        List<InformationData> list = new ArrayList<InformationData>();

        // お知らせ内容の判別
        // 目標(0) - 記録開始(27)を1枚目の表示とする
        int target = mTargetWeight;

        // Notice 27 matches a progress of 0 or 1 days, with both ends inclusive.
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_PROGRESS_DATE,
                        27,
                        true,
                        true,
                        (float) 0.0,
                        (float) 1.0,
                        null,
                        0,
                        0,
                        R.string.information_27,
                        InformationData.PRIORITY_0));
        // Notice 22 comes as two rules: one for a target difference of 10.0 or more and one for
        // -10.0 or less, in the tenths that weightTargetDeffCheck uses. A difference of 105 gives
        // 10.5 and matches the first rule.
        list.add(new InformationData(
                InformationData.INFO_TYPE_WEIGHT_TARGET_DEFF, 22, true, true,
                (float) 10.0, (float) Integer.MAX_VALUE, null, target, 0,
                R.string.information_22, InformationData.PRIORITY_1));

        list.add(new InformationData(
                InformationData.INFO_TYPE_WEIGHT_TARGET_DEFF, 22, true, true,
                (float) Integer.MIN_VALUE, (float) -10.0, null, target, 0,
                R.string.information_22, InformationData.PRIORITY_1));

        // Notice 23 covers -9.5 to -0.5 and 0.5 to 9.5, both inclusive. For example, a difference
        // of -50 gives -5.0 and matches this rule.
        list.add(new InformationData(
                InformationData.INFO_TYPE_WEIGHT_TARGET_DEFF, 23, true, true,
                (float) -9.5, (float) -0.5, null, target, 0,
                R.string.information_23, InformationData.PRIORITY_1));

        list.add(new InformationData(
                InformationData.INFO_TYPE_WEIGHT_TARGET_DEFF, 23, true, true,
                (float) 0.5, (float) 9.5, null, target, 0,
                R.string.information_23, InformationData.PRIORITY_1));

        // Rules 51 to 62 carry target -2 and rules 63 to 70 carry target 2. recordResultDeffCheck
        // needs this sign to match the sign of mTarget, so the first group applies only when
        // mTarget is negative and the second only when it is positive. Rules 51 to 53 need a
        // change strictly between 100 and 200.
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                51, false, false, (float) 100.0, (float) 200.0, null, -2, 2,
                R.string.information_51, InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                52, false, false, (float) 100.0, (float) 200.0, null, -2, 2,
                R.string.information_52, InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                53, false, false, (float) 100.0, (float) 200.0, null, -2, 2,
                R.string.information_53, InformationData.PRIORITY_2));

        // Rules 54 to 56 match a change of 200 or more. Exactly 200 lands here and not in 51 to
        // 53, whose upper bound is exclusive.
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                54, true, false, (float) 200.0, (float) Integer.MAX_VALUE,
                null, -2, 2, R.string.information_54,
                InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                55, true, false, (float) 200.0, (float) Integer.MAX_VALUE,
                null, -2, 2, R.string.information_55,
                InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                56, true, false, (float) 200.0, (float) Integer.MAX_VALUE,
                null, -2, 2, R.string.information_56,
                InformationData.PRIORITY_2));

        // Rules 57 to 59 need a change strictly between -200 and -100, so exactly -100 and -200
        // fall outside them.
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                57, false, false, (float) -200.0, (float) -100.0, null, -2, 2,
                R.string.information_57, InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                58, false, false, (float) -200.0, (float) -100.0, null, -2, 2,
                R.string.information_58, InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                59, false, false, (float) -200.0, (float) -100.0, null, -2, 2,
                R.string.information_59, InformationData.PRIORITY_2));

        // These match a comp of -200 or less, including exactly -200, as do 69 and 70.
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                60, true, true, (float) Integer.MIN_VALUE, (float) -200.0,
                null, -2, 2, R.string.information_60,
                InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                61, true, true, (float) Integer.MIN_VALUE, (float) -200.0,
                null, -2, 2, R.string.information_61,
                InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                62, true, true, (float) Integer.MIN_VALUE, (float) -200.0,
                null, -2, 2, R.string.information_62,
                InformationData.PRIORITY_2));

        // Rules 63 and 64 mirror 51 to 53 for a positive mTarget, with the same range strictly
        // between 100 and 200.
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                63, false, false, (float) 100.0, (float) 200.0, null, 2, 2,
                R.string.information_63, InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                64, false, false, (float) 100.0, (float) 200.0, null, 2, 2,
                R.string.information_64, InformationData.PRIORITY_2));

        // Rules 65 and 66 match a change of 200 or more when mTarget is positive.
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                65, true, false, (float) 200.0, (float) Integer.MAX_VALUE,
                null, 2, 2, R.string.information_65,
                InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                66, true, false, (float) 200.0, (float) Integer.MAX_VALUE,
                null, 2, 2, R.string.information_66,
                InformationData.PRIORITY_2));

        // Rules 67 and 68 match a change strictly between -200 and -100 when mTarget is positive.
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                67, false, false, (float) -200.0, (float) -100.0, null, 2, 2,
                R.string.information_67, InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                68, false, false, (float) -200.0, (float) -100.0, null, 2, 2,
                R.string.information_68, InformationData.PRIORITY_2));

        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                69, true, true, (float) Integer.MIN_VALUE, (float) -200.0,
                null, 2, 2, R.string.information_69,
                InformationData.PRIORITY_2));
        list.add(new InformationData(InformationData.INFO_TYPE_INPUT_RESULT,
                70, true, true, (float) Integer.MIN_VALUE, (float) -200.0,
                null, 2, 2, R.string.information_70,
                InformationData.PRIORITY_2));

        // Running-day rules compare mRunning with inclusive bounds: notice 36 covers 10 to 15 days
        // and notice 37 covers 30 to 40 days.
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_RUNNING_DATE,
                        36,
                        true,
                        true,
                        (float) 10.0,
                        (float) 15.0,
                        null,
                        0,
                        0,
                        R.string.information_36,
                        InformationData.PRIORITY_3));
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_RUNNING_DATE,
                        37,
                        true,
                        true,
                        (float) 30.0,
                        (float) 40.0,
                        null,
                        0,
                        0,
                        R.string.information_37,
                        InformationData.PRIORITY_3));
        // Progress-day rules compare mDays with inclusive bounds: 28 covers 10 to 15, 29 covers 30
        // to 40, 30 covers 100 to 110 and 31 covers 200 to 220 days.
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_PROGRESS_DATE,
                        28,
                        true,
                        true,
                        (float) 10.0,
                        (float) 15.0,
                        null,
                        0,
                        0,
                        R.string.information_28,
                        InformationData.PRIORITY_4));
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_PROGRESS_DATE,
                        29,
                        true,
                        true,
                        (float) 30.0,
                        (float) 40.0,
                        null,
                        0,
                        0,
                        R.string.information_29,
                        InformationData.PRIORITY_4));
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_PROGRESS_DATE,
                        30,
                        true,
                        true,
                        (float) 100.0,
                        (float) 110.0,
                        null,
                        0,
                        0,
                        R.string.information_30,
                        InformationData.PRIORITY_4));
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_PROGRESS_DATE,
                        31,
                        true,
                        true,
                        (float) 200.0,
                        (float) 220.0,
                        null,
                        0,
                        0,
                        R.string.information_31,
                        InformationData.PRIORITY_4));
        // Equal bounds make notice 32 match on day 300 only.
        list
                .add(new InformationData(
                        InformationData.INFO_TYPE_PROGRESS_DATE,
                        32,
                        true,
                        true,
                        (float) 300.0,
                        (float) 300.0,
                        null,
                        0,
                        0,
                        R.string.information_32,
                        InformationData.PRIORITY_4));

        // Blank-day rules include the lower bound and exclude the upper one: 24 covers 7 to 13
        // blank days, 25 covers 21 to 27 and 26 covers 35 or more. These three also skip the
        // target gate at the start of check.
        list.add(new InformationData(InformationData.INFO_TYPE_BLANK_DATE,
                24, true, false, (float) 7.0, (float) 14.0, null, 0, 0,
                R.string.information_24, InformationData.PRIORITY_5));
        list.add(new InformationData(InformationData.INFO_TYPE_BLANK_DATE,
                25, true, false, (float) 21.0, (float) 28.0, null, 0, 0,
                R.string.information_25, InformationData.PRIORITY_5));
        list.add(new InformationData(InformationData.INFO_TYPE_BLANK_DATE,
                26, true, false, (float) 35.0, (float) Integer.MAX_VALUE, null,
                0, 0, R.string.information_26,
                InformationData.PRIORITY_5));

        // The event date is {unused, month, day}, compared with Calendar.MONTH, which counts from
        // 0. So {0, Calendar.DECEMBER, 24} matches December 24 of any year.
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 40,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.DECEMBER, 24 }, 0, 0,
                R.string.information_40, InformationData.PRIORITY_6));
        // Event rules pass a target of 0, so they hold mTarget, but only 42 and 43 compare their
        // target, against mSex.
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 41,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.JANUARY, 1 }, 0, 0,
                R.string.information_41, InformationData.PRIORITY_6));
        // For 42 and 43 the target FEMALE or MALE is compared with mSex instead of a weight.
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 42,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.FEBRUARY, 14 }, WeightDB.BasicInfo.FEMALE, 0,
                R.string.information_42, InformationData.PRIORITY_6));
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 43,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.FEBRUARY, 14 }, WeightDB.BasicInfo.MALE, 0,
                R.string.information_43, InformationData.PRIORITY_6));
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 44,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.APRIL, 1 }, 0, 0,
                R.string.information_44, InformationData.PRIORITY_6));
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 45,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.AUGUST, 1 }, 0, 0,
                R.string.information_45, InformationData.PRIORITY_6));
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 46,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.OCTOBER, 1 }, 0, 0,
                R.string.information_46, InformationData.PRIORITY_6));
        list.add(new InformationData(InformationData.INFO_TYPE_EVENT, 47,
                false, false, (float) 0, (float) 0,
                new int[] { 0, Calendar.DECEMBER, 1 }, 0, 0,
                R.string.information_47, InformationData.PRIORITY_6));

        // Notice 21 compares mWeight, the target difference, with the range from target to target,
        // so it matches only when that difference equals mTargetWeight exactly. It skips the
        // target gate in check, while every other rule except 24 to 26 needs the two values to
        // differ.
        list.add(new InformationData(
                InformationData.INFO_TYPE_INPUT_NONE, 21, true, true,
                (float) target, (float) target, null, 0, 0,
                R.string.information_21, InformationData.PRIORITY_7));

        // Notice 20 passes whenever the gate in check lets it through, that is whenever
        // mTargetWeight differs from mWeight. So 20 and 21 never appear together.
        list.add(new InformationData(InformationData.INFO_TYPE_OTHER, 20,
                false, false, (float) 0.0, (float) 0.0, null, 0, 0,
                R.string.information_20, InformationData.PRIORITY_8));

        return list;
    }

    /**
     * インフォメーションデータクラス
     * 
     */
    private class InformationData {

        /** INFOタイプ 目標体重との差 */
        public static final int INFO_TYPE_WEIGHT_TARGET_DEFF = 0;

        /** INFOタイプ 記録結果前日比 */
        public static final int INFO_TYPE_INPUT_RESULT = 1;

        /** INFOタイプ 連続で記録している日数 */
        public static final int INFO_TYPE_RUNNING_DATE = 2;

        /** INFOタイプ 記録開始からの日数 */
        public static final int INFO_TYPE_PROGRESS_DATE = 3;

        /** INFOタイプ 記録がない日数 */
        public static final int INFO_TYPE_BLANK_DATE = 4;

        /** INFOタイプ 年間イベント */
        public static final int INFO_TYPE_EVENT = 5;

        /** INFOタイプ 未記録日 */
        public static final int INFO_TYPE_INPUT_NONE = 6;

        /** INFOタイプ その他のレコード */
        public static final int INFO_TYPE_OTHER = 7;

        /** INFO 優先順序 記録開始 */
        public static final int PRIORITY_0 = 0;

        /** INFO 優先順序 目標体重差 */
        public static final int PRIORITY_1 = 1;

        /** INFO 優先順序 記録結果前日比 */
        public static final int PRIORITY_2 = 2;

        /** INFO 優先順序 連続で記録 */
        public static final int PRIORITY_3 = 3;

        /** INFO 優先順序 記録開始からの日数 */
        public static final int PRIORITY_4 = 4;

        /** INFO 優先順序 記録がない日数 */
        public static final int PRIORITY_5 = 5;

        /** INFO 優先順序 イベント */
        public static final int PRIORITY_6 = 6;

        /** INFO 優先順序 未記録日 */
        public static final int PRIORITY_7 = 7;

        /** INFO 優先順序 その他のレコード */
        public static final int PRIORITY_8 = 8;

        /** INFO下限比較等号不等号 */
        private final boolean lEq;

        /** INFO上限比較等号不等号 */
        private final boolean uEq;

        /** INFOリスト上限値 */
        private final float upperValue;

        /** INFOリスト下限値 */
        private final float lowValue;

        /** 表示日 */
        private final int[] date;

        /** 表示するための目標値 */
        private final int target;

        /** INFO番号 */
        private final int no;

        /** INFOリソース */
        int resId;

        /** INFO優先順序 */
        int priority;

        /** INFOタイプ */
        private final int infoType;

        /**
         * コンストラクタ
         * 
         * @param type
         *            INFOタイプ
         * @param no
         *            INFO番号
         * @param lEq
         *            INFO下限比較等号
         * @param uEq
         *            INFO上限比較等号
         * @param lowValue
         *            INFOリスト下限値
         * @param upperValue
         *            INFOリスト上限値
         */
        InformationData(int type, int no, boolean lEq, boolean uEq,
                        float lowValue, float upperValue, int[] date, int target, int after,
                        int resId, int priority) {
            this.lEq = lEq;
            this.uEq = uEq;
            this.upperValue = upperValue;
            this.lowValue = lowValue;
            this.date = date;
            // A target of 0 is replaced by the current mTarget, so rules built before refresh
            // would hold an older difference. Notices 22 and 23 get mTargetWeight, which also
            // becomes mTarget when it is 0.
            this.target = target == 0 ? mTarget : target;
            this.no = no;
            this.resId = resId;
            this.priority = priority;
            this.infoType = type;
        }

        /**
         * 条件判定
         * 
         * @return 真偽値
         */
        boolean check() {
            // flg is the target gate. For every notice except 21 and 24 to 26, it passes only when
            // mTargetWeight differs from mWeight. For example, a target weight of 550 with a
            // difference of -30 lets the rules through.
            boolean flg = false;
            // 21,24-26マッチング
            if (!(this.no == 21 || (24 <= this.no && this.no <= 26))) {
                // 21・24-26以外は目標が自動にならないときのみ通す
                flg = mTargetWeight != mWeight;

            } else {
                flg = true;
            }

            if (flg) {
                switch (infoType) {
                case INFO_TYPE_WEIGHT_TARGET_DEFF:
                    // The mTarget passed here equals mWeight. For 22 and 23, this.target is
                    // mTargetWeight, so the final test in weightTargetDeffCheck repeats the gate's
                    // inequality. When mTargetWeight is 0, this.target became mTarget and that
                    // test fails.
                    return this.weightTargetDeffCheck(mWeight,
                            mTarget);
                case INFO_TYPE_INPUT_RESULT:
                    // Day-over-day rules need a weight that was just entered, either in the
                    // morning or in the evening; with neither flag set they never match.
                    if (mAfterInputDaily) {
                        return this.recordResultDeffCheck();
                    }
                    return mAfterEveningInputDaily && this.recordResultDeffCheck();
                case INFO_TYPE_RUNNING_DATE:
                    return this.datePeriodCheck(mRunning);
                case INFO_TYPE_PROGRESS_DATE:
                    return this.datePeriodCheck(mDays);
                case INFO_TYPE_BLANK_DATE:
                    return this.datePeriodCheck(mBlank);
                case INFO_TYPE_EVENT:
                    // 42 and 43 need both the sex and the date to match, while the other event
                    // numbers need only the date.
                    if (this.no == 42 || this.no == 43) {
                        return mSex == this.target && this.eventDateCheck();
                    } else if (40 <= this.no && this.no <= 47) {
                        return this.eventDateCheck();
                    }
                    // 対象外のイベント番号は未記録日と同じ判定を行う
                case INFO_TYPE_INPUT_NONE:
                    return this.datePeriodCheck(mWeight);
                case INFO_TYPE_OTHER:
                    return true;
                }
            }

            // Rules blocked by the gate, and types not handled in the switch, return false.
            return false;
        }

        /**
         * 特定の日付（イベントや運動記録）のみ、当日表示する処理
         * 
         * @return 合致した場合true
         */
        boolean eventDateCheck() {

            // The date comes from the device clock at call time, not from mDate, so event notices
            // follow today even when refresh ran for another day. date[0] is never read.
            Calendar calendar = Calendar.getInstance();
            int month = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

            return this.date[1] == month && this.date[2] == dayOfMonth;
        }

        /**
         * 目標体重差情報のチェック
         * 
         * @param weight
         *            体重
         * @param target
         *            目標体重差
         * @return 真偽値
         */
        boolean weightTargetDeffCheck(int weight, int target) {
            // weight is scaled by 0.1 before the comparison, so a difference of -50 becomes -5.0.
            // lEq and uEq choose inclusive or exclusive bounds.
            float tmp = weight * 0.1f;
            boolean result = false;
            result = this.lEq ? this.lowValue <= tmp : this.lowValue < tmp;
            result &= this.uEq ? tmp <= this.upperValue : tmp < this.upperValue;
            result &= target != this.target;
            return result;
        }

        /**
         * 記録日数情報のチェック
         * 
         * @param days
         *            日数
         * @return 真偽値
         */
        boolean datePeriodCheck(int days) {
            boolean result = false;
            // days is widened to float for the comparison. With lEq true and uEq false, bounds of
            // 7 and 14 accept 7 through 13.
            result = this.lEq ? this.lowValue <= days : this.lowValue < days;
            result &= this.uEq ? days <= this.upperValue : days < this.upperValue;
            return result;
        }

        /**
         * 記録結果前日比情報のチェック
         * 
         * @return 真偽値
         */
        boolean recordResultDeffCheck() {
            boolean result = false;
            // A change of 0, which refresh also uses when either day's weight is missing, matches
            // nothing. Otherwise the change must fall in this rule's range, and mTarget and
            // this.target must share a sign. For example, mComp 150 with mTarget -30 passes 51 to
            // 53 but not 63 and 64.
            if (0 != mComp) {
                // 目標体重差が負の場合
                result = this.datePeriodCheck(mComp) && mTarget < 0
                        && this.target < 0;

                // 目標体重差が正の場合
                result |= this.datePeriodCheck(mComp) && mTarget > 0
                        && this.target > 0;
            }
            return result;
        }

    }

    /**
     * Informationの優先順位順位付けComparatorクラス
     * 
     *
     */
    private static class PriorityComparator implements Comparator<InformationData> {

        /**
         * 2つの引数の優先順序を比較するメソッド
         * 
         * @param object1
         *            比較されるお知らせ
         * @param object2
         *            比較するお知らせ
         * @return Object1が大きい場合はプラスの値を返す。その逆の場合は負の値を返す。 同じ場合は0を返す。
         */
        @Override
        public int compare(InformationData object1,
                InformationData object2) {
            // The subtraction cannot overflow because priorities run only from 0 to 8; smaller
            // values sort first.
            return object1.priority - object2.priority;
        }

    }

}
