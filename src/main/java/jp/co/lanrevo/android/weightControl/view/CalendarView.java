/*
 * Builds a month grid of DateView cells inside this LinearLayout and keeps a focused year, month
 * and date. setCalendarDates fills the shared dvDates array with leading filler cells, one cell
 * per day and trailing filler cells that complete the last week. setLayout then lays that array
 * out as seven-cell rows under a header image. Navigation (now, prev, next) and day taps change
 * the focus fields and go through refresh, which runs both steps in that order; a tap on today or
 * an earlier day also reaches the registered listener.
 */
package jp.co.lanrevo.android.weightControl.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.SplashActivity;
import jp.co.lanrevo.android.weightControl.record.CalendarLayout;

public class CalendarView extends LinearLayout {
	/**
	 * Negative markers used as the date of filler cells; DateView prints blank text for any value
	 * outside 1 to 31.
	 */
	private static final int NEXT_MONTH_DATE = -2;
	private static final int LAST_MONTH_DATE = -1;
	private static final int DAY_NUM_OF_WEEK = 7;
	private static final int WC = LayoutParams.WRAP_CONTENT;
	private static final int FP = LayoutParams.FILL_PARENT;

	/**
	 * Focused position; the month is zero-based as in Calendar, and currentDate is the day drawn
	 * with the focus frame.
	 */
	private int currentYear;
	private int currentMonth;
	private int currentDate;

	private int todayYear;
	private int todayMonth;
	private int todayDate;

	/**
	 * Static, so the grid built last by any instance is the one every instance's setLayout reads.
	 */
	static DateView[] dvDates;

	Context context;
	Calendar calendarInstance;

	private CalendarLayout.OnCalendarDateChangedListener mCalendarDateChangedListener;

	public void setOnCalendarDateChangedListener(
			CalendarLayout.OnCalendarDateChangedListener callBack) {
		mCalendarDateChangedListener = callBack;
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		calendarInstance = Calendar.getInstance();
		setToday();

		currentYear = todayYear;
		currentMonth = todayMonth;
		currentDate = todayDate;

		setCalendarDates(todayYear, todayMonth);
		setLayout();
	}

