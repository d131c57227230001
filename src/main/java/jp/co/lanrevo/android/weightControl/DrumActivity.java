/*
 * Birth-date picker with three scrolling drums for year, month and day, opened by a data URI that
 * starts with BIRTH_DATE and whose "select" query holds the starting date as year-month-day. The
 * chosen values live in mYear, mMonth and mDay. onCreate seeds them from the URI, onStopScroll
 * updates them when a drum stops, and setValues pushes them back to the drums. Each change
 * recomputes the age shown in mAgeTextView. Pressing OK returns a URI in the same "select" format;
 * any other exit keeps RESULT_CANCELED.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.view.DrumViewCtr;

public class DrumActivity extends SettingsActivity implements DrumViewCtr.CallBack {
	/**
	 * URI prefix that opens the birth-date screen; a missing or different data URI closes the
	 * activity as cancelled.
	 */
	public static final String BIRTH_DATE = "weightControl://jp.co.lanrevo/Drum/BirthDate";
	
	private int mYear;
	private int mMonth = 1;
	private int mDay = 1;
	private ArrayList<DrumViewCtr> mDrumViewCtrs; // ドラムビューのリスト（年・月・日）
	/**
	 * True while setValues is pushing values to the drums, so a nested call during that push
	 * returns without doing anything.
	 */
	private boolean isSetValues = false;
	private TextView mAgeTextView;	// 計算後の年齢を表示するテキストビュー

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView(getString(R.string.DrumActivity));
		
		// 既定のResultはキャンセルに設定する
		setResult(RESULT_CANCELED);
		
		Intent intent = getIntent();
		if (intent == null) {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
			return;
		}

		Uri uri   = intent.getData();
		if ((uri != null) && uri.toString().startsWith(BIRTH_DATE)) {
			// 誕生日設定画面
			setContentView(R.layout.drum_activity_birthdate);

			// ドラムビューのリストを作成する
			ArrayList<DrumViewCtr> drumViewCtrs = new ArrayList<DrumViewCtr>();

			// 現在日付を取得する
			Calendar calendar = Calendar.getInstance();

			// 年のドラムを作成する（種別1）
			{
				ListView listView = (ListView)findViewById(R.id.Drum_Y);
				// Years run from 1900 to ten years before the current year.
				DrumViewCtr drumViewCtr = new DrumViewCtr(this, listView, DrumViewCtr.TYPE_YEAR, 1900, calendar.get(Calendar.YEAR) - 10, this);
				drumViewCtrs.add(drumViewCtr);
			}

			// 月のドラムを作成する（種別2）
			{
				ListView listView = (ListView)findViewById(R.id.Drum_M);
				// Calendar months are zero-based, so adding 1 gives a drum range of 1 to 12 in the
				// Gregorian calendar.
				DrumViewCtr drumViewCtr = new DrumViewCtr(this, listView, DrumViewCtr.TYPE_MONTH, calendar.getMinimum(Calendar.MONTH) + 1, calendar.getMaximum(Calendar.MONTH) + 1, this);
				drumViewCtrs.add(drumViewCtr);
			}

			// 日のドラムを作成する（種別3）
			{
				ListView listView = (ListView)findViewById(R.id.Drum_D);
				// Days span 1 to 31 whatever the month; onStopScroll pulls an overflowing day back
				// to the month's last day.
				DrumViewCtr drumViewCtr = new DrumViewCtr(this, listView, DrumViewCtr.TYPE_DAY, calendar.getMinimum(Calendar.DATE), calendar.getMaximum(Calendar.DATE), this);
				drumViewCtrs.add(drumViewCtr);
			}

			mDrumViewCtrs = drumViewCtrs;

			// 年齢のテキストビューを取得する
			mAgeTextView = (TextView)findViewById(R.id.AgeTextView);

			super.onCreate(savedInstanceState);

			// パラメータを解析する
			String select = uri.getQueryParameter("select");     // 選択された日付（年-月-日）
			if (select != null) {
				String[] selects = select.split("-");

				// A value with fewer than three dash-separated parts falls back to the default
				// year, while month and day stay at 1.
				if (selects != null && 3<= selects.length) {
					String selectedYear = selects[0];
					String selectedMonth = selects[1];
					String selectedDay = selects[2];

					// 誕生年
					if ((selectedYear != null) && (selectedYear.length() > 0)) {
						try {
							mYear = Integer.parseInt(selectedYear);
							if (mYear == 0) {
								mYear = getDefault();
							}
						}
						catch (NumberFormatException nfe) {
							mYear = getDefault();
						}
					}

					// 誕生月
					if ((selectedMonth != null) && (selectedMonth.length() > 0)) {
						try {
							mMonth = Integer.parseInt(selectedMonth);
						}
						catch (NumberFormatException nfe) {}
					}

					// 誕生日
					if ((selectedDay != null) && (selectedDay.length() > 0)) {
						try {
							mDay = Integer.parseInt(selectedDay);
						}
						catch (NumberFormatException nfe) {}
					}
				} else {
					mYear = getDefault();
				}
			} else {
				mYear = getDefault();
			}

			// 月または日が0の場合には既定値にする
			if (mMonth == 0 || mDay == 0) {
				mYear = getDefault();
				mMonth = Math.max(1, mMonth);
				mDay   = Math.max(1, mDay);
			}
			
			// ドラムに値を設定する
			setValues();

			// 年齢を再計算する
			setAge();
		}
		else {
			super.onCreate(savedInstanceState);
			setResult(RESULT_CANCELED);
			finish();
		}
	}
	
	/**
	 * 年齢を再計算する
	 */
	private void setAge() {
		long timeInMillis = toTimeInMillis(mYear, mMonth, mDay);
		int age = getAge(timeInMillis);
		mAgeTextView.setText(String.valueOf(age));
	}
	
	/**
	 * Default birth year is the current year minus 20, which lies inside the year drum's range of
	 * 1900 to the current year minus 10.
	 */
	private int getDefault() {
		// 既定の誕生年として現在の年から20年前を返す
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		return year - 20;
	}
	
	/**
	 * 指定した年月日の時刻（ミリ秒）を取得する
	 * @param y 年
	 * @param m 月
	 * @param d 日
	 * @return ミリ秒
	 */
	private long toTimeInMillis(int y, int m, int d) {
		Calendar calendar = Calendar.getInstance();
		// Calendar months are zero-based, hence m - 1, and the time of day stays at the current
		// time. A day past the month's end rolls into the next month when the fields are computed.
		calendar.set(y, m - 1, d);
		calendar.setTimeInMillis(calendar.getTimeInMillis());
		return calendar.getTimeInMillis();
	}
	
	private int getAge(long birthTimeInMillis)
	{
		// 引数を年、月、日に分解する
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(birthTimeInMillis);
		int y = calendar.get(Calendar.YEAR);
		int m = calendar.get(Calendar.MONTH) + 1;
		int d = calendar.get(Calendar.DATE);

		// 現在の年、月、日を取得する
		Calendar current = Calendar.getInstance();
		int cy = current.get(Calendar.YEAR);
		int cm = current.get(Calendar.MONTH) + 1;
		int cd = current.get(Calendar.DATE);
		
		// 年齢を計算する
		int age = cy - y;
		// Age is the difference in years, less one while this year's birthday is still ahead. For
		// example, birth month 5 day 10 with today at month 5 day 9 gives one year fewer than the
		// year difference.
		if ( m > cm || ( m == cm && d > cd) ) {
			age--;
		}
		
		return age;
	}

	@Override
	public boolean myHandleMessage(Message msg) {
		switch (msg.what) {
		case R.id.Button_OK:
			// 現在選択されている日付を設定する
			{
				StringBuilder sb = new StringBuilder();

				// Builds a relative URI of "/?select=" followed by year-month-day without zero
				// padding, the same form onCreate parses from its own input.
				sb.append("/?");
				sb.append("select");
				sb.append("=");
				sb.append(mYear);
				sb.append("-");
				sb.append(mMonth);
				sb.append("-");
				sb.append(mDay);
				
				// 戻り値をセットする
				Intent intent = new Intent();
				intent.setData(Uri.parse(sb.toString()));
				setResult(RESULT_OK, intent);

				finish();
			}
			return true;
		}
		
		return false;
	}

	public void myClickHandler(View view) {
		// The clicked view's id becomes the message's what value, which myHandleMessage compares
		// with R.id.Button_OK.
		mHandler.sendEmptyMessage(view.getId());
	}

	@Override
	public void onStopScroll(DrumViewCtr drumViewCtr, int type, int value) {
		// 選択された値を保持する
		switch (type) {
		case DrumViewCtr.TYPE_YEAR: // 年
			mYear = value;
			break;
		case DrumViewCtr.TYPE_MONTH: // 月
			mMonth = value;
			break;
		case DrumViewCtr.TYPE_DAY: // 日
			mDay = value;
			break;
		}
		
		// 日付に変換する
		Calendar calendar = Calendar.getInstance();
		// Calendar is lenient by default, so an impossible day rolls over. For example, in a
		// non-leap year, month 2 day 31 lands on day 3 of month 3. calDay is then 3, and mDay
		// becomes 31 - 3 = 28, the last day of that February; the drums are then updated to show
		// it.
		calendar.set(mYear, mMonth - 1, mDay);
		calendar.setTimeInMillis(calendar.getTimeInMillis());
		int calDay = calendar.get(Calendar.DAY_OF_MONTH);
		if (mDay != calDay) {
			// 月末を超えて翌月に繰り越した分を戻して月末日にする
			mDay = mDay - calDay;
			setValues();
		}
		setAge(); // 更に年齢を再計算する
	}

	/**
	 * 値を設定する
	 */
	private void setValues() {
		if (!isSetValues) {
			isSetValues = true;
	    
			ArrayList<DrumViewCtr> drumViewCtrs = mDrumViewCtrs;

			int[] types = { 
					DrumViewCtr.TYPE_YEAR,
					DrumViewCtr.TYPE_MONTH,
					DrumViewCtr.TYPE_DAY };
	

			int[] values = { 
					mYear, 
					mMonth, 
					mDay };

			// Each drum receives every type-value pair, in year, month, day order.
			for (DrumViewCtr drumViewCtr : drumViewCtrs) {
				for (int i = 0; i < types.length; i++) {
					drumViewCtr.setValue(types[i], values[i]);
				}
			}
			
			isSetValues = false;
		}
	}
}
