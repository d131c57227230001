/*
 * Shows one month of daily weight, body-fat and BMI readings for a date passed in as
 * "year/month/day", as a list in portrait or as a paged graph in landscape, and hands the same
 * date format back when the screen closes. In portrait, getCursor builds an in-memory cursor with
 * one row per day of the selected month, and CListAdapter turns each row into a one-reading or
 * two-reading layout. Month changes from MonthPickLayout reach the handler as a refresh message,
 * which rebuilds both cursor and adapter. In landscape, settingGraphView wires the range, paging
 * and source buttons to GraphDataView, and keeps the axis labels and paging-button visibility in
 * step after every change. mYear, mMonth and mDay are shared by both modes, by the saved instance
 * state and by the result built in finish.
 */
package jp.co.lanrevo.android.weightControl;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.util.AndroidRuntimeException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.Calendar;

import jp.co.lanrevo.android.weightControl.db.WeightContentProvider;
import jp.co.lanrevo.android.weightControl.db.WeightDB;
import jp.co.lanrevo.android.weightControl.db.data.WeightRecordData;
import jp.co.lanrevo.android.weightControl.record.MonthPickLayout;
import jp.co.lanrevo.android.weightControl.util.BMI;
import jp.co.lanrevo.android.weightControl.view.graph.GraphDataView;

public class ListActivity extends BaseActivity {
	/**
	 * Intent extra carrying the date in FORMAT_DATE form; onCreate reads it, and finish writes it
	 * back into the result.
	 */
	public static final String EXTRA_DATE = "EXTRA_DATE";
	private static final String KEY_DATE = "KEY_DATE";
	/**
	 * The month slot holds the zero-based Calendar month index, not a calendar month number, so
	 * month index 0 is written as "00".
	 */
	public static final String FORMAT_DATE = "%04d/%02d/%02d";

	/**
	 * Selected date. mMonth is a zero-based Calendar month and is passed straight to Calendar.set
	 * everywhere. These defaults stay when no date arrives or the date string does not split into
	 * exactly three parts.
	 */
	private int mYear = 2010;
	private int mMonth = 11;
	private int mDay = 1;
	private MonthPickLayout mMonthPickLayout;
	
	GraphDataView mGraphDataView;
	private ViewSwitcher switcherGraphChange;
	/**
	 * True while the weight graph is shown and false after switching to body fat. It picks which
	 * axis-label refresh runs after a range or paging change.
	 */
	private boolean weightGraphFlg = true;
	TextView tvDivision1;
	TextView tvDivision2;
	TextView tvDivision3;
	TextView tvDivision4;
	TextView tvDivision5;
	Button btnGraphWeek;
	Button btnGraphMonth;
	Button btnGraphThreeMonth;
	Button btnGraphSixMonth;
	Button btnGraphNext;
	Button btnGraphBefore;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EasyTracker.getInstance().setContext(this);
		EasyTracker.getTracker().trackView(getString(R.string.ListActivity));	

		// A fresh start takes the date from the launching intent, while a recreation takes it from
		// the bundle written in onSaveInstanceState, so the saved date wins over the original
		// extra.
		Intent intent = this.getIntent();
		String strDate = null;
		if (intent != null && savedInstanceState == null) {
			strDate = intent.getStringExtra(EXTRA_DATE);
		} else if (savedInstanceState != null) {
			strDate = savedInstanceState.getString(KEY_DATE);
		}

		if (strDate != null) {
			// Integer.valueOf throws NumberFormatException for a non-numeric part; any other
			// number of parts leaves the defaults in place.
			String[] tmpDate = strDate.split("/");
			if (tmpDate != null && tmpDate.length == 3) {
				mYear = Integer.valueOf(tmpDate[0]);
				mMonth = Integer.valueOf(tmpDate[1]);
				mDay = Integer.valueOf(tmpDate[2]);
			}
		}

		int orientation = this.getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// タイトルバー非表示
			try {
				requestWindowFeature(Window.FEATURE_NO_TITLE);
			} catch (AndroidRuntimeException error) {
				error.printStackTrace();
			}
			setContentView(R.layout.graph_activity);
			settingGraphView();

