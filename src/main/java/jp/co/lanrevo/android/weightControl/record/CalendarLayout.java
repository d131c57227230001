/*
 * Compound view that inflates the calendar layout around a CalendarView, with previous and next
 * month arrows, a list button, a date label and an elapsed-days label. An arrow click first moves
 * the CalendarView, then refreshes the text and arrow visibility from its new month, then notifies
 * the registered OnCalendarDateChangedListener. That same listener is also handed to the
 * CalendarView. The setDate and setToday methods push a date into the CalendarView and then go
 * through onDateChanged. Elapsed days are counted from mStartDate, which defaults to construction
 * time.
 */
package jp.co.lanrevo.android.weightControl.record;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.R;
import jp.co.lanrevo.android.weightControl.view.CalendarView;

public class CalendarLayout extends LinearLayout {

	/** カレンダービュー */
	private final CalendarView calendarView;

	/** ボタン(矢印_前月)　*/
	private final ImageView btnPrev;

	/** ボタン(矢印_翌月)　*/
	private final ImageView btnNext;

	/** ボタン(一覧ボタン) */
	private final Button btnList;

	/** テキスト(日付表示) */
	private final TextView dateText;

	/** テキスト(経過日数表記) */
	private final TextView daysText;

	/** 前月翌月押下時の更新用 */
	private OnCalendarDateChangedListener mCalendarDateChangedListener;

	/** 測定開始日時 */
	private long mStartDate = System.currentTimeMillis();


	/**
	 * コンストラクタ
	 *
	 * @param context
	 * @param attrs
	 */
	public CalendarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		//全体レイアウトの読み込み
		View child = View.inflate(context, R.layout.calendar, null);