	/**
	 * Rebuilds dvDates for the given month and keeps currentDate inside it; the views are only
	 * created here, so setLayout must run afterwards to show them.
	 */
	public void setCalendarDates(int targetYear, int targetMonth) {

		currentYear = targetYear;
		currentMonth = targetMonth;

		int startWeek = getStartWeek(targetYear, targetMonth);
		int endDate = getLastDay(targetYear, targetMonth);
		int lastMonthDates = getLastMonthDates(startWeek);
		final int count;

		// カレンダーにセットする日付のIndex
		int index = 0;

		// Rows are the cell count rounded up to whole weeks: a month starting on Wednesday has 3
		// leading cells, and with 31 days gives 34 cells, so 4 full rows plus 1, and the trailing
		// loop adds 1 filler to reach 35.
		if ((lastMonthDates + endDate) % DAY_NUM_OF_WEEK == 0) {
			count = (lastMonthDates + endDate) / DAY_NUM_OF_WEEK;
		} else {
			count = (lastMonthDates + endDate) / DAY_NUM_OF_WEEK + 1;
		}

		DateView[] dv = new DateView[count * DAY_NUM_OF_WEEK];

		// 先月分
		for (int i = 0; i < lastMonthDates; i++) {
			dv[index++] = new DateView(context, LAST_MONTH_DATE, false, false);
		}

		// 当月分
		for (int i = 1; i <= endDate; i++) {
			final boolean isToday = isToday(currentYear, currentMonth, i);

			// 日付が末日をオーバーしていたらフォーカスを末日に戻す
			if (currentDate > endDate) {
				// For example a focus of 31 becomes 30 when the grid is rebuilt for a 30-day
				// month.
				currentDate = endDate;
			}

			final boolean isCurrent = currentDate == i;

			final DateView dayView = new DateView(context, i, isToday, isCurrent);

			if (isPastDate(currentYear, currentMonth, dayView.getDate())) { // 今日より未来の日付はOnClickListenerをセットしない
				dayView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// The tap rebuilds the whole grid through refresh, so the tapped view
						// itself is discarded and the new focus comes from currentDate; the
						// listener hears of it only after the rebuild, with a null CalendarLayout.
						dayView.setSelected(true);
						currentDate = dayView.getDate();
						refresh(currentYear, currentMonth);
						onDateChanged(null, currentYear, currentMonth,
								currentDate);
					}
				});
			}

			dv[index++] = dayView;
		}

		// 来月分
		while (index < dv.length) {
			dv[index++] = new DateView(context, NEXT_MONTH_DATE, false, false);
		}

		dvDates = dv;
	}

	/**
	 * True only for the date captured by the last setToday call.
	 */
	private boolean isToday(int currentYear, int currentMonth, int date) {

		boolean isToday = true;

		if (currentYear == todayYear //
				&& currentMonth == todayMonth //
				&& date == todayDate) {
			isToday = true;
		} else {
			isToday = false;
		}

		return isToday;
	}

	/**
	 * Counts today itself as past, so today's cell stays tappable; any later day, month or year
	 * returns false.
	 */
	private boolean isPastDate(int currentYear, int currentMonth, int date) {

		boolean isPastDate = true;

		if (currentYear < todayYear) { // 他の年
			isPastDate = true;
		} else if (currentYear == todayYear) { // 今年
			if (currentMonth < todayMonth) {
				isPastDate = true;
			} else if (currentMonth == todayMonth) {
				if (date <= todayDate) {
					isPastDate = true;
				} else {
					isPastDate = false;
				}
			} else if (currentMonth > todayMonth) {
				isPastDate = false;
			}
		} else if (currentYear > todayYear) { // 他の年
			isPastDate = false;
		}

		return isPastDate;
	}

	/**
	 * Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; the millisecond round trip
	 * makes the calendar recompute its fields after set.
	 */
	private int getStartWeek(int year, int month) {
		calendarInstance.set(year, month, 1);
		calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
		return calendarInstance.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * Number of filler cells before day 1 in a Sunday-first row: Sunday gives 0 and Saturday gives
	 * 6.
	 */
	private int getLastMonthDates(int dayOfWeek) {
		int dates = 0;

		switch (dayOfWeek) {
		case java.util.Calendar.SUNDAY:
			dates = 0;
			break;
		case java.util.Calendar.MONDAY:
			dates = 1;
			break;
		case java.util.Calendar.TUESDAY:
			dates = 2;
			break;
		case java.util.Calendar.WEDNESDAY:
			dates = 3;
			break;
		case java.util.Calendar.THURSDAY:
			dates = 4;
			break;
		case java.util.Calendar.FRIDAY:
			dates = 5;
			break;
		case java.util.Calendar.SATURDAY:
			dates = 6;
			break;
		}

		return dates;
	}

	private int getLastDay(int year, int month) {
		// Day 0 of the next month rolls back to the last day of the month. For month 11, month 12
		// rolls into the next year first and day 0 gives December 31.
		calendarInstance.set(year, month + 1, 0);
		calendarInstance.setTimeInMillis(calendarInstance.getTimeInMillis());
		return calendarInstance.get(Calendar.DATE);
	}

	/**
	 * Takes a fresh Calendar, so a later call such as now() picks up a day that has changed since
	 * construction.
	 */
	private void setToday() {
		calendarInstance = Calendar.getInstance();

		todayYear = calendarInstance.get(Calendar.YEAR);
		todayMonth = calendarInstance.get(Calendar.MONTH);
		todayDate = calendarInstance.get(Calendar.DATE);
	}

	/**
	 * Clears earlier children first so repeated refreshes don't stack grids on top of each other.
	 */
	private void setLayout() {

		removeAllViewsInLayout();

		LinearLayout llRoot = new LinearLayout(context);
		llRoot.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams llpRoot = new LinearLayout.LayoutParams(FP,
				FP);
		LinearLayout.LayoutParams llpWeek = new LinearLayout.LayoutParams(FP,
				WC);

		// カレンダーの最上列
		{
			ImageView ivHeader = new ImageView(context);
			ivHeader.setBackgroundResource(R.drawable.calendar_top);
			llRoot.addView(ivHeader, new LinearLayout.LayoutParams(FP,
					(int) (22 * SplashActivity.SCALE)));
		}

		int weekNum = dvDates.length / DAY_NUM_OF_WEEK;

		int index = 0;

		for (int j = 0; j < weekNum; j++) {
			LinearLayout llWeek = new LinearLayout(context);
			llWeek.setOrientation(LinearLayout.HORIZONTAL);

			// Weight 1.0 on every cell splits each row into seven equal widths.
			LinearLayout.LayoutParams llpDate = new LinearLayout.LayoutParams(
					FP, FP, 1.0f);

			for (int i = 0; i < DAY_NUM_OF_WEEK; i++) {
				llWeek.addView(dvDates[index], llpDate);
				index++;
			}

			// The last row gets the bottom-edge background instead of the plain week background.
			if (j != weekNum - 1) {
				llWeek.setBackgroundResource(R.drawable.calendar_1week);
			} else { // ボトムライン
				llWeek.setBackgroundResource(R.drawable.calendar_bottom);
			}

			llRoot.addView(llWeek, llpWeek);
		}

		addView(llRoot, llpRoot);
	}

	/**
	 * The month is stored zero-based, so month 0 and date 5 of a year Y give "Y/01/05".
	 */
	public String getCurrentDateString() {
		return new StringBuilder().append(currentYear).append("/").append(
				zeroPaddingTwo(currentMonth + 1)).append("/").append(
				zeroPaddingTwo(currentDate)).toString();

	}

	/**
	 * Re-reads today so the focus moves to today's date even if the day has rolled over since the
	 * view was built.
	 */
	public void now() {
		setToday();

		currentDate = todayDate;

		refresh(todayYear, todayMonth);
	}

	public void prev() {
		currentMonth--;

		if (currentMonth < Calendar.JANUARY) {
			currentMonth = Calendar.DECEMBER;
			currentYear--;
		}

		refresh(currentYear, currentMonth);
	}

	public void next() {
		currentMonth++;

		if (currentMonth > Calendar.DECEMBER) {
			currentMonth = Calendar.JANUARY;
			currentYear++;
		}

		// Keeps the focus from landing after today when stepping into the current month.
		fixFocus(currentYear, currentMonth);

		refresh(currentYear, currentMonth);
	}

	/**
	 * Only the current month is corrected, and only when the focused day is after today, which
	 * moves it back to today.
	 */
	private void fixFocus(int year, int month) {
		// 今日の年月ならフォーカスを本日の日付に戻す
		if (year == todayYear //
				&& month == todayMonth //
				&& currentDate > todayDate) {
			currentDate = todayDate;
		}
	}

	/**
	 * 9 gives "09" and 12 gives "12".
	 */
	private String zeroPaddingTwo(int i) {
		return i > 9 ? "" + i : "0" + i;
	}

	/**
	 * Order matters: setLayout reads dvDates, so the grid must be rebuilt before it is laid out.
	 */
	public void refresh(int targetYear, int targetMonth) {
		setCalendarDates(targetYear, targetMonth);
		setLayout();
		invalidate();
	}

	public int getCurrentYear() {
		return currentYear;
	}

	/**
	 * These setters only store the field; nothing on screen changes until refresh runs.
	 */
	public void setCurrentYear(int currentYear) {
		this.currentYear = currentYear;
	}

	public int getCurrentMonth() {
		return currentMonth;
	}

	public void setCurrentMonth(int currentMonth) {
		this.currentMonth = currentMonth;
	}

	public int getCurrentDate() {
		return currentDate;
	}

	public void setCurrentDate(int currentDate) {
		this.currentDate = currentDate;
	}

	/**
	 * Forwards only when a listener is registered; the tap path passes null for the CalendarLayout
	 * argument.
	 */
	public void onDateChanged(CalendarLayout c, int year,
			int month, int dayOfMonth) {
		if (mCalendarDateChangedListener != null) {
			mCalendarDateChangedListener.onDateChanged(c, year,
					month, dayOfMonth);
		}
	}

}
