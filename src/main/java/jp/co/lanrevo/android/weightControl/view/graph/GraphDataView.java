/*
 * Draws a line chart of daily weight or body-fat values over a window of days, with dashed grid
 * lines, Y-axis labels, a double target line, event icons, and date labels along the X axis.
 * Callers pick the window with refresh, before or next, which set the start and end dates.
 * setRecord then loads one value per day from WeightDB into static arrays and computes the five
 * Y-axis steps, and invalidate leads to draw, which reads those arrays. Vertical positions are
 * kept in unscaled units and multiplied by the display density when drawn. X positions run in dp
 * from RECORD_START_X_POS to 0.9 of the screen width. The calendarInstance field is reused as
 * scratch by every date helper, each of which replaces it before use.
 */
package jp.co.lanrevo.android.weightControl.view.graph;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout;
import jp.co.lanrevo.android.weightControl.record.EventIconsLayout.Event;
import jp.co.lanrevo.android.weightControl.util.GraphUtils;

/**
 * グラフ用のビュー
 */
public class GraphDataView extends View {

    /** 週モード */
    public static final int MODE_WEEK = 1;

    /** 月モード */
    public static final int MODE_MONTH = 2;

    /** 3ヶ月モード */
    public static final int MODE_THREE_MONTH = 3;

    /** 6ヶ月モード */
    public static final int MODE_SIX_MONTH = 4;

    /** 体重表示 */
    public static final int VIEW_TYPE_WEIGHT = 0;

    /** 脂肪率表示 */
    public static final int VIEW_TYPE_FAT = 1;

    /** 表示可能な最古日・年 */
    public static final int LIMIT_START_YEAR = 2009;

    /** 表示可能な最古日・月 */
    public static final int LIMIT_START_MONTH = 0;

    /** 表示可能な最古日・日 */
    public static final int LIMIT_START_DATE = 1;

    /** 記録ポイントの円の半径 */
    private static final float RECORD_ARC_SIZE = 5;

    /** 目標ラインの間隔 */
    private static final float TARGET_LINE_SPACE = 2;

    /** 破線のドット間隔 */
    private static final float BROKEN_LINE_DOT_W = 2;

    /**
     * 日付テキストのサイズ
     */
    private static final float DATE_TEXT_SIZE = 12;

    /**
     * Y軸テキストのサイズ
     */
    private static final float VALUE_TEXT_SIZE = 16;

    /**
     * 横幅をdipに変換した際の位置(横幅の0.9倍)
     */
    private static float END_POS_X_RATE = 0.9f;

    /**
     * 脂肪率のグラフの線色（白）
     */
    private static final int COLOR_YASE = Color.rgb(0xff, 0xff, 0xff);

    /**
     * 脂肪率のグラフの線色（水色）
     */
    private static final int COLOR_MINUS_NORMAL = Color.rgb(0xBF, 0xE9, 0xFF);

    /**
     * 脂肪率のグラフの線色（緑）
     */
    private static final int COLOR_PLUS_NORMAL = Color.rgb(0xB8, 0xFF, 0xDB);

    /**
     * 脂肪率のグラフの線色（薄橙）
     */
    private static final int COLOR_LIGHT_DEBU = Color.rgb(0xff, 0xea, 0xcb);

    /**
     * 脂肪率のグラフの線色（赤）
     */
    private static final int COLOR_DEBU = Color.rgb(0xFF, 0xD3, 0xCC);

    /**
     * 脂肪率の段階ごとの矩形色
     */
    private static final int[] FAT_PER_RECT_COLOR = {
            COLOR_YASE, COLOR_MINUS_NORMAL, COLOR_PLUS_NORMAL, COLOR_LIGHT_DEBU, COLOR_DEBU
    };

    /**
     * 分割数
     */
    private static final int WEIGHT_DIV = 5;

    /**
     * 記録曲線の左端位置
     */
    private static float RECORD_START_X_POS = 100.0f;

    /**
     * Y軸メモリ幅
     */
    private static float Y_MEMORY_W = 70.0f;

    /**
     * 背景垂直線幅
     */
    private static float VERTICAL_LINE_WIDTH = 2.0f;

    /**
     * イベント用アイコン用マージン
     */
    private static float EVENT_ICON_MARGIN = 6.0f;

    /**
     * イベント用アイコン用マージン
     * 下の一番アイコンの場合は、Graphと離しているため大きめにする
     */
    private static float EVENT_ICON_FIRST_MARGIN = 8.0f;

    /*
     * ルートビューの横幅
     */
    private static int rootW;

    /** 
     * 1日のミリ秒数
     */
    private static final long ONE_DATE_TIME = 1000 * 60 * 60 * 24;

    /** 記録曲線の表示・計算領域 */
    private static float recordAreaW;

    /** スケール */
    private static float scale;

    /** dip値。 */
    private static float dip;

    /** 画面の幅。 */
    private static float width;

    /** 記録用リスト(回数＊体重) */
    private static int[] recordList;

    /** 夜の記録用リスト(回数＊体重) */
    private static int[] recordListEvening;

    /** 記録用月リスト(回数＊体重) */
    private static int[] recordMonthList;

    /**
     * 描画用ペイント
     */
    private Paint p;

    /** Y Memory */
    private ArrayList<String> valueList = new ArrayList<String>();

    /** ペイント */
    private Paint horizonLinePaint;

    /** ペイント */
    private Paint xMemoryAreaPaint;

    /** ペイント */
    private Paint memoryTextPaint;

    /** ペイント */
    private Paint verticalLeftLinePaint;

    /** カレンダーインスタンス */
    private Calendar calendarInstance = null;

    /** 画面の上を原点とした場合の、四角いグラフの描画範囲開始のy座標 */
    private float rangeStartYPos;

    /** 画面の上を原点とした場合の、四角いグラフの描画範囲終了のy座標 */
    private float rangeEndYPos;

    /** 画面の上を原点とした場合の、縦線の描画範囲終了のy座標 */
    private float verticalLineEndPos;

    /** 画面の上を原点とした場合の、下部の数値表示のy座標 */
    private float horizontalTxtPos;

    /** 画面で別れる、線と線計算感覚ピクセル数 */
    private float rangeOneLineH;

    /** イベント名リスト */
    private static String[] eventList;

    /** 表示するべき回数のイベントアイコンリスト */
    private ArrayList<String> eventIconList;

    /** graphのintervalフラグ(週、月、3ヶ月、半年) */
    private int mode = MODE_WEEK;

    /** 各モードにおけるグラフ表示最新日 */
    private int endYear, endMonth, endDate;

    /** 各モードにおけるグラフ表示最古日 */
    private int startYear, startMonth, startDate;

    /** 記録データDB設定のソースデータ */
    private int graphSource = INDEX_WEIGHT;
    /**
     * Starts paired with graphSource INDEX_WEIGHT.
     */
    private int graphSourceEvening = INDEX_WEIGHT_EVENING;

    /** コンテキスト */
    private final Context con;

    /**
     * Set from the view's context in the constructor. Being static, it is shared by every instance
     * of this view and refers to the Activity of the most recently constructed one.
     */
    private static Activity parentActivity;

    /** 選択可能な最新日付・年 */
    private int todayYear, todayMonth, todayDate;

    /** グラフの最少体重 */
    private int weightMin;

    /** グラフの最大体重 */
    private int weightMax;

    /** 画面で別れる数値 */
    private int divWeight;

    /** 目標体重 */
    private int targetWeight;

    /** Bitmapイメージ */
    private Bitmap[] icons;

    /** Bitmapイメージ半分のサイズ */
    private Bitmap[] halfIcons;

    /** グラフの表示開始・終了値を格納する配列  */
    private int[] graphRange;

    /** 体重or脂肪率のViewType */
    private int viewType;

    /** テキストのサイズ(Y軸幅) */
    private float yMemoryFontSize;

    /** テキストのサイズ（日付部分） */
    private float dateFontSize;

    /** 記録状態を表示させるARCのRadius */
    private float recordPointRadius;

    /** 朝体重インデックス */
    public static final int INDEX_WEIGHT = 0;

    /** イベントインデックス */
    public static final int INDEX_EVENT = 1;

    /** 夜体重インデックス */
    public static final int INDEX_WEIGHT_EVENING = 3;

    /** 測定体重の体脂肪率 */
    public static final int INDEX_BODY_FAT_PERCENTAGE = 2;

    /** 夜測定体重の体脂肪率 */
    public static final int INDEX_BODY_FAT_PERCENTAGE_EVENING = 4;