		//カレンダーレイアウト作成
		super.addView(child, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
		));

		//カレンダービューをすべて読み込みと各ビュー・イベントの登録
		this.calendarView = (CalendarView)findViewById(R.id.calendar);

		this.dateText = (TextView)findViewById(R.id.txt1);
		this.daysText = (TextView)findViewById(R.id.TextViewValue);
		// Uses only dateText, daysText and calendarView, so it must stay after those lookups and before
		// anything that relies on the text.
		updateDateText();

		//前月・翌月ボタンとイベントの登録
		this.btnPrev = (ImageView)findViewById(R.id.btn1);
		// prev() must run first, because the text and arrow updates read the CalendarView's new
		// current month.
		this.btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.prev();
				updateDateText();
				updateArrowState(calendarView.getCurrentYear(),calendarView.getCurrentMonth());
				//前月ボタン押下時の更新
				if(mCalendarDateChangedListener != null){
					mCalendarDateChangedListener.onDateChanged(
							CalendarLayout.this,
							calendarView.getCurrentYear(),
							calendarView.getCurrentMonth(),
							calendarView.getCurrentDate());
				}
			}
		});

		this.btnNext = (ImageView)findViewById(R.id.btn2);
		this.btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.next();
				updateDateText();
				updateArrowState(calendarView.getCurrentYear(),calendarView.getCurrentMonth());
				//翌月ボタン押下時の更新
				if(mCalendarDateChangedListener != null){
					mCalendarDateChangedListener.onDateChanged(
							CalendarLayout.this,
							calendarView.getCurrentYear(),
							calendarView.getCurrentMonth(),
							calendarView.getCurrentDate());
				}
			}
		});

		this.btnList = (Button)findViewById(R.id.btn_list);
		this.btnList.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCalendarDateChangedListener != null){
					mCalendarDateChangedListener.onClickListButton();
				}
			}
		});

		// Runs after both arrow buttons are found, since it sets their visibility, so the arrows
		// match the starting month.
		updateArrowState(calendarView.getCurrentYear(),calendarView.getCurrentMonth());

	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener l) {
		this.mCalendarDateChangedListener = l;
		// Passing the listener on lets date changes made inside the grid reach the same callback
		// as the arrow buttons.
		this.calendarView.setOnCalendarDateChangedListener(mCalendarDateChangedListener);
	}

	public interface OnCalendarDateChangedListener {

		void onDateChanged(CalendarLayout c, int year, int monthOfYear, int dayOfMonth);

		void onClickListButton();
	}

	/**
	 * The date text follows at once. The listener call is posted, so it runs after the current
	 * event finishes. The arrow and grid refresh also happen only when a listener is set.
	 */
	public void onDateChanged(final CalendarLayout c, final int year, final int monthOfYear, final int dayOfMonth) {
		updateDateText();
		if (mCalendarDateChangedListener != null) {
			post(new Runnable() {
				@Override
				public void run() {
					mCalendarDateChangedListener.onDateChanged(c, year, monthOfYear, dayOfMonth);
				}
			});

			//矢印更新
			updateArrowState(year,monthOfYear);
			//カレンダー更新
			this.calendarView.refresh(year, monthOfYear);
		}
	}


	/**
	 * 日付を本日の日付に更新します
	 */
	public void setToday() {
		// The arrows are updated here as well because onDateChanged refreshes them only when a
		// listener is set.
		this.calendarView.now();
		updateArrowState(this.calendarView.getCurrentYear(),this.calendarView.getCurrentMonth());
		onDateChanged(this, this.calendarView.getCurrentYear(), this.calendarView.getCurrentMonth(), this.calendarView.getCurrentDate());
	}

	/**
	 * 日付を設定します
	 *
	 * @param y
	 * @param m
	 * @param d
	 */
	public void setDate(int y, int m, int d) {
		// The CalendarView is set before onDateChanged, since updateDateText reads its current
		// date string.
		this.calendarView.setCurrentYear(y);
		this.calendarView.setCurrentMonth(m);
		this.calendarView.setCurrentDate(d);
		onDateChanged(CalendarLayout.this, y, m, d);
	}

	/**
	 * 日付を設定します。
	 * value[0] = Year
	 * value[1] =Month
	 * value[2] = Day
	 *
	 * @param value
	 */
	public void setDate(int[] value){
		// The array needs at least three elements, or an ArrayIndexOutOfBoundsException is thrown.
		this.calendarView.setCurrentYear(value[0]);
		this.calendarView.setCurrentMonth(value[1]);
		this.calendarView.setCurrentDate(value[2]);
		onDateChanged(CalendarLayout.this, value[0], value[1], value[2]);
	}

	/**
	 * 日付を取得します
	 *
	 * @return
	 */
	public int[] getDate() {
		// A new array is built on each call, so changing it does not move the calendar.
		return new int[] {this.calendarView.getCurrentYear(), this.calendarView.getCurrentMonth(), this.calendarView.getCurrentDate()};
	}

	public int getYear() {
		return this.calendarView.getCurrentYear();
	}

	public int getMonth() {
		return this.calendarView.getCurrentMonth();
	}

	public int getDayOfMonth() {
		return this.calendarView.getCurrentDate();
	}

	public void setStartDate(long date) {
		mStartDate = date;
		updateDateText();
	}

	public void setStartDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Calendar.getInstance keeps the current time of day, and the month is Calendar's
		// zero-based month.
		c.set(year, month, day);
		c.setTimeInMillis(c.getTimeInMillis());
    	setStartDate(c.getTimeInMillis());
	}


	/**
	 * 選択可能な日付かチェックします。
	 *
	 * @param year
	 * @param month
	 * @return
	 */
	private boolean isMinDate(final int year,final int month){
		// True only for January of 2009 or an earlier year. For example, (2009, 0) hides the back
		// arrow, but (2009, 1) shows it.
		if(year<=2009 && month <= Calendar.JANUARY){
			return true;
		}else{
			return false;
		}
	}
	/**
	 * True when the month is the current month or later. With today in month 5 of year Y: (Y, 5)
	 * gives true, (Y, 4) gives false and (Y+1, 0) gives true.
	 */
	private boolean isMaxDate(final int year,final int month){
		//選択可能日時設定(現在時間と同じ)
		Calendar calendarInstance = Calendar.getInstance();
		int todayYear = calendarInstance.get(Calendar.YEAR);
		int todayMonth = calendarInstance.get(Calendar.MONTH);

		if(year<todayYear){
			return false;
		}else if(year==todayYear){
			//同年の場合月をチェック
			if(month>=todayMonth){
				return true;
			}else{
				return false;
			}
		}else if(year>todayYear){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * INVISIBLE hides a button but keeps its space, so the header layout does not shift.
	 */
	private void updateArrowState(final int year,final int month){
		if(isMinDate(year, month)){
			this.btnPrev.setVisibility(View.INVISIBLE);
		}else{
			this.btnPrev.setVisibility(View.VISIBLE);
		}

		if(isMaxDate(year, month)){
			this.btnNext.setVisibility(View.INVISIBLE);
		}else{
			this.btnNext.setVisibility(View.VISIBLE);
		}
	}

	private void updateDateText() {
		dateText.setText(this.calendarView.getCurrentDateString());
		// Integer division truncates toward zero. A start 36 hours ago gives 1 + 1 = 2. A start 12
		// hours ahead gives 0 + 1 = 1. A start more than a day ahead makes days 0 or less, so the
		// string resource is shown instead.
		long days = (System.currentTimeMillis() - mStartDate) / (1000L * 60 * 60 * 24) + 1;
		if (days > 0) {
			daysText.setText(String.valueOf(days));
		} else {
			daysText.setText(getResources().getString(R.string.days));
		}
	}

}