			super.onCreate(savedInstanceState);

			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

		} else {
			
			setContentView(R.layout.list_activity);

			super.onCreate(savedInstanceState);

			// ListViewにFooterを表示させる
			ListView lv = (ListView) findViewById(R.id.calendar_list);
			ImageView ivFooter = new ImageView(this);
			ivFooter.setBackgroundResource(R.drawable.list_bottom);
			lv.addFooterView(ivFooter);
			

			// Only year and month matter here; day 1 puts the picker on the first of the selected
			// month. Rereading the millis makes Calendar resolve its fields before the value is
			// used.
			Calendar cl = Calendar.getInstance();
			cl.set(mYear, mMonth, 1);
			cl.setTimeInMillis(cl.getTimeInMillis());
			
			mMonthPickLayout = (MonthPickLayout) findViewById(R.id.MonthPicker);
			mMonthPickLayout.setDate(cl.getTimeInMillis());
			mMonthPickLayout.setOnDateChangeListener(mDateChangeListener);
			
			// The first list build goes through the handler like later month changes, so it runs
			// after onCreate has returned.
			mHandler.sendEmptyMessage(R.string.msg_refresh);
		}

    }

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saving the same FORMAT_DATE string that the intent extra uses lets onCreate parse both
		// sources with one code path.
		String strDate = String.format(FORMAT_DATE, mYear, mMonth, mDay);
		outState.putString(KEY_DATE, strDate);
		super.onSaveInstanceState(outState);
	}


	@Override
	public boolean myHandleMessage(Message msg) {
		boolean result = false;
		switch (msg.what) {
		case R.string.msg_refresh:
			refresh();
			result = true;
			break;

		default:
			break;
		}
		return result;
	}

	private void refresh() {
		ListView lv = (ListView) findViewById(R.id.calendar_list);

		// The old cursor is closed before it is replaced, so each month change leaves one open
		// cursor; onDestroy closes the last one.
		if (cursor != null) {
			cursor.close();
		}
		cursor = getCursor();

		CListAdapter adapter = new CListAdapter(this, cursor);
		lv.setAdapter(adapter);
	}
	
	@Override
	public void finish() {
		try {
			// listから戻る
			Calendar cl = Calendar.getInstance();
			cl.set(mYear, mMonth, mDay);
			cl.setTimeInMillis(cl.getTimeInMillis());
			if (cl.get(Calendar.MONTH) != mMonth) {
				cl.set(mYear, mMonth + 1, 1);
				cl.setTimeInMillis(cl.getTimeInMillis());
				cl.add(Calendar.DAY_OF_MONTH, -1);
				cl.setTimeInMillis(cl.getTimeInMillis());
				mDay = cl.get(Calendar.DAY_OF_MONTH);
			}
			// A selected date at or after the current moment is replaced by today, so the caller
			// never receives a future date.
			if (System.currentTimeMillis() <= cl.getTimeInMillis()) {
				cl.setTimeInMillis(System.currentTimeMillis());
				mYear = cl.get(Calendar.YEAR);
				mMonth = cl.get(Calendar.MONTH);
				mDay = cl.get(Calendar.DAY_OF_MONTH);
			}

			// The result uses the same format as EXTRA_DATE, so the caller can pass it back in
			// when it starts this screen again.
			Intent intent = new Intent();
			String strDate = String.format(FORMAT_DATE, mYear, mMonth, mDay);
			intent.putExtra(EXTRA_DATE, strDate);
			setResult(RESULT_OK, intent);
		} catch (Exception e) {
			
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (cursor != null) {
			cursor.close();
		}
	}

	private Cursor cursor;

	/**
	 * Builds an in-memory cursor with one row per day of mYear/mMonth, with the ID column holding
	 * the day number. When getRecordSetting is true, each row has morning and evening weight and
	 * body fat (five columns); otherwise it has only the morning pair (three columns). Days with
	 * no record get zeros, which the adapter shows as "--".
	 */
	private Cursor getCursor() {
		MatrixCursor matrixCursor;
		if (WeightDB.getRecordSetting(getBaseContext())) {
			matrixCursor = new MatrixCursor(new String[] {
					WeightContentProvider.DailyTBL.ID, "WEIGHT", "EVENING_WEIGHT", "BODYFAT", "EVENING_BODYFAT" });
		} else {
			matrixCursor = new MatrixCursor(new String[] { WeightContentProvider.DailyTBL.ID, "WEIGHT", "BODYFAT" });
		}
		int year = mYear;
		int month = mMonth;
		Context context = getBaseContext();
		Calendar cl = Calendar.getInstance();
		cl.set(year, month, 1);
		cl.setTimeInMillis(cl.getTimeInMillis());
		// Walks day by day from the 1st and stops once adding a day moves into the next month,
		// giving 28 to 31 rows.
		while (month == cl.get(Calendar.MONTH)) {
			int day = cl.get(Calendar.DAY_OF_MONTH);
			WeightRecordData daily = WeightDB.getDaily(context, year, month, day);
			if (daily != null) {
				if (WeightDB.getRecordSetting(getBaseContext())) {
					matrixCursor.addRow(new Object[] { day, daily.getMorningWeight(getBaseContext()),
							daily.getEveningWeight(getBaseContext()), daily.getMorningBodyFat(), daily.getEveningBodyFat() });
				} else {
					matrixCursor.addRow(new Object[] { day, daily.getMorningWeight(getBaseContext()),
							daily.getMorningBodyFat() });
				}
			} else {
				if (WeightDB.getRecordSetting(getBaseContext())) {
					matrixCursor.addRow(new Object[] { day, 0, 0, 0, 0 });
				} else {
					matrixCursor.addRow(new Object[] { day, 0, 0 });
				}
			}

			// 次の日付
			cl.add(Calendar.DAY_OF_MONTH, 1);
			cl.setTimeInMillis(cl.getTimeInMillis());
		}
		return matrixCursor;
	}

	private class CListAdapter extends CursorAdapter {
		/**
		 * Height is read once per adapter. Because refresh builds a new adapter each time, a
		 * changed height appears after the next month change.
		 */
		final int mHeight;

		// コンストラクタ
		public CListAdapter(Context context, Cursor c) {
			super(context, c);

			// 身長取得
			mHeight = WeightDB.getHeight(context);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View v;
			if (WeightDB.getRecordSetting(getBaseContext())) {
				v = inflater.inflate(R.layout.calendar_list_2line, null);
			} else {
				v = inflater.inflate(R.layout.calendar_list_line, null);
			}
			
			refresh(v, cursor);
			
			return v;
		}
		
		@Override
		public void bindView (View view, final Context context, Cursor cursor) {
			refresh(view, cursor);
		}

		/**
		 * Fills one row view from the current cursor row. The column values are rebuilt into a
		 * WeightRecordData; weights are treated as hundredths and body fat as tenths, and any
		 * value of zero or less is shown as "--". Each comparison is against a previous record
		 * that WeightDB looks up for mYear, mMonth and this row's day.
		 */
		private void refresh(final View v, final Cursor c) {
			
			if(WeightDB.getRecordSetting(getBaseContext())){
				
				// 日付
				TextView tvDate = (TextView) v.findViewById(R.id.date);
				int cDate = c.getColumnIndex(WeightContentProvider.DailyTBL.ID);
				String strDate = c.getString(cDate);
				// The ID column holds the day of the month; "%01d" prints it without padding, so 5
				// shows as "5".
				int intDate = Integer.valueOf(strDate);
				tvDate.setText(String.format("%01d", intDate));
				
				// テキストフィールドを取得
				TextView tvWeightMorning   = (TextView) v.findViewById(R.id.weightMorning);
				TextView tvWeightEvening   = (TextView) v.findViewById(R.id.weightEvening);
				TextView tvCompMorning = (TextView) v.findViewById(R.id.compareMorning);
				TextView tvCompEvening = (TextView) v.findViewById(R.id.compareEvening);
				TextView tvBodyFatPercentageMorning = (TextView) v.findViewById(R.id.fatMorning);
				TextView tvBodyFatPercentageEvening = (TextView) v.findViewById(R.id.fatEvening);
				
				ImageView ivArrowMorning = (ImageView) v.findViewById(R.id.arrowMorning);
				ImageView ivArrowEvening = (ImageView) v.findViewById(R.id.arrowEvening);
				ivArrowMorning.setImageResource(R.drawable.arrow_dummy);
				ivArrowEvening.setImageResource(R.drawable.arrow_dummy);
				
				// カラムインデックスを取得
		        int col_id     = c.getColumnIndex(WeightContentProvider.DailyTBL.ID);
		        int col_weight    = c.getColumnIndex("WEIGHT");
		        int col_bodyFat = c.getColumnIndex("BODYFAT");
		        int col_eveningWeight = c.getColumnIndex("EVENING_WEIGHT");
		        int col_eveningBodyFat = c.getColumnIndex("EVENING_BODYFAT");
		        
		        // カラムから値を取得
		        WeightRecordData daily = new WeightRecordData(
		        		c.getInt(col_id), 
		        		0, 
		        		c.getInt(col_weight), 
		        		c.getInt(col_bodyFat), 
		        		c.getInt(col_eveningWeight),
		        		c.getInt(col_eveningBodyFat), null, null);
		        
		        float _weightMorning = 0;
		        float _weightEvening = 0;
		        int weightMorning = daily.getMorningWeight(getApplicationContext());
		        int weightEvening = daily.getEveningWeight(getApplicationContext());
		        int bodyFatPercentageMorning = daily.getMorningBodyFat();
		        int bodyFatPercentageEvening = daily.getEveningBodyFat();
		        
		        // Example: 6543 becomes 65.43 and is shown as "65.43". This float value also feeds
		        // the BMI further down.
		        if( 0 < weightMorning){
		        	_weightMorning = (float)weightMorning * 0.01F;

		        	// 体重を表示
					String txWeight = String.format("%.2f", _weightMorning);
					tvWeightMorning.setText(txWeight);

					// 前回から比較
					WeightRecordData prev_daily = WeightDB.getPreviousDailyData(getBaseContext(), mYear, mMonth, intDate);

					// weights[1] is used as the previous weight in the same hundredths unit. Zero or
					// less means there is nothing to compare, and the row shows "--".
					int []weights = WeightDB.getWeightDeffData(getApplicationContext(), false, daily, prev_daily);
		
					float prevWeight = weights[1];
					if (0 < prevWeight) {
						// The difference is in display units. Example: 6543 against a previous
						// 6580 gives -0.37, shown as "-0.37" in blue with a down arrow. A positive
						// difference gets an explicit "+" and red, and zero gives "0.00" with a
						// flat arrow.
						float diff = (weightMorning - prevWeight) * 0.01F;
						if(0 < diff) tvCompMorning.setText(String.format("+%.2f", diff));
						else tvCompMorning.setText(String.format("%.2f", diff));
						if (diff < 0) {
							ivArrowMorning.setImageResource(R.drawable.arrow_down);
							tvCompMorning.setTextColor(Color.BLUE);
						} else if (diff == 0) {
							ivArrowMorning.setImageResource(R.drawable.arrow_flat);
							tvCompMorning.setTextColor(Color.BLACK);
						} else if (0 < diff) {
							ivArrowMorning.setImageResource(R.drawable.arrow_up);
							tvCompMorning.setTextColor(Color.RED);
						}
					} else {
						tvCompMorning.setTextColor(Color.BLACK);
						tvCompMorning.setText("--");
						ivArrowMorning.setImageResource(R.drawable.arrow_dummy);
					}

					
		        } else {
		        	tvCompMorning.setTextColor(Color.BLACK);
		        	tvWeightMorning.setText("--");
		        	tvCompMorning.setText("--");
		        	ivArrowMorning.setImageResource(R.drawable.arrow_dummy);
		        }
		        
		        // Tenths: 255 shows as "25.5".
		        if( 0 < bodyFatPercentageMorning){

					tvBodyFatPercentageMorning.setText(String.format("%.1f",
						(float)bodyFatPercentageMorning * 0.1F));

		        } else {
		        	tvBodyFatPercentageMorning.setTextColor(Color.BLACK);
		        	tvBodyFatPercentageMorning.setText("--");
		        }
		        
		        if( 0 < weightEvening){
		        	
		        	_weightEvening = (float) weightEvening * 0.01F;

		        	// 体重を表示
					String txWeight = String.format("%.2f", _weightEvening);
					tvWeightEvening.setText(txWeight);

					// 前回から比較
					WeightRecordData prev_daily = WeightDB.getPreviousDailyData(getBaseContext(), mYear, mMonth, intDate);
					// Same comparison as the morning block, with true asking getWeightDeffData for
					// the evening value.
					int []weights = WeightDB.getWeightDeffData(getApplicationContext(), true, daily, prev_daily);
					float prevWeight = weights[1];

					if (0.0f < prevWeight) {
						float diff = (weightEvening - prevWeight) * 0.01F;
						if(0 < diff) tvCompEvening.setText(String.format("+%.2f", diff));
						else tvCompEvening.setText(String.format("%.2f", diff));
						if (diff < 0) {
							ivArrowEvening.setImageResource(R.drawable.arrow_down);
							tvCompEvening.setTextColor(Color.BLUE);
						} else if (diff == 0.0f) {
							ivArrowEvening.setImageResource(R.drawable.arrow_flat);
							tvCompEvening.setTextColor(Color.BLACK);
						} else if (0.0f < diff) {
							ivArrowEvening.setImageResource(R.drawable.arrow_up);
							tvCompEvening.setTextColor(Color.RED);
						}
					} else {
						tvCompEvening.setTextColor(Color.BLACK);
						tvCompEvening.setText("--");
						ivArrowEvening.setImageResource(R.drawable.arrow_dummy);
					}

					
		        } else {
		        	tvCompEvening.setTextColor(Color.BLACK);
		        	tvWeightEvening.setText("--");
		        	tvCompEvening.setText("--");
		        	ivArrowEvening.setImageResource(R.drawable.arrow_dummy);
		        }
		        
		        if( 0 < bodyFatPercentageEvening){

					tvBodyFatPercentageEvening.setText(String.format("%.1f",
						(float)bodyFatPercentageEvening * 0.1F));

		        } else {
		        	tvBodyFatPercentageEvening.setTextColor(Color.BLACK);
		        	tvBodyFatPercentageEvening.setText("--");
		        }

				// BMI
				TextView tvBMIMorning = (TextView) v.findViewById(R.id.bmiMorning);
				// BMI is computed only for a positive weight, from the height read in the
				// constructor and the weight in display units.
				if (0 < _weightMorning) {
					float bmiMorning = BMI.getBMI(mHeight, _weightMorning);
					String strBmiMorning = String.format("%.1f", bmiMorning);
					tvBMIMorning.setText(strBmiMorning);
				} else {
					tvBMIMorning.setText("--");
				}

				TextView tvBMIEvening = (TextView) v.findViewById(R.id.bmiEvening);
				if (0 < _weightEvening) {
					float bmiEvening = BMI.getBMI(mHeight, _weightEvening);
					String strBmiEvening = String.format("%.1f", bmiEvening);
					tvBMIEvening.setText(strBmiEvening);
				} else {
					tvBMIEvening.setText("--");
				}
					
			} else {
				// カラムインデックスを取得
		        int col_id     = c.getColumnIndex(WeightContentProvider.DailyTBL.ID);
		        int col_weight    = c.getColumnIndex("WEIGHT");
		        int col_bodyFat = c.getColumnIndex("BODYFAT");
		        
		        // カラムから値を取得
		        WeightRecordData daily = new WeightRecordData(
		        		c.getInt(col_id), 
		        		0, 
		        		c.getInt(col_weight), 
		        		c.getInt(col_bodyFat), 0, 0, null, null);
		        int weight = daily.getMorningWeight(getApplicationContext());
		        int bodyFatPercentage = daily.getMorningBodyFat();
		        
		        // 日付
				TextView tvDate = (TextView) v.findViewById(R.id.date);
				int cDate = c.getColumnIndex(WeightContentProvider.DailyTBL.ID);
				String strDate = c.getString(cDate);
				int intDate = Integer.valueOf(strDate);
				tvDate.setText(String.format("%01d", intDate));
				
				// テキストフィールドを取得
				TextView tvWeight   = (TextView) v.findViewById(R.id.weight);
				TextView tvComp = (TextView) v.findViewById(R.id.compare);
				TextView tvBodyFatPercentage = (TextView) v.findViewById(R.id.fat);
				
				ImageView ivArrow = (ImageView) v.findViewById(R.id.arrow);
				ivArrow.setImageResource(R.drawable.arrow_dummy);
				
		        float _weight = 0.0f;

		        if( 0 < weight) {
		        	_weight = (float)weight * 0.01F;

					// 体重を表示
					String txWeight = String.format("%.2f", _weight);
					tvWeight.setText(txWeight);

					// 前回から比較
					WeightRecordData prev_daily = WeightDB.getPreviousDailyPriorityMorning(getBaseContext(), mYear, mMonth, intDate);

					float prev_weight = 0.0f;
					if(prev_daily != null) prev_weight = prev_daily.getMorningWeight(getBaseContext());
					if (0.0f < prev_weight) {
						float diff = (weight - prev_weight) * 0.01F;
						if(0 < diff) tvComp.setText(String.format("+%.2f", diff));
						else tvComp.setText(String.format("%.2f", diff));
						if (diff < 0) {
							ivArrow.setImageResource(R.drawable.arrow_down);
							tvComp.setTextColor(Color.BLUE);
						} else if (diff == 0.0f) {
							ivArrow.setImageResource(R.drawable.arrow_flat);
							tvComp.setTextColor(Color.BLACK);
						} else if (0.0f < diff) {
							ivArrow.setImageResource(R.drawable.arrow_up);
							tvComp.setTextColor(Color.RED);
						}
					} else {
						tvComp.setTextColor(Color.BLACK);
						tvComp.setText("--");
						ivArrow.setImageResource(R.drawable.arrow_dummy);
					}
				} else {
					tvComp.setTextColor(Color.BLACK);
					tvWeight.setText("--");
					tvComp.setText("--");
					ivArrow.setImageResource(R.drawable.arrow_dummy);
				}
		        
		        if( 0 < bodyFatPercentage){

					tvBodyFatPercentage.setText(String.format("%.1f",
						(float)bodyFatPercentage * 0.1F));

		        } else {
		        	tvBodyFatPercentage.setTextColor(Color.BLACK);
		        	tvBodyFatPercentage.setText("--");
		        }

				// BMI
				TextView tvBMI = (TextView) v.findViewById(R.id.bmi);
				if (0 < _weight) {
					float bmi = BMI.getBMI(mHeight, _weight);
					String strBmi = String.format("%.1f", bmi);
					tvBMI.setText(strBmi);
				} else {
					tvBMI.setText("--");
				}
			}
		}
	}

	/**
	 * 日付変更リスナー
	 */
	private final MonthPickLayout.OnDateChangeListener mDateChangeListener = new MonthPickLayout.OnDateChangeListener() {
		
		public void onDateChanged(long date) {
			
			// Pending refresh messages are dropped first, so quick successive picks rebuild the
			// list once for the latest month. Only year and month change here; mDay stays, and
			// finish clamps it to the new month's length.
			mHandler.removeMessages(R.string.msg_refresh);
			
			Calendar cl = Calendar.getInstance();
			cl.setTimeInMillis(date);
			int year  = cl.get(Calendar.YEAR);
			int month = cl.get(Calendar.MONTH);
			
			mYear = year;
			mMonth = month;
			// refresh reads mYear and mMonth, not the date attached to the message.
			mHandler.obtainMessage(R.string.msg_refresh, date).sendToTarget();
		}
		
		public void onClickFinish() {
			// Back goes through handleMessage, which calls finish so the selected date is returned
			// to the caller.
			mHandler.sendEmptyMessage(R.string.msg_onClick_Back);
		}
	};

	/**
	 * Landscape setup. Each range button passes its number to GraphDataView.refresh with the
	 * selected date and updates the axis labels for the current source. It then disables itself,
	 * enables the other three, shows both paging buttons and hides whichever one isWithinRange
	 * reports at the edge. The initial state matches the month button: range 2 with that button
	 * disabled.
	 */
	private void settingGraphView() {
		mGraphDataView = (GraphDataView) findViewById(R.id.graph);
		mGraphDataView.setGraphDate(new int[] { mYear, mMonth, mDay }, 2);

		btnGraphWeek = (Button) findViewById(R.id.graph_btn_week);
		btnGraphWeek.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mGraphDataView.refresh(1, new int[] { mYear, mMonth, mDay });
				if (weightGraphFlg) {
					refreshWeightRangeText();
					
					// GraphWindowの切替
					ImageView IVGraphEtc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
					// With the two-reading setting, range 1 uses the wider window image, sized 200
					// by 47 scaled by SplashActivity.SCALE; a scale of 1.5 gives 300 by 70 pixels
					// after the int cast.
					if(WeightDB.getRecordSetting(getBaseContext())){
						IVGraphEtc.setImageResource(R.drawable.graph_window_2);
						
						ViewGroup.LayoutParams lp = IVGraphEtc.getLayoutParams();
				        lp.width = (int) (200*SplashActivity.SCALE);
				        lp.height = (int) (47*SplashActivity.SCALE);
					}
					else{
						IVGraphEtc.setImageResource(R.drawable.graph_window);
					}
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(false);
				btnGraphMonth.setEnabled(true);
				btnGraphThreeMonth.setEnabled(true);
				btnGraphSixMonth.setEnabled(true);

				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnGraphMonth = (Button) findViewById(R.id.graph_btn_month);
		btnGraphMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mGraphDataView.refresh(2, new int[] { mYear, mMonth, mDay });
				if (weightGraphFlg) {
					refreshWeightRangeText();
					
					ImageView IVGraphEtc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
					IVGraphEtc.setImageResource(R.drawable.graph_window);
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(true);
				btnGraphMonth.setEnabled(false);
				btnGraphThreeMonth.setEnabled(true);
				btnGraphSixMonth.setEnabled(true);

				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnGraphThreeMonth = (Button) findViewById(R.id.graph_btn_three_month);
		btnGraphThreeMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mGraphDataView.refresh(3, new int[] { mYear, mMonth, mDay });
				if (weightGraphFlg) {
					refreshWeightRangeText();
					
					ImageView IVGraphEtc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
					IVGraphEtc.setImageResource(R.drawable.graph_window);
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(true);
				btnGraphMonth.setEnabled(true);
				btnGraphThreeMonth.setEnabled(false);
				btnGraphSixMonth.setEnabled(true);

				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});
		btnGraphSixMonth = (Button) findViewById(R.id.graph_btn_six_month);
		btnGraphSixMonth.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mGraphDataView.refresh(4, new int[] { mYear, mMonth, mDay });
				if (weightGraphFlg) {
					refreshWeightRangeText();
					
					ImageView IVGraphEtc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
					IVGraphEtc.setImageResource(R.drawable.graph_window);
				} else {
					refreshFatRangeText();
				}
				btnGraphWeek.setEnabled(true);
				btnGraphMonth.setEnabled(true);
				btnGraphThreeMonth.setEnabled(true);
				btnGraphSixMonth.setEnabled(false);

				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
			}
		});

		btnGraphBefore = (Button) findViewById(R.id.graph_btn_before);
		btnGraphBefore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Paging keeps the current range. After moving back, the next button is reachable
				// again, and the before button hides once isWithinRange(false) holds.
				mGraphDataView.before();
				if (weightGraphFlg) {
					refreshWeightRangeText();
				} else {
					refreshFatRangeText();
				}
				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.INVISIBLE);
				}
				if (!mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.VISIBLE);
				}
			}
		});
		btnGraphNext = (Button) findViewById(R.id.graph_btn_next);
		btnGraphNext.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mGraphDataView.next();
				if (weightGraphFlg) {
					refreshWeightRangeText();
				} else {
					refreshFatRangeText();
				}
				resetGraphRangeButtonVisible();
				if (mGraphDataView.isWithinRange(true)) {
					btnGraphNext.setVisibility(View.INVISIBLE);
				}
				if (!mGraphDataView.isWithinRange(false)) {
					btnGraphBefore.setVisibility(View.VISIBLE);
				}
			}
		});

		switcherGraphChange = (ViewSwitcher) findViewById(R.id.ViewSwitcherGraphChange);

		View ivChangeToFatper = findViewById(R.id.ButtonGraphFatPer);
		ivChangeToFatper.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// refreshFatRangeText is called directly here, so setting weightGraphFlg
				// afterwards only affects later range and paging clicks.
				switcherGraphChange.showNext();
				
				ImageView IVGraphEtc = (ImageView) findViewById(R.id.ImageViewGraphEtc);
				IVGraphEtc.setImageResource(R.drawable.graph_window_fat_per);
				
				ImageView IVGraphTitle = (ImageView) findViewById(R.id.ImageViewGraphTitle);
				IVGraphTitle.setImageResource(R.drawable.headline_fat_per);

				mGraphDataView.changeGraphSource(2);
				refreshFatRangeText();
				weightGraphFlg = false;
			}

		});

		View ivChangeToWeight = findViewById(R.id.ButtonGraphWeight);
		ivChangeToWeight.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				switcherGraphChange.showPrevious();
				
				ImageView ivGraphWindow = (ImageView) findViewById(R.id.ImageViewGraphEtc);
				// The wide window image is restored only when the graph is still in range 1,
				// matching what the week button shows.
				if(WeightDB.getRecordSetting(getBaseContext()) && mGraphDataView.getMode() == 1){
					ivGraphWindow.setImageResource(R.drawable.graph_window_2);
					
					ViewGroup.LayoutParams lp = ivGraphWindow.getLayoutParams();
			        lp.width = (int) (200*SplashActivity.SCALE);
			        lp.height = (int) (47*SplashActivity.SCALE);
				}
				else{
					ivGraphWindow.setImageResource(R.drawable.graph_window);
				}
				
				ImageView IVGraphTitle = (ImageView) findViewById(R.id.ImageViewGraphTitle);
				IVGraphTitle.setImageResource(R.drawable.headline_weight);

				mGraphDataView.changeGraphSource(0);
				refreshWeightRangeText();
				weightGraphFlg = true;
			}
		});

		// Range 2 with the month button disabled is the starting state; the paging buttons are
		// hidden the same way the range buttons hide them.
		mGraphDataView.refresh(2, new int[] { mYear, mMonth, mDay });
		btnGraphMonth.setEnabled(false);

		if (mGraphDataView.isWithinRange(false)) {
			btnGraphBefore.setVisibility(View.INVISIBLE);
		}
		if (mGraphDataView.isWithinRange(true)) {
			btnGraphNext.setVisibility(View.INVISIBLE);
		}

		// setRecord runs after range and button state are set. The first axis labels are for
		// weight, matching the starting value of weightGraphFlg.
		mGraphDataView.setRecord();
		refreshWeightRangeText();
		
	}

	/**
	 * Example: 6550 becomes 655 by integer division, then 65.5, and the int cast prints "65", so
	 * the weight labels are always whole numbers.
	 */
	private void refreshWeightRangeText() {
		int[] divList = mGraphDataView.getGraphRange();

		if (divList != null) {
			String[] strDivList = new String[divList.length];
			for (int i = 0; i < divList.length; i++) {
				float value = (divList[i] / 10) / 10.0f;
				strDivList[i] = String.format("%d", (int) value);
			}

			mGraphDataView.updateYMemoryValue(0, strDivList);
		}
	}

	/**
	 * Integer division by ten: 255 gives "25".
	 */
	private void refreshFatRangeText() {
		int[] divList = mGraphDataView.getGraphRange();

		if (divList != null) {
			String[] strDivList = new String[divList.length];
			for (int i = 0; i < divList.length; i++) {
				strDivList[i] = String.format("%d", divList[i] / 10);
			}

			mGraphDataView.updateYMemoryValue(1, strDivList);
		}
	}

	/**
	 * Both paging buttons are made visible before each caller hides the one at the edge, so a
	 * button hidden under an earlier range does not stay hidden.
	 */
	private void resetGraphRangeButtonVisible() {
		btnGraphBefore.setVisibility(View.VISIBLE);
		btnGraphNext.setVisibility(View.VISIBLE);
	}

	/**
	 * Refresh is handled by myHandleMessage first, and the other messages open another screen.
	 * Returns true for a handled refresh or when a screen was started; back calls finish and
	 * returns false.
	 */
	public boolean handleMessage(Message msg) {
		boolean result = false;

		if (!myHandleMessage(msg)) {
			Intent intent = null;

			switch (msg.what) {
			case R.string.msg_onClick_Record:
				// FLAG_ACTIVITY_CLEAR_TOP brings an existing RecordActivity in the task forward
				// and closes the activities above it, this one included.
				intent = new Intent(this, RecordActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				break;

			case R.string.msg_onClick_Information:
				intent = new Intent(this, InformationActivity.class);
				break;

			case R.string.msg_onClick_BasicSettings:
				intent = new Intent(this, BasicInfoActivity.class);
				break;

			case R.string.msg_onClick_help:
				intent = new Intent(this, HelpActivity.class);
				intent.putExtra("EXTRA_SETTING_CONFIRM", true);
				break;

			case R.string.msg_onClick_Back:
				finish();
				break;
				
			default:
				break;
			}

			if (intent != null) {
				startActivity(intent);
				result = true;
			}

		} else {
			result = true;
		}

		return result;
	}

}