    /**
     * コンストラクタ
     * 
     * @param context　コンテキスト
     * @param attrs 属性定義
     */
    public GraphDataView(Context context, AttributeSet attrs) {
        super(context, attrs);
        con = context;
        // The raw display size read here selects one of the fixed layouts below. Every other size
        // falls through to the density-based default branch.
        Display disp = ((WindowManager) con.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        // ペイントセット
        p = new Paint();
        // The shared paint p is reused by every drawing helper. Each helper sets its own color and
        // stroke width before drawing, so none may rely on settings left by another.
        p.setAntiAlias(true);

        verticalLeftLinePaint = new Paint();
        verticalLeftLinePaint.setStyle(Style.FILL);
        // Paint for the vertical strip that separates the Y-axis label column from the record
        // area, drawn by drawYMemory.
        verticalLeftLinePaint.setColor(getResources().getColor(R.color.graph_line_vertical));

        horizonLinePaint = new Paint();
        horizonLinePaint.setColor(getResources().getColor(R.color.graph_line_horizontal));
        horizonLinePaint.setStyle(Style.FILL);

        xMemoryAreaPaint = new Paint();
        // Paint for the shaded band below the X-axis line, under the date labels.
        xMemoryAreaPaint.setColor(getResources().getColor(R.color.graph_horizontal_back));
        xMemoryAreaPaint.setStyle(Style.FILL);

        // 画面サイズ取得
        parentActivity = (Activity) getContext();
        DisplayMetrics dm = new DisplayMetrics();
        // The cast just above requires the view to be inflated with an Activity context; any other
        // Context type throws ClassCastException there.
        parentActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // density leaves out the user's font-size setting, so the geometry keeps its size.
        scale = dm.density;
        // Before layout, getWidth() returns 0, so recordAreaW starts negative here and only
        // becomes usable after onLayout recomputes it.
        rootW = getWidth();
        recordAreaW = rootW - (Y_MEMORY_W * scale);
        // dip is the screen width in dp. X positions are computed in dp and then multiplied by
        // scale, so dip * END_POS_X_RATE * scale lands exactly at 0.9 of widthPixels.
        width = dm.widthPixels;
        dip = width / scale;

        // イベントアイコン読み込み
        icons = GraphUtils.getIcon(con);
        // Both full-size and half-size bitmaps are loaded once here and kept for the view's life;
        // getIcon chooses between them per day.
        halfIcons = GraphUtils.getHalfIcon(con);


        // 画面サイズ毎のグラフ描画範囲(Y軸起点表示範囲)・縦線描画幅・項目欄の距離の設定。
        if (disp.getHeight() == 600 && disp.getWidth() == 1024) {
            // For this exact display size, the Y bounds are scaled here and multiplied by scale
            // again when drawn. The axis line sits 10 units below the graph and the date text 15
            // units below the axis line.
            this.rangeStartYPos = 45 * scale;
            this.rangeEndYPos = 195 * scale;
            this.verticalLineEndPos = rangeEndYPos + 10f;
            this.horizontalTxtPos = verticalLineEndPos + 15f;
            this.yMemoryFontSize = VALUE_TEXT_SIZE * scale;
            this.recordPointRadius = RECORD_ARC_SIZE * scale;
            this.dateFontSize = DATE_TEXT_SIZE * scale;
        } else if (disp.getHeight() == 552 && disp.getWidth() == 1024) {
            // For this and the next exact display size, fixed unscaled values are used. Text sizes
            // stay at their base values and the point radius is one unit larger than the base.
            this.rangeStartYPos = 100f;
            this.rangeEndYPos = 430f;
            this.verticalLineEndPos = rangeEndYPos + 15f;
            this.horizontalTxtPos = rangeEndYPos + 35f;
            this.yMemoryFontSize = VALUE_TEXT_SIZE;
            this.recordPointRadius = RECORD_ARC_SIZE + 1;
            this.dateFontSize = DATE_TEXT_SIZE;
        } else if (disp.getHeight() == 752 && disp.getWidth() == 1280) {
            this.rangeStartYPos = 100f;
            this.rangeEndYPos = 620f;
            this.verticalLineEndPos = rangeEndYPos + 20f;
            this.horizontalTxtPos = rangeEndYPos + 35f;
            this.yMemoryFontSize = VALUE_TEXT_SIZE;
            this.recordPointRadius = RECORD_ARC_SIZE + 1;
            this.dateFontSize = DATE_TEXT_SIZE;
        }
        else {
            // Default layout for all other displays: the graph starts 40 units down, scaled by
            // density.
            this.rangeStartYPos = 40 * scale;

            // dpiを使わない場合画面サイズで変更する必要がある
            if (scale <= 1.5) {
                // At scale 1.5 or below, the graph ends at 145 dp. Above that, both bounds switch
                // to the fixed values 80 and 260, which are still multiplied by scale when drawn;
                // for example, scale 2 puts the graph between 160 and 520 px.
                this.rangeEndYPos = 145 * scale;
            } else {
                this.rangeStartYPos = 80f;
                this.rangeEndYPos = 260f;
            }
            this.yMemoryFontSize = VALUE_TEXT_SIZE * scale;
            this.recordPointRadius = RECORD_ARC_SIZE * scale;
            this.dateFontSize = DATE_TEXT_SIZE * scale;
            // The axis line sits 8 units below the graph and the date labels 13 units below the
            // axis line.
            this.verticalLineEndPos = rangeEndYPos + 8f;
            this.horizontalTxtPos = verticalLineEndPos + 13f;
        }

        // The vertical span is split into four gaps, so the five grid lines fall on
        // rangeStartYPos, three inner steps and rangeEndYPos. For example, 40 and 145 give 26.25
        // units per gap.
        this.rangeOneLineH = (rangeEndYPos - rangeStartYPos) / (float) 4;

        this.memoryTextPaint = new Paint();
        memoryTextPaint.setAntiAlias(true);
        // Text paint for the unit label and the Y-axis values; its size is set in drawYMemory
        // before each use.
        memoryTextPaint.setColor(Color.BLACK);

        // Prints the derived layout values to standard output each time a view is constructed.
        System.out.println("rangeStartPos->" + rangeStartYPos);
        System.out.println("rangeEndPos->" + rangeEndYPos);
        System.out.println("verticalLineEndPos->" + verticalLineEndPos);
        System.out.println("horizontalTxtPos->" + horizontalTxtPos);
        System.out.println("rangeOneLineH->" + rangeOneLineH);
        System.out.println("scale->" + scale);
        System.out.println("height->" + dm.heightPixels);
        System.out.println("width->" + width);
        System.out.println("dip->" + dip);
    }

    /**
     * レイアウト完了時に呼ばれる
     * 
     * @param changed 変更がある場合には、true
     * @param l　LEFT値
     * @param t TOP値
     * @param r RIGHT値
     * @param b BOTTOM値
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes the width now that layout has assigned the real size. recordAreaW is the
        // width to the right of the Y-axis label column, and every band, dashed line and target
        // line spans it.
        rootW = getWidth();
        recordAreaW = rootW - (Y_MEMORY_W * scale);
    }

    /**
     * 描画
     */
    @Override
    public void draw(Canvas canvas) {

        // tempY steps through the five grid-line positions in unscaled units, starting at the top.
        float tempY = rangeStartYPos;

        // 週以外の場合は、月用レコードを生成
        if (WeightDB.getRecordSetting(con) && mode != MODE_WEEK) {
            // In the longer modes with morning/evening recording on, the merged list replaces the
            // static recordList. The merged list holds the evening value where present, otherwise
            // the morning value. It stays in place until setRecord rebuilds the arrays.
            recordList = recordMonthList;
        }

        // One row per recorded, nonzero day. The record line therefore skips empty days and joins
        // the neighbouring records directly.
        int[] size = {
                countData(), 2
        };
        float[][] drawPos = new float[size[0]][size[1]];

        // Same sizing for the evening series, counting only nonzero evening values.
        int[] sizeEvening = {
                countDataForEvening(), 2
        };
        float[][] drawPosEvening = new float[sizeEvening[0]][sizeEvening[1]];


        // In body-fat mode, colored horizontal bands mark the fat-percentage categories for the
        // user's sex and age before anything else is drawn.
        if (graphSource == INDEX_BODY_FAT_PERCENTAGE) {
            ContentValues info = WeightDB.getBasicInfo(getContext());

            // 性別を取得
            int sex = WeightDB.getSex(info);
            // 現在の年齢を取得
            int age = WeightDB.getAge(getContext());

            // 上記より、表記すべきインデックスを取得
            int index = GraphUtils.getAgeIndex(age);

            // percent holds the category thresholds, which the loop treats as ascending. Band i is
            // filled with FAT_PER_RECT_COLOR[i], so the table may have at most five entries.
            int[] percent = GraphUtils.getPercentValue(sex, index);
            int[] range = getGraphRange();
            // Axis values are divided by 10 to compare with the thresholds. range[0] is the top
            // step and the last element is the bottom step.
            int rangeMax = range[0] / 10;
            int rangeMin = range[range.length - 1] / 10;
            int denominator = rangeMax - rangeMin;
            // preYPer is the bottom edge of the next band, as a fraction of the graph height from
            // its top; 1 means rangeEndYPos.
            float preYPer = 1f;
            float x = Y_MEMORY_W * scale;

            for (int i = 0; i < percent.length; i++) {

                // A threshold inside the range fills from its own height down to the previous
                // threshold, or down to the graph bottom. For example, rangeMin 0, rangeMax 40 and
                // threshold 10 give per 0.25. With rangeStartYPos 40 and span 105, the band then
                // runs from 118.75 to 145 before scaling.
                if (rangeMin <= percent[i] && rangeMax > percent[i]) {
                    float per = ((float) (percent[i] - rangeMin) * 1f / denominator);
                    p.setColor(FAT_PER_RECT_COLOR[i]);
                    float startY = rangeStartYPos
                            + ((rangeOneLineH * (float) 4) * (1 - per));
                    float top = startY * scale;
                    float right = x + recordAreaW;
                    float bottom = (rangeStartYPos
                            + ((rangeOneLineH * (float) 4) * preYPer))
                            * scale;
                    canvas.drawRect(x, top, right, bottom, p);
                    // The next band ends where this one begins.
                    preYPer = 1 - per;

                    // グラフレンジ外の場合ここで処理を打ち切る
                } else if (percent[i] >= rangeMax) {
                    // The first threshold at or above the top fills from the canvas top down to
                    // the previous boundary, and later thresholds are not visited. Thresholds
                    // below rangeMin draw nothing and leave preYPer at 1.
                    p.setColor(FAT_PER_RECT_COLOR[i]);
                    float right = x + recordAreaW;
                    float bottom = (rangeStartYPos
                            + ((rangeOneLineH * (float) 4) * preYPer))
                            * scale;
                    canvas.drawRect(x, 0, right, bottom, p);
                    break;
                }
            }
        }

        // Draws five dashed grid lines, one per axis step, from top to bottom.
        for (int i = 0; i < WEIGHT_DIV; i++) {
            // 線の表示
            drawBrokenLine(canvas, tempY * scale);
            tempY += rangeOneLineH;
        }

        // After calcWeightRange or calcFatRange, weightMax equals rangeOfGraph[0], so div covers
        // all four steps. It is at least 40 once a range has been computed, because the smallest
        // step is 10.
        int div = weightMax - weightMin;
        // Value-to-position factor before scaling. For example, span 105 and div 800 give 0.13125,
        // so a value 200 above weightMin sits 26.25 units above rangeEndYPos.
        float reductionScale = (rangeEndYPos - rangeStartYPos) / div;
        int n = 0, m = 0, count1 = 0, count2 = 0;
        // Per-day anchor for event icons. Days without a morning record stay at 0, and the evening
        // pass below checks for that 0.
        float[] iconDrawXPositionArray = new float[recordList.length];
        float[] iconDrawYPositionArray = new float[recordList.length];
        for (int i = 0; i < recordList.length; i++) {
            int result = recordList[i] - weightMin;
            float yPos = (rangeEndYPos - (result * reductionScale));
            // X spacing in dp between days, spreading recordList.length entries from
            // RECORD_START_X_POS to 90% of the screen width. For example, dip 360 and 7 entries
            // give (324 - 100) / 6, about 37.3.
            float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                    / (recordList.length - 1);
            float x = (RECORD_START_X_POS + (dayStep * i));

            // Only nonzero values become points; 0 marks a day with no record.
            if (countData() != 0 && recordList[i] != 0) {
                drawPos[n][0] = x * scale;
                drawPos[n][1] = yPos * scale;
                iconDrawXPositionArray[i] = drawPos[n][0];
                iconDrawYPositionArray[i] = drawPos[n][1];
                n++;
            } else {
                iconDrawXPositionArray[i] = 0f;
                iconDrawYPositionArray[i] = 0f;
            }
        }

        // Evening values are plotted only in week mode with the morning/evening setting on.
        if (WeightDB.getRecordSetting(con) && mode == MODE_WEEK) {
            for (int i = 0; i < recordListEvening.length; i++) {
                int result = recordListEvening[i] - weightMin;
                float yPos = (rangeEndYPos - (result * reductionScale));
                float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                        / (recordListEvening.length - 1);
                float x = (RECORD_START_X_POS + (dayStep * i));
                // 呼び出し前にこの日の記録があるかないかの判断が必要
                if (countDataForEvening() != 0 && recordListEvening[i] != 0) {
                    drawPosEvening[m][0] = x * scale;
                    drawPosEvening[m][1] = yPos * scale;
                    // A day without a morning point takes the evening point's X for its icons.
                    if (iconDrawXPositionArray[i] == 0f) {
                        iconDrawXPositionArray[i] = drawPosEvening[m][0];
                    }
                    if (iconDrawYPositionArray[i] == 0f) {
                        iconDrawYPositionArray[i] = drawPosEvening[m][1];
                    } else {
                        // With both points present, the icon anchor takes the smaller Y, which is
                        // the higher point on screen, so the icons sit above both points.
                        if (drawPosEvening[m][1] <= iconDrawYPositionArray[i]) {
                            iconDrawYPositionArray[i] = drawPosEvening[m][1];
                        }
                    }
                    m++;
                }
            }
        }

        // Second pass: draws the morning points and fills drawPos again, in order, with the same
        // coordinates for the line below.
        for (int i = 0; i < recordList.length; i++) {
            int result = recordList[i] - weightMin;
            float yPos = (rangeEndYPos - (result * reductionScale));
            float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                    / (recordList.length - 1);
            float x = (RECORD_START_X_POS + (dayStep * i));

            // 呼び出し前にこの日の記録があるかないかの判断が必要
            if (countData() != 0 && recordList[i] != 0) {
                drawRecordPoint(canvas, x * scale, yPos * scale, true);
                drawPos[count1][0] = x * scale;
                drawPos[count1][1] = yPos * scale;
                count1++;
            }
        }

        // A line needs at least two recorded points.
        if (countData() > 1) {
            // Each consecutive pair of points becomes one segment of four floats (x0, y0, x1, y1),
            // the layout Canvas.drawLines reads. For example, three points give two segments in
            // the first eight floats.
            float[] pos = new float[countData() * 2 * 2];

            for (int i = 0; i < drawPos.length - 1; i++) {
                pos[i * 4 + 0] = drawPos[i][0];
                pos[i * 4 + 1] = drawPos[i][1];
                pos[i * 4 + 2] = drawPos[i + 1][0];
                pos[i * 4 + 3] = drawPos[i + 1][1];
            }

            // 記録線の表示
            drawRecordLine(canvas, pos, true);
        }

        // Evening points and their line are drawn after the morning series, so they appear on top
        // where the two overlap.
        if (WeightDB.getRecordSetting(con) && mode == MODE_WEEK) {
            for (int i = 0; i < recordListEvening.length; i++) {
                int result = recordListEvening[i] - weightMin;
                float yPos = (rangeEndYPos - (result * reductionScale));
                float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                        / (recordListEvening.length - 1);
                float x = (RECORD_START_X_POS + (dayStep * i));

                if (countDataForEvening() != 0 && recordListEvening[i] != 0) {
                    drawRecordPoint(canvas, x * scale, yPos * scale, false);
                    drawPosEvening[count2][0] = x * scale;
                    drawPosEvening[count2][1] = yPos * scale;
                    count2++;
                }
            }
            // 夜の記録が2件以上ある場合のみ線を引く
            if (countDataForEvening() > 1) {
                float[] posEvening = new float[countDataForEvening() * 2 * 2];

                for (int i = 0; i < drawPosEvening.length - 1; i++) {
                    posEvening[i * 4 + 0] = drawPosEvening[i][0];
                    posEvening[i * 4 + 1] = drawPosEvening[i][1];
                    posEvening[i * 4 + 2] = drawPosEvening[i + 1][0];
                    posEvening[i * 4 + 3] = drawPosEvening[i + 1][1];
                }
                // 記録線の表示
                drawRecordLine(canvas, posEvening, false);
            }
        }

        // 体重記録の場合は目標インジケータを表記
        if (graphSource == INDEX_WEIGHT) {
            // targetWeight holds the goal weight only when the weight source is active. In
            // body-fat mode, the same field holds the initial body fat and no target line is
            // drawn.
            int result = targetWeight - weightMin;
            float yPos = (rangeEndYPos - (result * reductionScale));
            // 目標体重ライン表記
            drawTargetLine(canvas, yPos * scale);
        }

        // Icons are drawn after the series so they cover the lines and points. The axis band and
        // date labels are drawn after the icons.
        drawEventIcon(canvas, iconDrawXPositionArray, iconDrawYPositionArray);

        // 横軸の帯影線と日付表記
        drawHorizontalUnit(canvas, new int[] {
                startYear, startMonth, startDate
        }, new int[] {
                endYear, endMonth, endDate
        });

        // The Y-axis labels and the vertical axis strip come last, over everything else on the
        // left edge.
        drawYMemory(canvas);
    }

    /**
     * イベントアイコンの表示
     */
    private void drawEventIcon(Canvas canvas, float[] iconDrawXPositionArray,
            float[] iconDrawYPositionArray) {
        // Icons appear only in week mode; in other modes the anchor arrays built in draw are
        // ignored.
        if (mode == MODE_WEEK) {

            String[] eventNames;
            boolean halfFlg;
            float y = 0;
            // Uses the same spacing as draw, so the fallback X for a day without a point matches
            // that day's column.
            float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                    / (recordList.length - 1);

            float margin = EVENT_ICON_MARGIN * scale;
            float firstMargin = EVENT_ICON_FIRST_MARGIN * scale;

            // Each day's eventList entry is either Event.None or one or more event names joined by
            // "/".
            for (int i = 0; i < recordList.length; i++) {
                if (WeightDB.getRecordSetting(con)) {
                    // A day with neither a morning nor an evening value has no point, so its icons
                    // stack up from just above the X-axis line instead.
                    if ((recordList[i] == 0) && (recordListEvening[i] == 0)) {
                        if (!EventIconsLayout.Event.None.toString().equals(eventList[i])) {
                            eventNames = eventList[i].split("/");
                            // Two or more events on one day use the half-size bitmaps, which keeps
                            // the stack smaller.
                            halfFlg = eventNames.length < 2 ? false : true;
                            float x = 0;
                            for (int j = 0; j < eventNames.length; j++) {
                                int event = getSelectedEvent(eventNames[j]);
                                // Centers each icon horizontally on the day's column.
                                x = (((RECORD_START_X_POS) + (dayStep * i)) * scale)
                                        - getIcon(event, halfFlg).getScaledWidth(canvas) / 2;
                                if (j > 0) {
                                    // Each further icon is placed above the previous one by its
                                    // own height plus margin, so the stack grows upward.
                                    y = y - getIcon(event, halfFlg).getScaledHeight(canvas) - margin;
                                } else {
                                    // The lowest icon sits firstMargin above the axis line.
                                    y = (verticalLineEndPos * scale)
                                            - getIcon(event, halfFlg).getScaledHeight(canvas)
                                            - firstMargin;
                                }
                                canvas.drawBitmap(getIcon(event, halfFlg), x, y, null);
                            }
                        }
                    }
                    else {
                        // A day with a point stacks its icons upward from the anchor chosen in
                        // draw.
                        if (!EventIconsLayout.Event.None.toString().equals(eventList[i])) {
                            eventNames = eventList[i].split("/");
                            halfFlg = eventNames.length < 2 ? false : true;
                            float x = 0;
                            float bodyX = iconDrawXPositionArray[i];
                            float bodyY = iconDrawYPositionArray[i];
                            for (int j = 0; j < eventNames.length; j++) {
                                int event = getSelectedEvent(eventNames[j]);
                                x = bodyX
                                        - getIcon(event, halfFlg).getScaledWidth(canvas) / 2;
                                if (j > 0) {
                                    y = y - getIcon(event, halfFlg).getScaledHeight(canvas) - margin;
                                } else {
                                    y = bodyY
                                            - getIcon(event, halfFlg).getScaledHeight(canvas)
                                            - firstMargin;
                                }
                                canvas.drawBitmap(getIcon(event, halfFlg), x, y, null);
                            }
                        }
                    }
                } else {
                    // Without the morning/evening setting, only the morning value decides whether
                    // the day has a point to stack on.
                    if (recordList[i] != 0) {
                        if (!EventIconsLayout.Event.None.toString().equals(eventList[i])) {
                            eventNames = eventList[i].split("/");
                            halfFlg = eventNames.length < 2 ? false : true;
                            float x = 0;
                            float bodyX = iconDrawXPositionArray[i];
                            float bodyY = iconDrawYPositionArray[i];
                            for (int j = 0; j < eventNames.length; j++) {
                                int event = getSelectedEvent(eventNames[j]);
                                x = bodyX
                                        - getIcon(event, halfFlg).getScaledWidth(canvas) / 2;
                                if (j > 0) {
                                    y = y - getIcon(event, halfFlg).getScaledHeight(canvas) - margin;
                                } else {
                                    y = bodyY
                                            - getIcon(event, halfFlg).getScaledHeight(canvas)
                                            - firstMargin;
                                }
                                canvas.drawBitmap(getIcon(event, halfFlg), x, y, null);
                            }
                        }
                    } else {
                        // A day with no morning value stacks its icons from the axis line, as in
                        // the branch for days with neither reading.
                        if (!EventIconsLayout.Event.None.toString().equals(eventList[i])) {
                            eventNames = eventList[i].split("/");
                            halfFlg = eventNames.length < 2 ? false : true;
                            float x = 0;
                            for (int j = 0; j < eventNames.length; j++) {
                                int event = getSelectedEvent(eventNames[j]);
                                x = (((RECORD_START_X_POS) + (dayStep * i)) * scale)
                                        - getIcon(event, halfFlg).getScaledWidth(canvas) / 2;
                                if (j > 0) {
                                    y = y - getIcon(event, halfFlg).getScaledHeight(canvas) - margin;
                                } else {
                                    y = (verticalLineEndPos * scale)
                                            - getIcon(event, halfFlg).getScaledHeight(canvas)
                                            - firstMargin;
                                }
                                canvas.drawBitmap(getIcon(event, halfFlg), x, y, null);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Y軸メモリ描画
     * @param canvas　キャンバス
     */
    private void drawYMemory(Canvas canvas) {
        // Locks valueList against updateYMemoryValue, which clears and refills it, so the labels
        // are read in one consistent state.
        synchronized (valueList) {
            String unit = null;

            // Any viewType other than VIEW_TYPE_WEIGHT shows the percent unit.
            if (viewType == VIEW_TYPE_WEIGHT) {
                unit = "(kg)";
            } else {
                unit = "(%)";
            }

            memoryTextPaint.setTextSize(yMemoryFontSize);
            float yPos = 20f * scale;
            // Right-aligns the unit label so it ends 5 px left of the axis boundary at Y_MEMORY_W
            // * scale.
            float xPos = (Y_MEMORY_W * scale) - (5f + memoryTextPaint.measureText(unit));
            canvas.drawText(unit, xPos, yPos, memoryTextPaint);

            float tempY = rangeStartYPos;

            // Labels go on the grid lines in list order, first at the top. A quarter of the font
            // size is added to lower the baseline toward the line.
            for (int i = 0; i < valueList.size(); i++) {
                yPos = (tempY * scale) + (yMemoryFontSize / 4);
                xPos = (Y_MEMORY_W * scale)
                        - (5f + memoryTextPaint.measureText(valueList.get(i)));
                canvas.drawText(valueList.get(i), xPos, yPos, memoryTextPaint);
                tempY += rangeOneLineH;
            }
        }

        // The strip is VERTICAL_LINE_WIDTH * scale wide, centered on the axis boundary, and spans
        // the full view height.
        float lineWidth = VERTICAL_LINE_WIDTH * scale;
        float lineHeight = getHeight();
        float lineStartX = (Y_MEMORY_W * scale) - (lineWidth / 2);

        canvas.drawRect(lineStartX, 0, lineStartX + lineWidth, lineHeight, verticalLeftLinePaint);
    }

    /**
     * 目標のラインを表示
     * 
     * @param canvas　描画キャンバス
     * @param y　y軸値
     */
    private void drawTargetLine(Canvas canvas, float y) {
        p.setColor(getResources().getColor(R.color.graph_line_target));
        p.setStrokeWidth(1.0f);

        // Draws two horizontal lines across the record area, TARGET_LINE_SPACE * scale above and
        // below y. For example, scale 2 puts them 8 px apart.
        float x = Y_MEMORY_W * scale;
        float line1start = x;
        float line1stop = x + recordAreaW;
        float y1 = y - (TARGET_LINE_SPACE * scale);
        float line2start = x;
        float line2stop = x + recordAreaW;
        float y2 = y + (TARGET_LINE_SPACE * scale);

        canvas.drawLine(line1start, y1, line1stop, y1, p);
        canvas.drawLine(line2start, y2, line2stop, y2, p);
    }

    /**
     * 横軸の帯影線と日付表記
     * 
     * @param canvas　描画キャンバス
     * @param startDateArray　開始日
     * @param endDateArray　終了日
     */
    private void drawHorizontalUnit(Canvas canvas, int[] startDateArray, int[] endDateArray) {

        float startX = Y_MEMORY_W * scale;
        // This sum equals getHeight(), so the shaded band runs from the axis line to the bottom of
        // the view.
        float rectBottom = verticalLineEndPos * scale
                + (getHeight() - verticalLineEndPos * scale);
        canvas.drawRect(startX, verticalLineEndPos * scale, startX + recordAreaW, rectBottom,
                xMemoryAreaPaint);

        // Week, month and three-month modes count forward from the start date; six-month mode
        // counts backward from the end date.
        if (mode == MODE_WEEK) {
            drawHorizontalUnitWeek(canvas, startDateArray);
        } else if (mode == MODE_MONTH) {
            drawHorizontalUnitMonth(canvas, startDateArray);
        } else if (mode == MODE_THREE_MONTH) {
            drawHorizontalUnitThreeMonth(canvas, startDateArray);
        } else if (mode == MODE_SIX_MONTH) {
            drawHorizontalUnitSixMonth(canvas, endDateArray);
        }

        // The separator strip is drawn after the labels and month lines, so it covers the top edge
        // of the band.
        float lineHeight = TARGET_LINE_SPACE * scale;

        // 横軸の区切り線描画
        canvas.drawRect(startX, verticalLineEndPos * scale, startX + recordAreaW,
                verticalLineEndPos * scale + lineHeight, horizonLinePaint);
    }

    /**
     * 横軸の帯影線と日付表記の週モード用処理
     * 
     * @param canvas　描画キャンバス
     * @param startDateArray　開始日
     */
    private void drawHorizontalUnitWeek(Canvas canvas, int[] startDateArray) {
        // Colors for weekdays, Saturdays and Sundays are read from resources on every draw.
        int defaultColor = getResources().getColor(R.color.graph_txt_horizontal_unit);
        int satColor = getResources().getColor(R.color.graph_txt_horizontal_unit_blue);
        int sunColor = getResources().getColor(R.color.graph_txt_horizontal_unit_red);

        // 日時
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, startDateArray[0]);
        calendarInstance.set(Calendar.MONTH, startDateArray[1]);
        calendarInstance.set(Calendar.DATE, startDateArray[2]);
        // Setting the time from its own millis makes Calendar recompute all fields after set, so
        // the get calls below see a normalized date. The same step follows every set and add in
        // this file.
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        // One label per day column. x is shifted 10 dp left of the point column.
        for (int i = 0; i < GraphUtils.DATE_NUM_MODE_WEEK; i++) {

            float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                    / (recordList.length - 1);
            float x = ((RECORD_START_X_POS - 10) + (dayStep * i));

            boolean isFirstDate = false;
            if (calendarInstance.get(Calendar.DATE) == 1) {
                isFirstDate = true;
            }

            String scaleLabel;
            // The first column and any first day of a month show "month/day", with Calendar's
            // zero-based month plus one; other days show only the day. For example, a week
            // starting 30 April reads "4/30", "5/1", "2" and so on.
            if (i == 0) {
                scaleLabel = (calendarInstance.get(Calendar.MONTH) + 1) + "" + "/"
                        + calendarInstance.get(Calendar.DATE) + "";
            } else if (isFirstDate) {
                scaleLabel = (calendarInstance.get(Calendar.MONTH) + 1) + "" + "/"
                        + calendarInstance.get(Calendar.DATE) + "";
            } else {
                scaleLabel = "" + calendarInstance.get(Calendar.DATE) + "";
            }

            int year = calendarInstance.get(Calendar.YEAR);
            int month = calendarInstance.get(Calendar.MONTH);
            int date = calendarInstance.get(Calendar.DATE);
            // getDayOfWeek replaces calendarInstance with a new Calendar set to this same date, so
            // the add below still advances from this day.
            int dayOfWeek = getDayOfWeek(year, month, date);
            // The day-of-week text is drawn as a second row, dateFontSize below the date.
            String week = GraphUtils.getDayOfWeekStr(year, month, date, dayOfWeek);

            // Sundays and Saturdays get their own colors; every other day uses the default color.
            if (dayOfWeek == Calendar.SUNDAY) {
                p.setColor(sunColor);
            } else if (dayOfWeek == Calendar.SATURDAY) {
                p.setColor(satColor);
            } else {
                p.setColor(defaultColor);
            }

            p.setStrokeWidth(1.0f);
            p.setTextSize(dateFontSize);
            canvas.drawText(scaleLabel, x * scale, horizontalTxtPos * scale, p);
            canvas.drawText(week, x * scale, horizontalTxtPos * scale + dateFontSize, p);
            calendarInstance.add(Calendar.DATE, 1);
            calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        }
    }

    /**
     * 横軸の帯影線と日付表記の月モード用処理
     * 
     * @param canvas　描画キャンバス
     * @param startDateArray　開始日
     */
    private void drawHorizontalUnitMonth(Canvas canvas, int[] startDateArray) {
        int defaultColor = getResources().getColor(R.color.graph_txt_horizontal_unit);
        int satColor = getResources().getColor(R.color.graph_txt_horizontal_unit_blue);
        int sunColor = getResources().getColor(R.color.graph_txt_horizontal_unit_red);

        // 日時
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, startDateArray[0]);
        calendarInstance.set(Calendar.MONTH, startDateArray[1]);
        calendarInstance.set(Calendar.DATE, startDateArray[2]);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        // Counts labels drawn so far, so that only the first label in the window carries a month
        // prefix, apart from any 1st.
        int firstFlg = 0;
        for (int i = 0; i < GraphUtils.DATE_NUM_MODE_MONTH; i++) {

            float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                    / (recordList.length - 1);
            // x is shifted 5 dp left of the day's column.
            float x = ((RECORD_START_X_POS - 5) + (dayStep * i));

            boolean isFirstDate = false;
            boolean isDateEleven = false;
            boolean isDateTwentyOne = false;

            // Ticks appear only on the 1st, 11th and 21st of each month.
            if (calendarInstance.get(Calendar.DATE) == 1) {
                isFirstDate = true;
            }

            if (calendarInstance.get(Calendar.DATE) == 11) {
                isDateEleven = true;
            }

            if (calendarInstance.get(Calendar.DATE) == 21) {
                isDateTwentyOne = true;
            }

            String scaleLabel = null;

            // For example, a window starting 5 March labels the 11th as "3/11", the 21st as "21",
            // and 1 April as "4/1".
            if (isFirstDate) {
                scaleLabel = (calendarInstance.get(Calendar.MONTH) + 1) + "" + "/"
                        + calendarInstance.get(Calendar.DATE) + "";
                ++firstFlg;
            } else if (isDateEleven || isDateTwentyOne) {
                if (firstFlg == 0) {
                    scaleLabel = (calendarInstance.get(Calendar.MONTH) + 1) + "" + "/"
                            + calendarInstance.get(Calendar.DATE) + "";
                    ++firstFlg;
                } else {
                    scaleLabel = "" + calendarInstance.get(Calendar.DATE) + "";
                    ++firstFlg;
                }
            }

            // Labels here have no day-of-week row but are still colored by weekday.
            if (isFirstDate || isDateEleven || isDateTwentyOne) {
                int year = calendarInstance.get(Calendar.YEAR);
                int month = calendarInstance.get(Calendar.MONTH);
                int date = calendarInstance.get(Calendar.DATE);
                int dayOfWeek = getDayOfWeek(year, month, date);

                if (dayOfWeek == Calendar.SUNDAY) {
                    p.setColor(sunColor);
                } else if (dayOfWeek == Calendar.SATURDAY) {
                    p.setColor(satColor);
                } else {
                    p.setColor(defaultColor);
                }

                p.setStrokeWidth(1.0f);
                p.setTextSize(dateFontSize);
                canvas.drawText(scaleLabel, x * scale,
                        horizontalTxtPos * scale, p);

            }
            calendarInstance.add(Calendar.DATE, 1);
            calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        }

    }

    /**
     * 横軸の帯影線と日付表記の3ヶ月モード用処理
     * 
     * @param canvas　描画キャンバス
     * @param startDateArray　開始日
     */
    private void drawHorizontalUnitThreeMonth(Canvas canvas, int[] startDateArray) {
        int defaultColor = getResources().getColor(R.color.graph_txt_horizontal_unit);
        int monthLineColor = getResources().getColor(R.color.graph_line_horizontal_unit_blue);

        // 日時
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, startDateArray[0]);
        calendarInstance.set(Calendar.MONTH, startDateArray[1]);
        calendarInstance.set(Calendar.DATE, startDateArray[2]);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        // Counts labels so far; the first label in the window carries the year.
        int firstFlg = 0;
        for (int i = 0; i < GraphUtils.DATE_NUM_MODE_THREE_MONTH; i++) {


            float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                    / (recordList.length - 1);
            float x = (RECORD_START_X_POS + (dayStep * i));

            boolean isFirstDate = false;
            boolean isFirstMonth = false;

            if (calendarInstance.get(Calendar.DATE) == 1) {
                isFirstDate = true;
            }

            // isFirstMonth is true for every day in January, but text is drawn only on a 1st, so
            // within January only the 1st shows the year.
            if (calendarInstance.get(Calendar.MONTH) == Calendar.JANUARY) {
                isFirstMonth = true;
            }

            // 年数字の下二桁取得
            int year = calendarInstance.get(Calendar.YEAR) % 100;

            String scaleLabel = null;
            // For example, a window from 15 November 2013 labels 1 December "13/12月", 1 January
            // "14/1月", and 1 February "2月".
            if (isFirstMonth) {
                scaleLabel = zeroPaddingTwo(year) + "" + "/"
                        + (calendarInstance.get(Calendar.MONTH) + 1) + "";
                ++firstFlg;
            } else if (isFirstDate) {
                if (firstFlg == 0) {
                    scaleLabel = zeroPaddingTwo(year) + "" + "/"
                            + (calendarInstance.get(Calendar.MONTH) + 1) + "";
                    ++firstFlg;
                } else {
                    scaleLabel = "" + (calendarInstance.get(Calendar.MONTH) + 1) + "";
                    ++firstFlg;
                }
            }

            // On days other than the 1st, scaleLabel can be "null月", but text is drawn only on a 1st,
            // where scaleLabel has been set above.
            scaleLabel += "月";

            // On each 1st, a vertical month line runs from the canvas top to the axis line at that
            // day's column, with the label 5 dp to its left.
            if (isFirstDate) {
                p.setStrokeWidth(1.0f);
                p.setColor(defaultColor);
                p.setTextSize(dateFontSize);
                canvas.drawText(scaleLabel, (x - 5) * scale, horizontalTxtPos * scale, p);
                p.setColor(monthLineColor);
                // setStrokeWidth takes pixels, so this line is VERTICAL_LINE_WIDTH px wide,
                // unscaled.
                p.setStrokeWidth(VERTICAL_LINE_WIDTH);
                canvas.drawLine(x * scale, 0, x * scale, verticalLineEndPos * scale, p);
            }
            calendarInstance.add(Calendar.DATE, 1);
            calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        }

    }

    /**
     * 横軸の帯影線と日付表記の6ヶ月モード用処理
     * 
     * @param canvas　描画キャンバス
     * @param endDateArray　終了日
     */
    private void drawHorizontalUnitSixMonth(Canvas canvas, int[] endDateArray) {

        int defaultColor = getResources().getColor(R.color.graph_txt_horizontal_unit);
        int monthLineBlueColor = getResources().getColor(R.color.graph_line_horizontal_unit_blue);
        int monthLineGrayColor = getResources().getColor(R.color.graph_line_horizontal_unit_gray);

        // 日時カウント処理
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, endDateArray[0]);
        calendarInstance.set(Calendar.MONTH, endDateArray[1]);
        calendarInstance.set(Calendar.DATE, endDateArray[2]);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        // First pass: walks the same 180 days backward from the end date and counts the 1sts, so
        // the second pass can tell which 1st is the leftmost.
        int firstDateCount = 0;
        for (int i = 179; i >= 0; i--) {

            if (calendarInstance.get(Calendar.DATE) == 1) {
                ++firstDateCount;
            }

            calendarInstance.add(Calendar.DATE, -1);
            calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        }

        // 日時
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, endDateArray[0]);
        calendarInstance.set(Calendar.MONTH, endDateArray[1]);
        calendarInstance.set(Calendar.DATE, endDateArray[2]);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        int monthLineCount = 0;
        // Second pass: index i runs from 179 down while the date moves backward, so days are
        // placed right to left, each at its own column.
        for (int i = 179; i >= 0; i--) {

            float dayStep = (dip * END_POS_X_RATE - RECORD_START_X_POS)
                    / (recordList.length - 1);
            float x = (RECORD_START_X_POS + (dayStep * i));

            boolean isFirstDate = false;
            boolean isFirstMonth = false;

            if (calendarInstance.get(Calendar.DATE) == 1) {
                isFirstDate = true;
            }

            if (calendarInstance.get(Calendar.MONTH) == Calendar.JANUARY) {
                isFirstMonth = true;
            }

            // 年数字の下二桁取得
            int year = calendarInstance.get(Calendar.YEAR) % 100;

            String scaleLabel = null;
            // firstDateCount drops by one at each 1st; the 1st met while it equals 1 is the
            // leftmost month. That month and every 1 January get the two-digit year. For example,
            // ending 20 May 2014 gives "5月" to "2月", then "14/1月" and "13/12月".
            if (isFirstMonth && isFirstDate) {
                scaleLabel = zeroPaddingTwo(year) + "" + "/"
                        + (calendarInstance.get(Calendar.MONTH) + 1) + "";
                --firstDateCount;
            } else if (isFirstDate) {
                if (firstDateCount == 1) {
                    scaleLabel = zeroPaddingTwo(year) + "" + "/"
                            + (calendarInstance.get(Calendar.MONTH) + 1) + "";
                    --firstDateCount;
                } else {
                    scaleLabel = "" + (calendarInstance.get(Calendar.MONTH) + 1) + "";
                    --firstDateCount;
                }
            }

            scaleLabel += "月";

            if (isFirstDate) {
                p.setStrokeWidth(1.0f);
                p.setColor(defaultColor);
                p.setTextSize(dateFontSize);
                canvas.drawText(scaleLabel, (x - 5) * scale, horizontalTxtPos * scale, p);
                // Line colors alternate, starting with gray at the rightmost 1st, because the walk
                // begins at the end date.
                if (monthLineCount % 2 == 0) {
                    p.setColor(monthLineGrayColor);
                } else {
                    p.setColor(monthLineBlueColor);
                }
                p.setStrokeWidth(VERTICAL_LINE_WIDTH);
                canvas.drawLine(x * scale, 0, x * scale, verticalLineEndPos * scale, p);
                ++monthLineCount;
            }
            calendarInstance.add(Calendar.DATE, -1);
            calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        }
    }

    /**
     * ゼロ詰め処理
     * 
     * @param number　値
     * @return String ゼロ詰めされた値
     */
    // Integerのnumberをゼロ埋めしたStringに変換
    private String zeroPaddingTwo(int number) {
        // Gives a two-digit string for 0 to 99, used with year % 100. For example, 5 gives "05"
        // and 14 gives "14".
        final String ZERO = "0";
        String zeroPaddingString = "";

        if (number > 9) {
            zeroPaddingString =
                    zeroPaddingString + number;
        } else {
            zeroPaddingString =
                    ZERO + number;
        }
        return zeroPaddingString;
    }

    /**
     * 記録ポイントの表示（円）
     * 
     * @param canvas　描画キャンバス
     * @param x x値
     * @param y y値
     * @param morning　朝ならtrue
     */
    private void drawRecordPoint(Canvas canvas, float x, float y, boolean morning) {

        // Morning and evening points use different color resources. The radius was chosen per
        // display in the constructor.
        if (morning) {
            p.setColor(getResources().getColor(R.color.graph_line_record));
        } else {
            p.setColor(getResources().getColor(R.color.graph_line_record_evening));
        }
        canvas.drawCircle(x, y, recordPointRadius, p);
    }

    /**
     * メモリ帯線の表示
     * 
     * @param canvas　描画キャンバス
     * @param y y値
     */
    private void drawBrokenLine(Canvas canvas, float y) {
        p.setColor(getResources().getColor(R.color.graph_line_vertical_unit));
        // A stroke width of 2 * scale turns each point into a visible dot.
        p.setStrokeWidth(2 * scale);
        // pts alternates x and y, so recordAreaW / 2 floats give recordAreaW / 4 dots. Even index
        // i yields x = BROKEN_LINE_DOT_W * i * scale, so neighbouring dots are 4 * scale apart.
        // For example, recordAreaW 400 and scale 1 give 100 dots at 0, 4, 8 px and so on past the
        // axis.
        float[] pts = new float[(int) (recordAreaW / 2)];
        for (int i = 0; i < pts.length; i++) {
            if (i % 2 == 0) {
                pts[i] = (Y_MEMORY_W * scale) + (BROKEN_LINE_DOT_W * (float) i * scale);
            } else {
                // Raises each dot by half a scaled unit.
                pts[i] = y - (scale * 0.5f);
            }
        }
        canvas.drawPoints(pts, p);
    }

    /**
     * 記録線の表示
     * 
     * @param canvas　描画キャンバス
     * @param pos　ポジション
     * @param morning　朝ならtrue
     */
    private void drawRecordLine(Canvas canvas, float[] pos, boolean morning) {

        if (morning) {
            p.setColor(getResources().getColor(R.color.graph_line_record));
        } else {
            p.setColor(getResources().getColor(R.color.graph_line_record_evening));
        }

        // Record lines are 1 px wide regardless of density.
        p.setStrokeWidth(1.0f);
        canvas.drawLines(pos, p);
    }

    /**
     * 記録配列設定
     * <p>
     * 表示期間の朝・夜の記録値とイベントアイコン名を配列に格納し、
     * グラフの縦軸範囲を計算する。
     */
    public void setRecord() {
        // Needs the mode and start date already set by setGraphDate, before or next. The array
        // length is the mode's day count from GraphUtils.
        int dateNum = GraphUtils.getDateNum(mode);
        recordList = new int[dateNum];
        recordListEvening = new int[dateNum];
        recordMonthList = new int[dateNum];
        // eventList is static and rebuilt here, one entry per day.
        eventList = new String[recordList.length];

        // getDateList also rebuilds eventIconList, which the loop below reads, so it must run
        // first.
        int[][] dataList = getDateList(new int[] {
                startYear, startMonth, startDate
        }, dateNum);

        for (int i = 0; i < recordList.length; i++) {
            // graphSource and graphSourceEvening pick columns of dataList: 0 and 3 for weight, 2
            // and 4 for body fat.
            recordList[i] = dataList[i][graphSource];
            recordMonthList[i] = dataList[i][graphSource];
            recordListEvening[i] = dataList[i][graphSourceEvening];
            eventList[i] = eventIconList.get(i);

            // The merged list prefers the evening value when one exists. For example, morning 6010
            // with evening 6080 gives 6080, while morning 6010 with evening 0 gives 6010.
            if (recordListEvening[i] > 0) {
                recordMonthList[i] = recordListEvening[i];
            }
        }
        // These calls also set targetWeight, weightMin, weightMax and divWeight, which draw
        // depends on.
        if (graphSource == INDEX_WEIGHT) {
            this.graphRange = calcWeightRange();
        } else {
            this.graphRange = calcFatRange();
        }
    }

    /**
     * データの取得
     * 
     * @return　取得したデータの二次元配列
     */
    private int[][] getDateList(int[] startDate, int dateNum) {
        // Five columns addressed by the INDEX_* constants; any column not written stays 0.
        int[][] dataList = new int[dateNum][5];
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, startDate[0]);
        calendarInstance.set(Calendar.MONTH, startDate[1]);
        calendarInstance.set(Calendar.DATE, startDate[2]);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        WeightRecordData data;
        eventIconList = new ArrayList<String>();
        // One WeightDB lookup per day, moving forward from the start date.
        for (int i = 0; i < dateNum; i++) {
            data = WeightDB.getDaily(getContext(),
                    calendarInstance.get(Calendar.YEAR),
                    calendarInstance.get(Calendar.MONTH),
                    calendarInstance.get(Calendar.DATE));
            if (data != null) {
                String eventIcons = data.getEventIcons();
                // A null or empty event string is stored as Event.None, so drawEventIcon never has
                // to split an empty value.
                if (eventIcons != null && eventIcons.length() > 0) {
                    eventIconList.add(eventIcons);
                } else {
                    eventIconList.add(Event.None.toString());
                }
                dataList[i][INDEX_WEIGHT] = data.getMorningWeight(con);
                dataList[i][INDEX_BODY_FAT_PERCENTAGE] = data.getMorningBodyFat();
                dataList[i][INDEX_WEIGHT_EVENING] = data.getEveningWeight(con);
                dataList[i][INDEX_BODY_FAT_PERCENTAGE_EVENING] = data.getEveningBodyFat();

            } else {
                // A day without data gets 0 in every column and the None event, which the rest of
                // the view reads as no record.
                eventIconList.add(Event.None.toString());
                dataList[i][INDEX_WEIGHT] = dataList[i][INDEX_BODY_FAT_PERCENTAGE] = 0;
                dataList[i][INDEX_WEIGHT_EVENING] = dataList[i][INDEX_BODY_FAT_PERCENTAGE_EVENING] = 0;
            }

            calendarInstance.add(Calendar.DATE, 1);
            calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        }
        return dataList;
    }

    /**
     * グラフ用xmlのイベントIdとひも付けられたindexを返却
     * 
     * @param eventName　イベント名
     * @return int 対応インデックス番号
     */
    public int getSelectedEvent(String eventName) {
        Event type;

        // Event.valueOf throws for a name outside the enum or for null. Both cases fall back to
        // Event.None, so an unknown stored name maps to the None index instead of raising an
        // error.
        try {
            type = Event.valueOf(eventName);
        } catch (Exception e) {
            type = Event.None;
        }
        return GraphUtils.getSelectedEvent(type);
    }

    /**
     * 変数graphRangeのgetter
     * 
     * @return graphRange グラフの縦軸表示範囲の変数
     */
    public int[] getGraphRange() {
        // Returns the array built by the last setRecord. draw's body-fat bands read its first and
        // last entries.
        return this.graphRange;
    }

    /**
     * Viewの更新
     * 
     * @param mode　モード
     */
    public void refresh(int mode) {
        // Start and end dates are left as they are. If the mode changes here, the window still
        // begins at the old start date but spans the new mode's day count.
        this.mode = mode;
        setRecord();
        invalidate();

    }

    public void changeGraphSource(int flag) {
        // INDEX_WEIGHT pairs with the evening weight column; any other flag pairs with the evening
        // body-fat column.
        graphSource = flag;
        if (graphSource == INDEX_WEIGHT) {
            graphSourceEvening = INDEX_WEIGHT_EVENING;
        } else {
            graphSourceEvening = INDEX_BODY_FAT_PERCENTAGE_EVENING;
        }
        // The arrays hold one source's values, so they must be rebuilt after switching.
        setRecord();
        invalidate();
    }

    /**
     * Viewの更新
     * 
     * @param mode モード
     * @param startDate　表示対象日
     */
    public void refresh(int mode, int[] startDate) {
        this.mode = mode;
        // A null or wrong-length date falls back to today, which selects the window ending today.
        if (startDate == null || startDate.length != 3) {
            setGraphDate(new int[] {
                    todayYear, todayMonth, todayDate
            }, this.mode);
        } else {
            setGraphDate(new int[] {
                    startDate[0], startDate[1], startDate[2]
            }, this.mode);
        }
        setRecord();
        invalidate();
    }

    /**
     * 開始・終了日の設定
     * 
     * @param date 日付
     * @param mode モード
     */
    public void setGraphDate(int[] date, int mode) {
        this.mode = mode;
        // Today is refreshed first, because diffDateNum and the window arithmetic both measure
        // from it.
        setToday();
        int diff = diffDateNum(date);
        int intervalDate = GraphUtils.getDateNum(this.mode);

        // Windows are aligned to today: window k = diff / intervalDate covers today −
        // (intervalDate·(k+1) − 1) through today − intervalDate·k. For example, interval 7 and a
        // date 10 days ago give k = 1, so the window starts today − 13 and ends today − 7. A date
        // 3 days ago gives k = 0, the window ending today.
        if ((diff / intervalDate) == 0) {
            startYear =
                    addDate(todayYear, todayMonth, todayDate,
                            -(intervalDate - 1))[0];
            startMonth =
                    addDate(todayYear, todayMonth, todayDate,
                            -(intervalDate - 1))[1];
            startDate =
                    addDate(todayYear, todayMonth, todayDate,
                            -(intervalDate - 1))[2];

            endYear = todayYear;
            endMonth = todayMonth;
            endDate = todayDate;
        } else {
            int count = diff / intervalDate;
            startYear = addDate(todayYear, todayMonth, todayDate,
                    -(intervalDate * (count + 1) - 1))[0];
            startMonth = addDate(todayYear, todayMonth, todayDate,
                    -(intervalDate * (count + 1) - 1))[1];
            startDate = addDate(todayYear, todayMonth, todayDate,
                    -(intervalDate * (count + 1) - 1))[2];
            endYear = addDate(todayYear, todayMonth, todayDate,
                    -(intervalDate * count))[0];
            endMonth = addDate(todayYear, todayMonth, todayDate,
                    -(intervalDate * count))[1];
            endDate = addDate(todayYear, todayMonth, todayDate,
                    -(intervalDate * count))[2];
        }
    }

    /**
     * 今日の日付の設定
     */
    private void setToday() {
        // Only year, month and day are kept; the time of day is dropped.
        calendarInstance = Calendar.getInstance();
        todayYear = calendarInstance.get(Calendar.YEAR);
        todayMonth = calendarInstance.get(Calendar.MONTH);
        todayDate = calendarInstance.get(Calendar.DATE);
    }

    /**
     * 曜日の取得
     * 
     * @return　曜日
     */
    // 戻り値は、1が日曜日、7が土曜日
    private int getDayOfWeek(int year, int month, int day) {
        // Returns Calendar.SUNDAY through Calendar.SATURDAY for the given date. It replaces
        // calendarInstance, which matters to callers iterating with that field.
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, year);
        calendarInstance.set(Calendar.MONTH, month);
        calendarInstance.set(Calendar.DATE, day);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        return calendarInstance.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * 指定された日付の日を足す
     * 
     * @param year 年
     * @param month 月
     * @param date 日
     * @param day 日
     * @return　指定されたカレンダオブジェクトに年月日を足すメソッド
     */
    private int[] addDate(int year, int month, int date, int day) {
        // Normalizes across month and year ends. For example, 31 January plus 1 gives {year, 1,
        // 1}, 1 February with a zero-based month. Like the other helpers, it replaces
        // calendarInstance.
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, year);
        calendarInstance.set(Calendar.MONTH, month);
        calendarInstance.set(Calendar.DATE, date);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        calendarInstance.add(Calendar.DATE, day);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
        return new int[] {
                calendarInstance.get(Calendar.YEAR),
                calendarInstance.get(Calendar.MONTH),
                calendarInstance.get(Calendar.DATE),
        };
    }

    /**
     * 差分の日付の取得
     * 
     * @param date 日付
     * @return　diffDate 差分の日付
     */
    private int diffDateNum(int[] date) {
        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, todayYear);
        calendarInstance.set(Calendar.MONTH, todayMonth);
        calendarInstance.set(Calendar.DATE, todayDate);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        long todayMillis = calendarInstance.getTimeInMillis();


        calendarInstance = Calendar.getInstance();
        calendarInstance.set(Calendar.YEAR, date[0]);
        calendarInstance.set(Calendar.MONTH, date[1]);
        calendarInstance.set(Calendar.DATE, date[2]);
        calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());

