/*
 * A TextView that paints its own day cell: an optional filled square for today, the day number
 * centered with a fixed-size measuring paint, and a three-line frame when the cell holds the
 * focus. CalendarView fixes all three states at construction and replaces cells rather than
 * changing them.
 */
package jp.co.lanrevo.android.weightControl.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.TextView;

import jp.co.lanrevo.android.weightControl.R;

public class DateView extends TextView {

	private int date = 0;
	Paint paint;
	int textCharacterSize;
	private boolean isToday;
	private boolean isCurrent;

	private static final int TODAY_DIFF_SIZE = 5;
	private static final int FOCUS_DIFF_SIZE = 4;
	private static final int FOCUS_SIZE = 3;

	public DateView(Context context, int date, boolean isToday,
			boolean isCurrent) {
		super(context);
		this.date = date;
		this.isToday = isToday;
		this.isCurrent = isCurrent;

		init();
	}

	/**
	 * The width of "A" at text size 26 stands in for the width of every character when centering.
	 */
	private void init() {
		paint = new Paint();
		paint.setTextSize(26);
		textCharacterSize = (int) paint.measureText("A");
	}

	public String getDateText() {

		String text = "";

		// Filler cells from CalendarView carry negative dates and show two blank characters.
		if (date > 0 && date <= 31) {
			text = date + "";
		} else {
			text = "  ";
		}

		return text;
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// 本日なら背景色を塗りつぶす
		if (isToday) {
			paint.setColor(getResources().getColor(
					R.color.calendar_date_back_today));
			paint.setStyle(Paint.Style.FILL);
			canvas.drawRect(new Rect(TODAY_DIFF_SIZE, TODAY_DIFF_SIZE,
					getWidth() - TODAY_DIFF_SIZE,
					getHeight() - TODAY_DIFF_SIZE), paint);
		}

		// 日付の文字列を描画
		{
			paint.setColor(getResources().getColor(R.color.calendar_date_text));
			// The focus frame of the last draw leaves the paint in stroke style.
			paint.setStyle(Paint.Style.FILL);

			// Text width is estimated as length times one character, so "12" counts as twice the
			// "A" width.
			final int x = (getWidth() - getTextWidth(getDateText(),
					textCharacterSize)) / 2;
			final int y = (getHeight() + textCharacterSize) / 2;

			canvas.drawText(getDateText(), x, y, paint);
		}

		// 選択されていれば、四角を描画
		if (isCurrent) {
			paint.setColor(getResources().getColor(
					R.color.calendar_date_focus));
			paint.setStyle(Paint.Style.STROKE);

			// Each pass insets one more pixel, so the three rectangles form a frame 3 pixels thick
			// starting 4 pixels inside the edges.
			for (int i = 0; i < FOCUS_SIZE; i++) {
				Rect rect = new Rect(i + FOCUS_DIFF_SIZE, i + FOCUS_DIFF_SIZE,
						getWidth() - (i + 1) - FOCUS_DIFF_SIZE, getHeight()
								- (i + 1) - FOCUS_DIFF_SIZE);
				canvas.drawRect(rect, paint);
			}
		}
	}

	private int getTextWidth(String src, int textCharacterSize) {
		return src.length() * textCharacterSize;
	}

	public int getDate() {
		return date;
	}

}