        // Whole days from date to today, positive for past dates. Integer division drops any
        // leftover fraction of a day.
        return (int) ((todayMillis - calendarInstance.getTimeInMillis()) / ONE_DATE_TIME);
    }

    /**
     * 前へ
     */
    public void before() {
        int year, month, date;
        // Moves to the window that ends the day before the current start and spans the mode's day
        // count. For example, interval 7 and start 10 May give end 9 May and start 3 May.
        int[] dateArray = addDate(startYear, startMonth, startDate, -1);
        endYear = dateArray[0];
        endMonth = dateArray[1];
        endDate = dateArray[2];

        int intervalDate = GraphUtils.getDateNum(mode);
        dateArray = addDate(endYear, endMonth, endDate, -(intervalDate - 1));
        year = dateArray[0];
        month = dateArray[1];
        date = dateArray[2];

        startYear = year;
        startMonth = month;
        startDate = date;

        refresh(mode);
    }

    /**
     * 次へ
     */
    public void next() {
        int year, month, date;

        // Mirror of before: the new window starts the day after the current end.
        int[] dateArray = addDate(endYear, endMonth, endDate, 1);
        startYear = dateArray[0];
        startMonth = dateArray[1];
        startDate = dateArray[2];

        int intervalDate = GraphUtils.getDateNum(mode);
        dateArray = addDate(startYear, startMonth, startDate, (intervalDate - 1));
        year = dateArray[0];
        month = dateArray[1];
        date = dateArray[2];

        endYear = year;
        endMonth = month;
        endDate = date;

        refresh(mode);
    }

    /**
     * 範囲内チェック
     * 
     * @param flag trueなら最新日側、falseなら最古日側をチェック
     * @return 判定結果
     */
    public boolean isWithinRange(boolean flag) {
        if (flag) {
            // True when the window ends today, meaning it is the newest window. The limit's month
            // 0 is January in Calendar numbering.
            return (todayYear == endYear && todayMonth == endMonth && todayDate == endDate);
        } else {
            return GraphUtils.compareDate(new int[] {
                    startYear, startMonth, startDate
            }, new int[] {
                    LIMIT_START_YEAR, LIMIT_START_MONTH, LIMIT_START_DATE
            });
        }
    }

    /**
     * データ数の計算
     * 
     * @return　count データ数
     */
    private int countData() {
        int count = 0;
        // Counts nonzero entries, since 0 means no record. A null list, before any setRecord,
        // counts as 0.
        if (recordList != null) {
            for (int i = 0; i < recordList.length; i++) {
                if (recordList[i] != 0) {
                    count++;
                }
            }
        } else {
            return 0;
        }
        return count;
    }

    /**
     * 夜データ数の計算
     * 
     * @return　count データ数
    */
    private int countDataForEvening() {
        int count = 0;
        // Same count for the evening list, with null treated as empty.
        if (recordListEvening != null) {
            for (int i = 0; i < recordListEvening.length; i++) {
                if (recordListEvening[i] != 0) {
                    count++;
                }
            }
        } else {
            return 0;
        }
        return count;
    }

    /**
     * グラフ表示用のデータ数計算
     * 
     * @return　count データ数
    */
    private int countDataForCalcRange() {
        int count = 0;
        // 朝夜記録設定の場合
        if (WeightDB.getRecordSetting(con)) {
            // 何れかのリストがnullならcount=0とする
            if (recordList != null && recordListEvening != null) {
                for (int i = 0; i < recordList.length; i++) {
                    // A day counts if either reading exists. Both lists come from the same
                    // setRecord call, so their lengths match.
                    if (recordList[i] != 0 || recordListEvening[i] != 0) {
                        count++;
                    }
                }
            } else {
                return 0;
            }
        } else {
            if (recordList != null) {
                for (int i = 0; i < recordList.length; i++) {
                    if (recordList[i] != 0) {
                        count++;
                    }
                }
            } else {
                return 0;
            }
        }
        return count;
    }

    /**
     * RangeOfGraphの取得及び、縦軸の値取得
     * 
     * @return　RangeOfGraph
    */
    public int[] calcWeightRange() {

        // リスト内、記録された最大・最低体重の洗い出し
        getTargetWeight();
        // graph上に線を引くか否かでロジックを変える
        if (countDataForCalcRange() != 0) {
            // Starting at target ± 200 keeps the target line and a margin inside the axis;
            // recorded values can only widen it.
            weightMax = targetWeight + 200;
            weightMin = targetWeight - 200;

            for (int i = 0; i < recordList.length; i++) {
                if (recordList[i] != 0) {
                    // Zero entries are skipped so missing days do not pull weightMin down to 0.
                    if (recordList[i] >= weightMax) {
                        weightMax = recordList[i];
                    }
                    if (recordList[i] <= weightMin) {
                        weightMin = recordList[i];
                    }
                }
            }

            if (WeightDB.getRecordSetting(con)) {
                for (int i = 0; i < recordListEvening.length; i++) {
                    if (recordListEvening[i] != 0) {
                        if (recordListEvening[i] >= weightMax) {
                            weightMax = recordListEvening[i];
                        }
                        if (recordListEvening[i] <= weightMin) {
                            weightMin = recordListEvening[i];
                        }
                    }
                }
            }
        } else {
            weightMax = targetWeight + 200;
            weightMin = targetWeight - 200;
        }

        if (weightMax % 100 != 0) {
            // Rounds max up and min down to multiples of 100. For example, 6350 becomes 6400 and
            // 5850 becomes 5800.
            weightMax = ((weightMax + 100) - weightMax % 100);
        }

        if (weightMin % 100 != 0) {
            weightMin = weightMin - weightMin % 100;
        }
        // The span, counted in hundreds, is split into four gaps: an exact split keeps its
        // quotient, otherwise each gap is rounded up. For example, min 5800 and max 6400 give span
        // 6; 6 % 4 is not 0 and ceil(1.5) = 2, so divWeight is 200.
        if ((((double) (weightMax / 100) - (double) (weightMin / 100)) % (WEIGHT_DIV - 1)) == 0) {
            divWeight = (int) (((double) (weightMax / 100) - (double) (weightMin / 100)) / (WEIGHT_DIV - 1)) * 100;

            // min==maxなら刻み幅は10とする
            if (weightMax == weightMin) {
                // Without this, equal min and max would give divWeight 0 and a zero div in draw.
                divWeight = 10;
            }
        } else {
            divWeight = (int) Math
                    .ceil(((((double) (weightMax / 100) - (double) (weightMin / 100))) / (double) (WEIGHT_DIV - 1))) * 100;
        }

        int[] rangeOfGraph = new int[WEIGHT_DIV];
        // 一番下のレンジは、最小の体重になる
        for (int i = rangeOfGraph.length - 1; i >= 0; i--) {
            // Fills from the bottom: index 4 is weightMin and index 0 the top. For min 5800 and
            // step 200, this gives 6600, 6400, 6200, 6000, 5800.
            rangeOfGraph[i] = weightMin + (divWeight * (rangeOfGraph.length - 1 - i));
        }

        // weightMax becomes the top step, which can exceed the rounded maximum (6600 rather than
        // 6400 above); draw scales with this value.
        weightMax = rangeOfGraph[0];

        return rangeOfGraph;
    }

    /**
     * RangeOfGraphの取得及び、縦軸の値取得(体脂肪率)
     * 
     * @return　RangeOfGraph
    */
    public int[] calcFatRange() {

        // リスト内、記録された最大・最低脂肪率の洗い出し
        getTargetFat();
        // graph上に線を引くか否かでロジックを変える
        if (countDataForCalcRange() != 0) {
            // The initial body fat starts as both bounds, so it always lies inside the axis. With
            // no data, the default is initial ± 20.
            weightMax = targetWeight;
            weightMin = targetWeight;

            for (int i = 0; i < recordList.length; i++) {
                if (recordList[i] != 0) {
                    if (recordList[i] >= weightMax) {
                        weightMax = recordList[i];
                    }
                    if (recordList[i] <= weightMin) {
                        weightMin = recordList[i];
                    }
                }
            }

            if (WeightDB.getRecordSetting(con)) {
                for (int i = 0; i < recordListEvening.length; i++) {
                    if (recordListEvening[i] != 0) {
                        if (recordListEvening[i] >= weightMax) {
                            weightMax = recordListEvening[i];
                        }
                        if (recordListEvening[i] <= weightMin) {
                            weightMin = recordListEvening[i];
                        }
                    }
                }
            }
        } else {
            weightMax = targetWeight + 20;
            weightMin = targetWeight - 20;
        }

        if (weightMax % 10 != 0) {
            // Rounds to multiples of 10. For example, records from 232 to 278 with initial 250
            // round to 230 and 280, giving span 5 tens and ceil(5 / 4) = 2, so step 20. The steps
            // are then 310, 290, 270, 250, 230 from top to bottom.
            weightMax = ((weightMax + 10) - weightMax % 10);
        }

        if (weightMin % 10 != 0) {
            weightMin = weightMin - weightMin % 10;
        }
        if ((((double) (weightMax / 10) - (double) (weightMin / 10)) % (WEIGHT_DIV - 1)) == 0) {
            divWeight = (int) (((double) (weightMax / 10) - (double) (weightMin / 10)) / (WEIGHT_DIV - 1)) * 10;

            // min==maxなら刻み幅は10とする
            if (weightMax == weightMin) {
                // Keeps draw's div nonzero when all values round to the same step.
                divWeight = 10;
            }
        } else {
            divWeight = (int) Math
                    .ceil(((((double) (weightMax / 10) - (double) (weightMin / 10))) / (double) (WEIGHT_DIV - 1))) * 10;
        }

        int[] rangeOfGraph = new int[WEIGHT_DIV];
        // 一番下のレンジは、最小の値になる
        for (int i = rangeOfGraph.length - 1; i >= 0; i--) {
            rangeOfGraph[i] = weightMin + (divWeight * (rangeOfGraph.length - 1 - i));
        }

        // As in the weight range, the top step replaces the rounded maximum.
        weightMax = rangeOfGraph[0];

        return rangeOfGraph;
    }

    /**
     * 目標体重の取得
     */
    private void getTargetWeight() {
        // Weight mode keeps the goal weight here; it is used for the range and for the target
        // line.
        targetWeight = WeightDB.getTargetWeight(getContext());
    }

    /**
     * 初期体脂肪率の取得
     */
    private void getTargetFat() {
        // Stores the initial body fat in targetWeight, so calcFatRange reads it through the same
        // field.
        targetWeight = WeightDB.getEarlyBodyFatPercentage(getContext());
    }

    /**
     * モードの取得
     * @return モード
     */
    public int getMode() {
        return mode;
    }

    /**
     * イベントアイコンのbitmap取得
     * 
     * @param which アイコン種別
     * @param halfFlg true　半分アイコン
     * @return bitmap
     */
    public Bitmap getIcon(int which, boolean halfFlg) {

        // Delegates to GraphUtils with both icon arrays loaded in the constructor.
        return GraphUtils.getIcon(which, halfFlg, icons, halfIcons);
    }

    /**
     * Viewの破棄
     */
    public void destroy() {
        // Drops references to the bitmap arrays and the event name list. setRecord rebuilds the
        // list, but the bitmaps are loaded only in the constructor.
        icons = null;
        halfIcons = null;
        eventIconList = null;
    }

    /**
     * Y軸メモリの値更新処理
     * @param type　体重or脂肪
     * @param values 数値配列
     */
    public void updateYMemoryValue(int type, String values[]) {
        synchronized (valueList) {
            // viewType switches the unit label even when values is null or empty; in that case the
            // previous labels stay.
            viewType = type;

            if (values != null && values.length > 0) {
                valueList.clear();
                for (int i = 0; i < values.length; i++) {
                    valueList.add(values[i]);
                }
            }
        }
        // Schedules a redraw outside the lock; drawYMemory takes the same lock when it reads the
        // new labels.
        invalidate(); // 再描画
    }
}
